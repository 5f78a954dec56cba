/*
 * A RelativeLayout that passes each touch event it checks for interception to a GestureDetector,
 * and forwards the detector's fling and scroll callbacks to an optional GestureListener together
 * with itself. The down, tap, show-press and long-press callbacks do nothing here.
 */
package dravivik;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;


public class GestureRelativeLayout extends RelativeLayout implements
        GestureDetector.OnGestureListener {
    
    /**
     * Created in the two-argument constructor, the one used when the layout is inflated from XML.
     */
    public GestureDetector gestureDetector;
    
    public GestureListener gestureListener;
    
    public interface GestureListener {
        /**
         * フリック操作のイベントを通知します。
         *
         * @param startEvent スクロール開始時のイベント
         * @param endEvent イベント発生時のイベント
         * @param velocityX 毎秒のX軸方向へのピクセル数
         * @param velocityY 毎秒のY軸方向へのピクセル数
         */
        boolean handleFling(GestureRelativeLayout layout, MotionEvent startEvent,
                MotionEvent endEvent, float velocityX, float velocityY);
        
        /**
         * スクロール操作のイベントを通知します。
         *
         * @param startEvent スクロール開始時のイベント
         * @param endEvent イベント発生時のイベント
         * @param distanceX X軸方向へのスクロール（移動）量
         * @param distanceY Y軸方向へのスクロール（移動）量
         */
        boolean handleScroll(GestureRelativeLayout layout, MotionEvent startEvent,
                MotionEvent endEvent, float distanceX, float distanceY);
    }
    
    public GestureRelativeLayout(Context context, AttributeSet attrs) {
        super(context,attrs);
        gestureDetector = new GestureDetector(context,this);
    }
    
    public void setOnGestureListener(GestureListener l) {
        gestureListener = l;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        // With no listener set, flings are not claimed, so they cause no interception.
        if (gestureListener == null) {
            return false;
        }
        else {
            return gestureListener.handleFling(this, e1, e2, velocityX, velocityY);
        }
    }

    @Override
    public void onLongPress(MotionEvent e) {
        
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
        // As with flings, the listener's return value decides whether the scroll is claimed.
        if (gestureListener == null) {
            return false;
        }
        else {
            return gestureListener.handleScroll(this, e1, e2, distanceX, distanceY);
        }
    }

    @Override
    public void onShowPress(MotionEvent e) {
        
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (gestureDetector == null) {
            return super.onInterceptTouchEvent(event);
        } else {
            // If the base class already intercepts, the || skips the detector for that event.
            // Otherwise the detector sees the event and returns true when a callback reports it
            // handled, e.g. handleScroll returning true; the layout then takes over the gesture
            // and its children receive a cancel event.
            return super.onInterceptTouchEvent(event) || gestureDetector.onTouchEvent(event);
        }
    }
}
