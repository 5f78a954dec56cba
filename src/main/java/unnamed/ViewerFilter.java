/*
 * Serializable callback telling the viewer's caller that the flyer list has finished loading.
 */
package unnamed;

import android.content.Context;

import java.io.Serializable;

/**
 * ビューアの呼び出し元に、チラシリストの取得完了を知らせる。
 */
public interface ViewerFilter extends Serializable {
    void notifyListLoaded(Context context);
}
