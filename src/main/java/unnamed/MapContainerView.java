/*
 * Wraps the map and reports each touch to an optional listener before the normal dispatch. The
 * first finger down starts a move, and lifting the finger or a cancel ends it. Every other action,
 * including moves and extra pointers, counts as a map event.
 */
package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * 地図を包み、地図へのタッチ操作をリスナーへ通知する。
 */
public class MapContainerView extends FrameLayout {
	public MapListener listener;

	public interface MapListener {
		public void onMapEvent();

		public void onMoveStart();

		public void onMoveEnd();
	}

	public MapContainerView(Context context) {
		super(context);
	}

	public void setListener(MapListener listener) {
		this.listener = listener;
	}

	/**
	 * 指が触れたら移動開始、離れたら移動終了、それ以外は地図操作として通知する。
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (listener != null) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				listener.onMoveStart();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				listener.onMoveEnd();
				break;
			default:
				listener.onMapEvent();
				break;
			}
		}
		// The event is passed on after the listener is told, so the map still gets it.
		return super.dispatchTouchEvent(ev);
	}
}
