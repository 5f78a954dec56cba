/*
 * Shows an image resource according to R.bool.isPhone: as the view's image when true, otherwise as
 * its background.
 */
package dravivik.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import jp.co.izumi.app.chirashi.android.R;

/**
 * phoneでは画像として、tabletではバックグランドとしてセットするImageView
 */
public class CustomImageView extends ImageView {

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * phoneでは画像として、tabletではバックグランドとしてセットする
     *
     * @param id 画像のリソースID
     */
    public void setDrawableImage(int id) {
        // The flag is read on every call, so it follows the current configuration's resource
        // qualifiers.
        if (getResources().getBoolean(R.bool.isPhone)) {
            setImageResource(id);
        } else {
            setBackgroundResource(id);
        }
    }

}
