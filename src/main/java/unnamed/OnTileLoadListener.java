/*
 * Called when a flyer tile image has finished loading.
 */
package unnamed;

/**
 * チラシのタイル（ページ画像）読み込み完了リスナー
 */
public interface OnTileLoadListener {
    void onTileLoaded();
}
