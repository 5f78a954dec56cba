package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import androidx.core.util.ObjectsCompat;

/**
 * 実行時権限判定チェッククラス
 */
public final class PermissionChecker {

    /**
     * 指定した権限の許可を確認します。
     *
     * @param context    android.content.Context
     * @param permission android.Manifest.permission に定義された許可
     * @return 確認した結果。
     * 許可が付与されている場合は PackageManager.PERMISSION_GRANTED です。
     * 許可が付与されていない場合は PackageManager.PERMISSION_DENIED です。
     * AppOps により拒否された場合は -2 です。
     */
    public static int checkSelfPermission(Context context, String permission) {
        // Passes this process's own pid, uid and package, so the app-op check below always takes
        // the checkOp branch.
        return checkPermissionForUid(context, permission, Process.myPid(), Process.myUid(), context.getPackageName());
    }

    /**
     * 指定された UID で許可を確認します。
     *
     * @param context    android.content.Context
     * @param permission 確認する権限
     * @param pid        packageName で指定したパッケージが動作しているプロセスの ID
     * @param uid        確認対象のユーザーID
     * @param packageName uid に対応するパッケージ名 (null の場合は uid から取得します)
     * @return 確認した結果。
     * 問題が無い場合は PackageManager.PERMISSION_GRANTED です。
     * 許可が無い場合は PackageManager.PERMISSION_DENIED です。
     * AppOps により拒否された場合は -2 です。
     */
    public static int checkPermissionForUid(
            Context context,
            String permission,
            int pid,
            int uid,
            String packageName) {

        // A denied permission ends the check before app ops are consulted.
        if (context.checkPermission(permission, pid, uid) == PackageManager.PERMISSION_DENIED) {
            return PackageManager.PERMISSION_DENIED;
        }

        String op = AppOpsHelper.permissionToOp(permission);
        // A permission with no app op behind it is decided by the check above alone.
        if (op == null) {
            return PackageManager.PERMISSION_GRANTED;
        }

        String packageToCheck = packageName;
        if (packageToCheck == null) {
            // With no package given, the first package of the uid is used. A uid with no packages
            // counts as denied.
            String[] packagesForUid = context.getPackageManager().getPackagesForUid(uid);
            if (packagesForUid == null || packagesForUid.length <= 0) {
                return PackageManager.PERMISSION_DENIED;
            }
            packageToCheck = packagesForUid[0];
        }

        int myUid = Process.myUid();
        String ownPackageName = context.getPackageName();
        // Only a query about this app itself uses checkOp. Any other uid or package goes through
        // noteProxyOp.
        boolean isTargetSdkChecked = myUid == uid && ObjectsCompat.equals(ownPackageName, packageToCheck);

        int mode =
                isTargetSdkChecked
                        ? AppOpsHelper.checkOp(context, uid, op, packageToCheck)
                        : AppOpsHelper.noteProxyOp(context, op, packageToCheck);

        // Mode 0 is AppOpsManager.MODE_ALLOWED. Every other mode yields -2.
        return (mode != 0)
            ? -2 : PackageManager.PERMISSION_GRANTED;
    }

}
