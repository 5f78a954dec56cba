/*
 * Reports each tapped view to app analytics as a "button" content selection, named by the view's
 * resource entry name.
 */
package unnamed;

import android.view.View;

import dravivik.ShufooAspApp;

/**
 * アクセス解析用のクリックのトラッキング
 */
public class ClickTracker {

	/**
	 * タップされたViewをそのリソース名でコンテンツ選択として送る
	 */
	public static void trackClick(View view) {
		ShufooAspApp.getInstance().trackSelectContent("button",
				view.getResources().getResourceEntryName(view.getId()));
	}
}
