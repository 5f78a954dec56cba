/*
 * Callbacks from the flyer list for a picked thumbnail and for moving between blocks.
 */
package unnamed;

/**
 * チラシリストのリスナー（サムネイル選択、前後のブロックへの移動）
 */
public interface OnChirashiListListener {
    <T> void onListItemSelected(T data, int position);
    void onNextBlock();
    void onPreviousBlock();
}
