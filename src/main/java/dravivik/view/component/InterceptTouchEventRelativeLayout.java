/*
 * A RelativeLayout that, while shouldIntercept is true, takes every touch event from its children;
 * otherwise interception works as normal.
 */
package dravivik.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * onInterceptTouchEvent 戻り値判定設定可能のRelativeLayout
 */
public class InterceptTouchEventRelativeLayout extends RelativeLayout {

    public boolean shouldIntercept;

    public InterceptTouchEventRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public void setShouldIntercept(boolean shouldIntercept) {
        this.shouldIntercept = shouldIntercept;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (shouldIntercept) {
            // Intercepting mid-gesture also sends ACTION_CANCEL to the child tracking the touch.
            return true;
        } else
            return super.onInterceptTouchEvent(ev);
    }
}
