/*
 * Base for the fragment-based screens. On every resume it asks shouldRefresh() and, when that is
 * true, runs refreshActivity2, which restarts the app from its launch screen if SessionManager
 * reports no login and otherwise clears the session state. On pause it tells SessionManager,
 * unless the screen is finishing. applyScreenLayout looks the view up by ID, so it must run after
 * setContentView; it fills the public layout fields on tablets and locks portrait on phones.
 */
package dravivik;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import dravivik.receivers.AppFinishBroadcastReceiver;

import unnamed.PermissionUtils;
import unnamed.SessionManager;

/**
 * 画面の基底クラス。
 * 再表示時に状態が無効になっていれば起動画面からやり直す。
 */
public abstract class ShufooBaseActivity extends FragmentActivity {

	/** レイアウトの幅 */
	public int layoutWidth;

	/** レイアウトの高さ */
	public int layoutHeight;

	/** レイアウトモード（1: タブレットで幅を高さ以下に抑える） */
	public int layoutMode;

	@Override
	protected void onResume() {
		// The framework requires super.onResume() and throws if a subclass skips it, so it runs
		// before the login check.
		super.onResume();

		// Subclasses return false from shouldRefresh() to skip the login check on that screen.
		if (shouldRefresh()) {
			refreshActivity2(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// 終了中でなければ一時停止を記録する
		if (!isFinishing()) {
			SessionManager.pause();
		}
	}

	/**
	 * 再表示時に状態を確認するか。
	 */
	public boolean shouldRefresh() {
		// By default every resume is checked.
		return true;
	}

	/**
	 * 状態が無効な場合は、起動画面からやり直す。
	 *
	 * @param activity 再表示した画面
	 */
	public static void refreshActivity2(Activity activity) {
		// Not logged in: close this screen, clear the session, broadcast so other open screens
		// finish, then start the package's launch activity afresh.
		if (!SessionManager.isLoggedIn()) {
			activity.finish();
			SessionManager.clearSession();
			AppFinishBroadcastReceiver.sendFinishBroadcast(activity);
			Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
			activity.startActivity(intent);
		} else {
			// Logged in: the session state is still cleared, but the screen stays open.
			SessionManager.clearSession();
		}
	}

	/**
	 * 画面のレイアウトを設定する。
	 * タブレットでは幅を高さ以下に抑えて中央に置き、スマートフォンでは縦向きに固定する。
	 *
	 * @param viewId レイアウトのID
	 */
	public void applyScreenLayout(int viewId) {
		if (PermissionUtils.isTablet(this)) {
			layoutMode = 1;

			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Display disp = wm.getDefaultDisplay();

			//スクリーンサイズの取得
			layoutHeight = disp.getHeight();
			// Width is capped at the height; a 1920x1200 display gives 1200x1200, while a
			// 1200x1920 one keeps 1200x1920.
			layoutWidth = Math.min(disp.getWidth(), layoutHeight);

			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(layoutWidth, layoutHeight);
			// These are RelativeLayout params, so the view's parent must be a RelativeLayout for
			// the centring rule to take effect.
			rlp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			// findViewById returns null for an ID that is not in the content view, and this call
			// then throws.
			findViewById(viewId).setLayoutParams(rlp);
		} else {
			// On phones layoutMode, layoutWidth and layoutHeight keep their default of 0.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	/**
	 * ビューの表示状態を設定する。
	 */
	public void setViewVisibility(View view, int visibility) {
		// A null view is ignored, so callers can pass the result of findViewById directly.
		if (view != null) {
			view.setVisibility(visibility);
		}
	}
}
