package unnamed;

/**
 * チラシリストの自動非表示リスナー
 */
public interface OnListAutoInvisibleListener {
    /** スクロールの指を離した時：自動非表示を再開する */
    void onRestartAutoHide();
    /** サムネイルに触れた時：自動非表示を止める */
    void onStopAutoHide();
}
