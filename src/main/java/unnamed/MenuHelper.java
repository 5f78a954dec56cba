/*
 * Helpers shared by the screens: getCId hashes with MD5 the string that VersionHelper reads and
 * renders the 16 digest bytes as 32 lowercase hex characters, and getSuid builds its key from that
 * result by appending two fixed suffixes. The menu methods add no items and handle none, so
 * onItemSelected always returns false.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * オプションメニューと画面共通の小さな処理
 */
public class MenuHelper {

	/**
	 * 端末IDからユニークキー(MD5の16進32文字)を作成する
	 */
	public static String getCId(final Context context) {
		String mCId      = "00000000000000000000000000000000";
		try
		{
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] mHash     = null;
			String mId       = null;

			mId = new VersionHelper().read(context);
			// getBytes uses the platform default charset, so for non-ASCII text the hash depends
			// on that charset.
			mHash = mId.getBytes();
			md.update( mHash );
			byte[] hash = md.digest();
			StringBuffer buf = new StringBuffer();

			for ( int i = 0; i < hash.length; i++ )
			{
				// Masking with 0xff turns negative bytes into 0 to 255; toHexString drops leading
				// zeros, so 0x0a gives "a" and the loop pads it to "0a".
				String hex = Integer.toHexString( 0xff & hash[i] );
				while(hex.length()<2) {
					hex = "0" + hex;
				}

				buf.append( hex );
			}
			mCId = buf.toString();
		} catch ( NoSuchAlgorithmException nsaex ) {
			mCId = "00000000000000000000000000000000";
		}
		return mCId;
	}

	/**
	 * suid(端末のユニークキー + "aspapp0" + "030189"、45文字)を取得する
	 */
	public static String getSuid(Context context) {
		// The 32 hash characters plus "aspapp0" (7) and "030189" (6) give the 45 characters.
		String suuid = String.format("%s" + "aspapp0", getCId(context));
		suuid += "030189";
		return suuid;
	}

	/**
	 * オプションメニューを作成する。このアプリのメニューには項目がない。
	 */
	public static void createMenu(Menu menu) {
	}

	/**
	 * オプションメニューの選択を処理する。
	 *
	 * @return 処理した場合true(項目がないため常にfalse)
	 */
	public static boolean onItemSelected(MenuItem item, Activity activity) {
		return false;
	}

	/**
	 * 画像やリンクのURLを端末の画面密度に合わせて返す。サーバのURLは密度によらないためそのまま返す。
	 */
	public static String resolveUrl(Context context, String url, int densityDpi) {
		return url;
	}

	/**
	 * 掲載期間の区切り文字
	 */
	public static String getPeriodSeparator() {
		return "〜";
	}

	public static void showToast(Context context, String message, boolean longDuration) {
		Toast.makeText(context, message, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	/**
	 * バージョンアップ後にオプションメニューを作り直す
	 */
	public static void showUpdateMenu(Activity activity) {
		activity.invalidateOptionsMenu();
	}
}
