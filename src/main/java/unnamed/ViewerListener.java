/*
 * Serializable handler for the title bar's right button, given the tapped view, the activity and
 * the document.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

import java.io.Serializable;

/**
 * ビューアのタイトルバー右ボタンの処理。設定されている時だけボタンが表示される。
 */
public interface ViewerListener extends Serializable {
    void onRightButtonClick(View view, Activity activity, ChirashiDocument document);
}
