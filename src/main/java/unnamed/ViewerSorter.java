/*
 * Serializable callbacks reporting viewer start, selection, swipes and each flyer shown.
 */
package unnamed;

import java.io.Serializable;

/**
 * ビューアの呼び出し元に、ビューアの操作を知らせる。
 */
public interface ViewerSorter extends Serializable {
    void onStart();
    void onSelect();
    void onSwipe();
    void onShow(SessionInfo2 item);
}
