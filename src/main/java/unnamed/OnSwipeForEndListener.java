/*
 * Adds flyer switching, for top and bottom edge swipes, to the page-turn callbacks.
 */
package unnamed;

/**
 * 画面端までスワイプした時のリスナー。左右の端は見開きの移動、上下の端はチラシの切り替え。
 * 処理したなら true を返す。
 */
public interface OnSwipeForEndListener extends OnPageTurnListener {
    boolean onNextChirashi();
    boolean onPreviousChirashi();
}
