/*
 * A long press snapshots the cell into a bitmap and hides the cell. While dragging, the grid
 * intercepts all touches and dispatchDraw paints the bitmap under the finger. On release, the cell
 * under the finger is looked up and the hidden cell is shown again. The listener is told only when
 * the drop lands on a different, valid cell.
 */
package net.obdatix.obdatix.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * A GridView whose cells can be long-pressed and dragged onto another cell. It does not reorder
 * the adapter: on the drop it reports onChange(from, to) and the owner moves the data.
 */
public class DragGridView extends GridView {

    private OnChanageListener onChanageListener;

    /**
     * A non-null dragView is the only flag for an active drag; dragPosition keeps the adapter
     * position of the dragged cell.
     */
    private int dragPosition = INVALID_POSITION;
    private View dragView;
    private Bitmap dragBitmap;
    /** The finger's position now, and where it touched the dragged cell. */
    private int touchX, touchY;
    private int offsetX, offsetY;

    public DragGridView(Context context) {
        this(context, null);
    }

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                startDrag(view, position);
                return true;
            }
        });
    }

    public void setOnChangeListener(OnChanageListener listener) {
        this.onChanageListener = listener;
    }

    private void startDrag(View view, int position) {
        dragPosition = position;
        dragView = view;
        dragBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(dragBitmap));
        // touchX and touchY still hold the last event onTouchEvent saw before the long press
        // fired. The offset therefore keeps the finger at the same spot on the floating copy.
        offsetX = touchX - view.getLeft();
        offsetY = touchY - view.getTop();
        view.setVisibility(INVISIBLE);
        // Keeps a scrolling parent from taking the gesture once the drag has begun.
        getParent().requestDisallowInterceptTouchEvent(true);
        performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        invalidate();
    }

    private void stopDrag() {
        dragView.setVisibility(VISIBLE);
        dragView = null;
        dragBitmap.recycle();
        dragBitmap = null;
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Once dragging, every further event comes to this grid's onTouchEvent instead of to its
        // child views.
        return dragView != null || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Coordinates are stored before the drag check, so startDrag and dispatchDraw always use
        // the latest finger position.
        touchX = (int) ev.getX();
        touchY = (int) ev.getY();
        if (dragView == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                int to = pointToPosition(touchX, touchY);
                int from = dragPosition;
                // The drag state is cleared before onChange runs, so a data change made by the
                // owner redraws a grid with no floating copy.
                stopDrag();
                if (to != INVALID_POSITION && to != from && onChanageListener != null) {
                    onChanageListener.onChange(from, to);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                stopDrag();
                break;
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (dragBitmap != null) {
            // The copy is drawn after the children so it floats above them, shifted by the grab
            // offset.
            canvas.drawBitmap(dragBitmap, touchX - offsetX, touchY - offsetY, null);
        }
    }

    public interface OnChanageListener {
        /** The cell at from was dropped on the cell at to. */
        void onChange(int from, int to);
    }
}
