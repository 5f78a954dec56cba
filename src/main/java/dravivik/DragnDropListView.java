/*
 * A ListView whose rows can be reordered by dragging from a strip along its right edge. A touch
 * that starts there switches on sortMode. ACTION_DOWN draws the touched row into a bitmap and
 * shows it in a floating, untouchable window via WindowManager. ACTION_MOVE moves that window to
 * the finger, auto-scrolls near the top or bottom after a long hold, and reports the hovered row
 * to the MoveListener and the DragAdapter. ACTION_UP passes the start and end rows to the
 * DropListener, removes the floating view and resets the adapter's positions. dragActive,
 * dragPosition and dragView carry the state of one gesture between these events, and the adapter
 * must implement DragAdapter.
 */
package dravivik;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class DragnDropListView extends ListView {

    public Context context = null;
    /**
     * Goes through the three-argument constructor, which already stores the context.
     */
    public DragnDropListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    /**
     * Half-transparent black, painted behind the row snapshot while it is dragged.
     */
    public static final int dragBackgroundColor = Color.argb(128, 0, 0, 0);


    /**
     * The same object as the list adapter, stored by setAdapter so the touch handler can report
     * drag and hover rows.
     */
    public DragAdapter dragAdapter;
    /**
     * Recomputed from the touch x on every event while no drag is active, so a value from
     * setSortMode lasts only until the next touch.
     */
    public boolean sortMode = false;
    public interface MoveListener {
        void onMove(int from, int to);
    }
    /**
     * The default ignores moves; the hover row is still passed to the adapter.
     */
    public MoveListener moveListener = new NoOpMoveListener();
    public interface DropListener {
        void onDrop(int from, int to);
    }
    public DropListener dropListener = new ArrayReorderListener();
    public boolean dragging = false;

    public class ArrayReorderListener implements DropListener {
        @Override
        public void onDrop(int from, int to) {
            // Drops onto the same row are ignored, as are drops where either position is
            // INVALID_POSITION (-1), such as a release outside any row.
            if (from != to && from >= 0 && to >= 0) {
                @SuppressWarnings({ "unchecked", "rawtypes" })
                ListAdapter adapter = DragnDropListView.this.getAdapter();
                // Adapters other than ArrayAdapter are left unchanged by this default listener.
                if (adapter != null && adapter instanceof ArrayAdapter) {
                    @SuppressWarnings({ "unchecked" })
                    ArrayAdapter<Object> adapterArray = (ArrayAdapter<Object>)adapter;
                    // The item is removed and then inserted at the target index of the shortened
                    // list. For example, [A,B,C,D] with from 0 and to 2 becomes [B,C,D] and then
                    // [B,C,A,D].
                    Object item = adapter.getItem(from);
                    adapterArray.remove(item);
                    adapterArray.insert(item, to);
                }
            }
        }
    }
    public class NoOpMoveListener implements MoveListener {
        @Override
        public void onMove(int from, int to) {}
    }


    public DragnDropListView(Context ctx, AttributeSet attrs, int defStyle) {
        super(ctx, attrs, defStyle);
        context = ctx;
    }


    /**
     * Lets the adapter mark the dragged row and the hovered row and react when a drop ends.
     * INVALID_POSITION is passed to clear a mark.
     */
    public static interface DragAdapter {

        void setDragPosition(int pos);

        void setHoverPosition(int pos);

        void onDragEnd();

    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Any adapter that does not implement DragAdapter is rejected with a RuntimeException. A
        // null adapter is rejected too, since instanceof is false for null.
        if (!(adapter instanceof DragAdapter)) {
            throw new RuntimeException();
        }

        this.dragAdapter = (DragAdapter)adapter;

        super.setAdapter(adapter);
    }

    /**
     * Turns an adapter position into a child index by subtracting the first visible position.
     * getChildAt gives null for rows that are not on screen.
     */
    public final View getChildViewAt(int position)
    {
        int firstVisiblePosition = getFirstVisiblePosition();
        View view = getChildAt(position - firstVisiblePosition);
        return view;
    }


    public Bitmap dragBitmap = null;
    public ImageView dragView = null;
    public WindowManager.LayoutParams dragLayoutParams = null;
    /**
     * -1 until a drag starts; after that it holds the row picked on ACTION_DOWN.
     */
    public int dragPosition = -1;


    public boolean isDragging() {
        return dragging;
    }

    /**
     * Returns INVALID_POSITION (-1) when the point is not on a row, for example on a divider or
     * below the last row.
     */
    public final int getPositionAt(int x, int y) {
        int pos = pointToPosition(x, y);
        return pos;
    }
    public final int getPositionFromEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        return getPositionAt(x, y);
    }
    /**
     * Called from ACTION_DOWN after dragPosition is set to a row under the finger, so that row is
     * visible and has a child view to snapshot.
     */
    public final void startDrag() {

        dragging = true;
        View v = getChildViewAt(dragPosition);

        dragBitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas();
        canvas.setBitmap(dragBitmap);
        v.draw(canvas);

        // Built once and reused for every drag; only x and y change later, in ACTION_MOVE.
        if (dragLayoutParams == null) {
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            dragLayoutParams = lp;
            lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            // The floating view neither takes focus nor receives touches, so the gesture keeps
            // going to this list. It also keeps the screen on and may extend past the screen
            // edges.
            lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
            lp.format = PixelFormat.TRANSLUCENT;
            lp.windowAnimations = 0;
            lp.x = 0;
            lp.y = 0;
        }


        ImageView v2 = new ImageView(getContext());
        v2.setBackgroundColor(dragBackgroundColor);
        v2.setImageBitmap(dragBitmap);

        WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
        // Any earlier floating view is removed first, so at most one is attached at a time.
        if (dragView != null) {
            wm.removeView(dragView);
        }
        wm.addView(v2, dragLayoutParams);

        dragView = v2;
    }
    public final void removeDragView() {

        if (dragView == null) {
            return;
        }
        WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.removeView(dragView);
        dragView = null;
        dragBitmap = null;
        // Clearing dragActive lets the next touch choose sortMode again from its x position.
        dragActive = false;


    }

    /**
     * Only isDragging reads this flag; onTouchEvent relies on dragActive instead.
     */
    public void setDragFlag(boolean bFlag)
    {
        dragging = bFlag;
    }


    public boolean dragActive = false;

    public void setSortMode(boolean bMode)
    {
        sortMode = bMode;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int x = (int) event.getX();
        int y = (int) event.getY();

        // 右端100px以内のタッチで並べ替えモードにする
        if(dragActive == false) {
            // Only the rightmost 100 px start sorting. With getRight() at 1080, x = 979 scrolls
            // normally and x = 980 starts a drag. x is relative to this view while getRight is in
            // parent coordinates, so the strip lines up with the right edge only when the list's
            // left is 0.
            if (x < getRight() - 100) {
                sortMode = false;
            } else {
                sortMode = true;
            }
        }
        if (sortMode == false) {
            return super.onTouchEvent(event);
        }

        // Set for the rest of the gesture, so a finger that moves left out of the strip keeps
        // dragging.
        dragActive = true;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                int pos = getPositionFromEvent(event);
                // A press that is not on a row ends sort handling. Returning false from
                // ACTION_DOWN means the rest of the gesture is not delivered here.
                if (pos < 0) {
                    dragActive = false;
                    return false;
                }

                dragPosition = pos;
                startDrag();

                dragAdapter.setDragPosition(pos);


                return true;
            }
            case MotionEvent.ACTION_MOVE: {

                int height = this.getHeight();


                // Auto-scroll starts only after 500 ms since the press. With height 900, quarter
                // is 225 and ninth is 100. Then y = 150 gives -8, y = 60 gives -25, y = 700 gives
                // 8 (since 700 > 675) and y = 850 gives 25 (since 850 > 800).
                int quarterHeight = height / 4;
                int ninthHeight = height / 9;
                int dragMidPoint = 64;
                int halfHeight = height / 2;

                // 上下端付近で長押しドラッグ中は自動スクロールする
                int scrollSpeed = 0;
                long movementTime = event.getEventTime() - event.getDownTime();
                if (movementTime >= 500) {
                    if (y < quarterHeight) {
                        scrollSpeed = -8;
                        if (y < ninthHeight) {
                            scrollSpeed = -25;
                        }
                    }
                    else if (y > (height - quarterHeight)) {
                        scrollSpeed = 8;
                        if (y > (height - ninthHeight)) {
                            scrollSpeed = 25;
                        }
                    }
                }

                if (scrollSpeed != 0) {
                    int movePosition = halfHeight;
                    // Uses the row at mid-height as the anchor. If that point is on a divider, the
                    // probe moves down by the divider height plus 64 px.
                    int pos = pointToPosition(0, movePosition);

                    if (pos == ListView.INVALID_POSITION) {
                        movePosition += this.getDividerHeight() + dragMidPoint;
                        pos = pointToPosition(0, movePosition);
                    }

                    View v = getChildViewAt(pos);
                    if (v != null) {
                        // Resets the anchor row's top to its top minus the speed. With top 300 and
                        // speed 8, the row is placed at 292, so content moves up and later rows
                        // come into view; a negative speed moves it down.
                        int newPos = v.getTop() - scrollSpeed;
                        setSelectionFromTop(pos, newPos);
                    }
                }


                if (dragView != null) {
                    if (dragView.getHeight() < 0){
                        dragView.setVisibility(View.INVISIBLE);
                    }
                    else{
                        dragView.setVisibility(View.VISIBLE);
                        dragView.setBackgroundColor(dragBackgroundColor);
                    }
                    // With TOP|CENTER_HORIZONTAL gravity, x offsets the window from the horizontal
                    // center and y from the top. The list's top and left, which are
                    // parent-relative, are added to the finger's y.
                    dragLayoutParams.x = this.getLeft();
                    dragLayoutParams.y = this.getTop() + y;
                    WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
                    wm.updateViewLayout(dragView, dragLayoutParams);

                    // Stays INVALID_POSITION when moveListener is null, which clears the adapter's
                    // hover mark.
                    int hoverPosition = INVALID_POSITION;
                    if (moveListener != null) {
                        hoverPosition = getPositionFromEvent(event);
                        moveListener.onMove(dragPosition, hoverPosition);
                    }

                    this.dragAdapter.setHoverPosition(hoverPosition);
                    // Consumed only while a floating view exists; otherwise the event falls
                    // through to ListView's handling.
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            {
                // The drop target comes from the release point and is -1 outside any row, which
                // the default listener ignores.
                if (dropListener != null) {
                    int position = getPositionFromEvent(event);
                    dropListener.onDrop(dragPosition, position);
                }
                // The reorder runs before the adapter's marks are cleared and onDragEnd is called,
                // so the adapter sees the new order when the drag ends.
                removeDragView();
                this.dragAdapter.setHoverPosition(INVALID_POSITION);
                this.dragAdapter.setDragPosition(INVALID_POSITION);
                this.dragAdapter.onDragEnd();
                return true;
            }
            // A cancelled gesture removes the floating view and clears the marks without calling
            // the DropListener or onDragEnd.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
            {
                removeDragView();
                this.dragAdapter.setHoverPosition(INVALID_POSITION);
                this.dragAdapter.setDragPosition(INVALID_POSITION);
                return true;
            }
        }

        return super.onTouchEvent(event);
    }

}
