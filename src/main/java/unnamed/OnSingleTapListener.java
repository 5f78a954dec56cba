/*
 * Called when the flyer screen receives a single tap.
 */
package unnamed;

/**
 * チラシ画面のシングルタップリスナー
 */
public interface OnSingleTapListener {
    void onSingleTap();
}
