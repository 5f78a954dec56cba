/*
 * List-screen base that runs refreshActivity2 on every resume, with no shouldRefresh() hook, and
 * records a pause with SessionManager unless the screen is finishing.
 */
package dravivik;

import android.app.ListActivity;

import unnamed.SessionManager;

/**
 * リスト画面の基底クラス。ShufooBaseActivity と同じく再表示時に状態を確認する。
 */
public abstract class ShufooBaseListActivity extends ListActivity {

	@Override
	protected void onResume() {
		super.onResume();

		ShufooBaseActivity.refreshActivity2(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// 終了中でなければ一時停止を記録する
		if (!isFinishing()) {
			SessionManager.pause();
		}
	}
}
