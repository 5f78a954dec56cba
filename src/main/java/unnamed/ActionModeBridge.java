package unnamed;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

/**
 * ActionModeの抽象クラス
 */
public abstract class ActionModeBridge {

	/** このActionModeに紐づく任意の情報 */
	public Object tag;

	/** タイトルが任意かどうかのフラグ */
	public boolean titleOptional;

	/**
	 * このActionModeに紐づく情報を取得する
	 * @return このActionModeに紐づく情報
	 */
	public Object getTag() {
		// This class never reads the tag. Callers may store any object, including null.
		return tag;
	}

	/**
	 * このActionModeに紐づく情報をセットする
	 * @param tag このActionModeに紐づく情報
	 */
	public void setTag(final Object tag) {
		this.tag = tag;
	}


	/**
	 * ActionModeのライフサイクルを通知するコールバック
	 */
	public interface ActionModeCallback {

		/**
		 * {@link ActionModeBridge}が生成されたときに呼ばれる
		 * @param actionMode 対象の{@link ActionModeBridge}
		 * @param menu 対象の{@link Menu}
		 * @return 処理結果
		 */
		boolean onCreateActionMode(ActionModeBridge actionMode, Menu menu);

		/**
		 * ActionModeの表示を準備するときに呼ばれる
		 *
		 * @param actionMode 対象の{@link ActionModeBridge}
		 * @param menu 対象の{@link Menu}
		 * @return 処理結果
		 */
		boolean onPrepareActionMode(ActionModeBridge actionMode, Menu menu);

		/**
		 * アクションアイテムが選択されたときに呼ばれる
		 *
		 * @param actionMode 対象の{@link ActionModeBridge}
		 * @param item 選択されたアイテム
		 * @return 処理結果
		 */
		boolean onActionItemClicked(ActionModeBridge actionMode, MenuItem item);

		/**
		 * このActionModeが終了する場合に呼ばれる
		 *
		 * @param actionMode 対象の{@link ActionModeBridge}
		 */
		void onDestroyActionMode(ActionModeBridge actionMode);

	}


	/**
	 * タイトルを更新する
	 *
	 * @param resId 文字列を与えるリソースID
	 */
	public abstract void setTitle(int resId);

	/**
	 * タイトルを更新する
	 *
	 * @param title Titleに置く文字列
	 */
	public abstract void setTitle(CharSequence title);


	/**
	 * Action Modeを終了させる
	 */
	public abstract void finish();

	/**
	 * Action Modeの表示を更新する
	 */
	public abstract void invalidate();


	/**
	 * このActionModeのMenuを返す
	 *
	 * @return このActionModeのMenu
	 */
	public abstract Menu getMenu();

	/**
	 * Menu用のInflaterを返す
	 *
	 * @return Menu用のInflater
	 */
	public abstract MenuInflater getMenuInflater();


	/**
	 * title optionalかどうか取得
	 * @return true ... optional / false ... not optional
	 */
	public boolean isTitleOptional() {
		// Only stored here. Nothing in this base class reads the flag.
		return titleOptional;
	}

	/**
	 * title optionalを設定
	 * @param isTitleOptional true ... optional / false ... not optional
	 */
	public void setTitleOptional(final boolean isTitleOptional) {
		titleOptional = isTitleOptional;
	}


	/**
	 * このActionModeに表示するViewを設定する
	 *
	 * @param view 表示するView
	 */
	public abstract void setCustomView(View view);

	/**
	 * Counterpart to setCustomView. It is abstract, so subclasses decide what comes back when no
	 * view was set.
	 */
	public abstract View getCustomView();


	public abstract CharSequence getSubtitle();

	/**
	 * Title and subtitle are CharSequence, so styled text can be passed as well as plain strings.
	 */
	public abstract CharSequence getTitle();

	public abstract boolean isFocusable();


	/**
	 * Mirrors setTitle(int), taking a resource ID instead of text.
	 */
	public abstract void setSubtitle(int resId);

	public abstract void setSubtitle(CharSequence subtitle);
}
