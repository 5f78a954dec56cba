package unnamed;

import android.app.AppOpsManager;
import android.content.Context;

/**
 * AppOpsManager の呼び出し
 */
public final class AppOpsHelper {

    /** 権限に対応する app op 名 (無ければ null) */
    public static String permissionToOp(String permission) {
        return AppOpsManager.permissionToOp(permission);
    }

    /** uid とパッケージの app op のモードを記録せずに調べる */
    public static int checkOp(Context context, int uid, String op, String packageName) {
        AppOpsManager appOpsManager = context.getSystemService(AppOpsManager.class);
        return appOpsManager.checkOpNoThrow(op, uid, packageName);
    }

    /** 他のパッケージのための app op を記録し、そのモードを返す */
    public static int noteProxyOp(Context context, String op, String packageName) {
        AppOpsManager appOpsManager = context.getSystemService(AppOpsManager.class);
        return appOpsManager.noteProxyOpNoThrow(op, packageName);
    }
}
