/*
 * The picker keeps one float, scrollPos. A drag moves it by the finger's travel, and a release
 * starts a fling on the Scroller. computeScroll feeds the Scroller's position back until the fling
 * ends, then snaps to the nearest multiple of the item height. Every change of scrollPos
 * recomputes the middle index modulo the list size and notifies the listener. onDraw lays out rows
 * around the centre, shrinking and fading them away from it.
 */
package net.obdatix.obdatix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical text picker that scrolls round (after the last item comes the first). The item in
 * the middle row is the current one; it starts at index 0.
 */
public class EasyPickerView extends View {

    /**
     * The number of rows requested for the default height; onMeasure asks for three item heights.
     */
    private static final int SHOW_COUNT = 3;

    private List<String> dataList = new ArrayList<>();
    private int curIndex = 0;
    /** Scrolled distance in px: item i sits in the middle at i * itemHeight. */
    private float scrollPos = 0;
    private int itemHeight;
    private Paint textPaint;
    private Scroller scroller;
    private VelocityTracker velocityTracker;
    private float lastY;
    private boolean flinging;
    private OnScrollChangedListener onScrollChangedListener;

    public EasyPickerView(Context context) {
        this(context, null);
    }

    public EasyPickerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics()));
        // One item takes twice the text size: 20 sp text at a scaled density of 2 is 40 px, so
        // each row is 80 px.
        itemHeight = (int) (textPaint.getTextSize() * 2);
        scroller = new Scroller(context);
    }

    public void setDataList(List<String> dataList) {
        this.dataList = dataList;
        // New data always resets to index 0 without calling the listener.
        curIndex = 0;
        scrollPos = 0;
        invalidate();
    }

    public int getCurIndex() {
        return curIndex;
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        this.onScrollChangedListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize((int) (textPaint.getTextSize() * 3), widthMeasureSpec);
        int height = resolveSize(itemHeight * SHOW_COUNT, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int size = dataList.size();
        if (size == 0) {
            return;
        }
        float centerY = getHeight() / 2f;
        // base is the item at or above the centre. For scrollPos 250 and itemHeight 80, base is 3,
        // and item 3's row lands 10 px above the centre.
        int base = (int) Math.floor(scrollPos / itemHeight);
        // Covers half the height in rows plus spares on each side, so partly visible rows at the
        // edges are still drawn.
        int rows = getHeight() / itemHeight / 2 + 2;
        float textOffset = -(textPaint.descent() + textPaint.ascent()) / 2;
        for (int i = base - rows; i <= base + rows; i++) {
            float y = centerY + i * itemHeight - scrollPos;
            // 1 in the middle, fading to 0 a half height away
            float near = Math.max(0, 1 - Math.abs(y - centerY) / centerY);
            // Only the row within half an item of the centre is black; every other row is grey
            // before the fade is applied.
            textPaint.setColor(Math.abs(y - centerY) < itemHeight / 2f ? Color.BLACK : Color.GRAY);
            textPaint.setAlpha((int) (255 * near));
            canvas.save();
            // Scales about the row's own centre point, from 1.0 at the middle down to 0.7 where
            // near reaches 0.
            canvas.scale(0.7f + 0.3f * near, 0.7f + 0.3f * near, getWidth() / 2f, y);
            // i may be negative or past the end; floorMod maps it into the list, so -1 shows the
            // last item and the list wraps.
            canvas.drawText(dataList.get(floorMod(i, size)), getWidth() / 2f, y + textOffset, textPaint);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dataList.isEmpty()) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                flinging = false;
                lastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger down lowers scrollPos, which brings earlier items to the
                // middle.
                scrollTo(scrollPos - (event.getY() - lastY));
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocity is measured in pixels per second. It is negated for the fling because
                // scrollPos moves opposite to the finger.
                velocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                flinging = true;
                // Half-range bounds leave the fling room in both directions without int overflow
                // when added to the start position.
                scroller.fling(0, (int) scrollPos, 0, -velocity, 0, 0, Integer.MIN_VALUE / 2, Integer.MAX_VALUE / 2);
                invalidate();
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (!scroller.computeScrollOffset()) {
            return;
        }
        scrollTo(scroller.getCurrY());
        if (!scroller.isFinished()) {
            invalidate();
        } else if (flinging) {
            // after the fling, settle on the nearest item
            flinging = false;
            // Rounds to the nearest item: at scrollPos 250 with 80 px rows the target is 240, so
            // the snap scrolls 10 px back.
            int target = Math.round(scrollPos / itemHeight) * itemHeight;
            scroller.startScroll(0, (int) scrollPos, 0, target - (int) scrollPos);
            invalidate();
        } else if (onScrollChangedListener != null) {
            onScrollChangedListener.onScrollFinished(curIndex);
        }
    }

    private void scrollTo(float pos) {
        scrollPos = pos;
        // Because of rounding, the middle index changes halfway between items. With 80 px rows,
        // scrollPos 39 is index 0 and 41 is index 1; with 5 items, -41 is index 4.
        int index = floorMod(Math.round(scrollPos / itemHeight), dataList.size());
        if (index != curIndex) {
            curIndex = index;
            if (onScrollChangedListener != null) {
                onScrollChangedListener.onScrollChanged(curIndex);
            }
        }
        invalidate();
    }

    /** Index in 0..size-1 also for negative i (Math.floorMod needs API 24). */
    private static int floorMod(int i, int size) {
        // Java's % keeps the sign of i: -1 % 5 is -1, then adding 5 and taking % 5 gives 4. size
        // must be non-zero; onDraw and onTouchEvent return early for an empty list.
        return (i % size + size) % size;
    }

    public interface OnScrollChangedListener {
        void onScrollChanged(int curIndex);

        void onScrollFinished(int curIndex);
    }
}
