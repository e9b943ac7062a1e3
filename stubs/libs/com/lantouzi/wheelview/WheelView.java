/*
 * Shows a list of strings as a horizontal wheel with one item every 48 dp; mOffset is the scroll
 * distance from item 0, clamped to between 0 and (size - 1) item widths, and the item nearest the
 * centre mark is the selected one. Drags move mOffset directly, while flings and snaps run an
 * OverScroller that mScrollStep steps once per animation frame. Lifting the finger while nothing
 * animates, or the end of an animation, calls settle, which rounds mOffset to the nearest item and
 * either starts a snap there or, when already there, reports onWheelItemSelected. setOffset
 * reports onWheelItemChanged each time the rounded position changes, and selectIndex jumps without
 * animation and reports both.
 */
package com.lantouzi.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the lantouzi WheelView library (com.lantouzi.wheelview, not served by any
 * registry): a horizontal wheel of text items. Scrolls by touch and fling, snaps to the item under
 * the centre mark and reports it.
 */
public class WheelView extends View {

    public interface OnWheelItemSelectedListener {
        /** The item under the centre mark changed while the wheel moves. */
        void onWheelItemChanged(WheelView wheelView, int position);

        /** The wheel came to rest on this item. */
        void onWheelItemSelected(WheelView wheelView, int position);
    }

    private List<String> mItems = new ArrayList<>();
    private int mSelectedPosition;
    private OnWheelItemSelectedListener mListener;

    private final float mItemWidth;
    private final float mDensity;
    /** Scroll distance from item 0 to the item under the centre mark, in px. */
    private float mOffset;
    private boolean mAnimating;

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mMarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final OverScroller mScroller;
    private final GestureDetector mGestureDetector;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = context.getResources().getDisplayMetrics().density;
        mItemWidth = 48 * mDensity;
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mMarkPaint.setStrokeWidth(2 * mDensity);
        mScroller = new OverScroller(context);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                stopScroller();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                setOffset(mOffset + distanceX);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                mScroller.fling((int) mOffset, 0, (int) -velocityX, 0, 0, (int) maxOffset(), 0, 0);
                animateScroller();
                return true;
            }
        });
    }

    public void setItems(List<String> items) {
        mItems = items == null ? new ArrayList<String>() : items;
        stopScroller();
        mSelectedPosition = Math.max(0, Math.min(mSelectedPosition, mItems.size() - 1));
        mOffset = mSelectedPosition * mItemWidth;
        invalidate();
    }

    /** Moves the wheel to this item at once and reports it as changed and selected. */
    public void selectIndex(int index) {
        if (mItems.isEmpty()) {
            return;
        }
        stopScroller();
        mSelectedPosition = Math.max(0, Math.min(index, mItems.size() - 1));
        mOffset = mSelectedPosition * mItemWidth;
        invalidate();
        if (mListener != null) {
            mListener.onWheelItemChanged(this, mSelectedPosition);
            mListener.onWheelItemSelected(this, mSelectedPosition);
        }
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    public void setOnWheelItemSelectedListener(OnWheelItemSelectedListener listener) {
        mListener = listener;
    }

    private float maxOffset() {
        return Math.max(0, (mItems.size() - 1) * mItemWidth);
    }

    private void setOffset(float offset) {
        mOffset = Math.max(0, Math.min(offset, maxOffset()));
        int position = Math.round(mOffset / mItemWidth);
        if (position != mSelectedPosition && position < mItems.size()) {
            mSelectedPosition = position;
            if (mListener != null) {
                mListener.onWheelItemChanged(this, position);
            }
        }
        invalidate();
    }

    /** Snaps to the nearest item, or reports it when already there. */
    private void settle() {
        if (mItems.isEmpty()) {
            return;
        }
        float target = Math.round(mOffset / mItemWidth) * mItemWidth;
        int dx = Math.round(target - mOffset);
        if (dx != 0) {
            mScroller.startScroll((int) mOffset, 0, dx, 0);
            animateScroller();
        } else {
            setOffset(target);
            if (mListener != null) {
                mListener.onWheelItemSelected(this, mSelectedPosition);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !mAnimating) {
            settle();
        }
        return true;
    }

    /** Steps the fling or snap once per frame; when it ends, snaps or reports. */
    private final Runnable mScrollStep = new Runnable() {
        @Override
        public void run() {
            if (mScroller.computeScrollOffset()) {
                setOffset(mScroller.getCurrX());
                postOnAnimation(this);
            } else {
                mAnimating = false;
                settle();
            }
        }
    };

    private void animateScroller() {
        mAnimating = true;
        removeCallbacks(mScrollStep);
        postOnAnimation(mScrollStep);
    }

    private void stopScroller() {
        mScroller.forceFinished(true);
        removeCallbacks(mScrollStep);
        mAnimating = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize((int) (56 * mDensity), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getWidth() / 2f;
        float height = getHeight();
        mMarkPaint.setColor(Color.GRAY);
        canvas.drawLine(0, height - mDensity, getWidth(), height - mDensity, mMarkPaint);
        for (int i = 0; i < mItems.size(); i++) {
            float x = centerX + i * mItemWidth - mOffset;
            if (x < -mItemWidth || x > getWidth() + mItemWidth) {
                continue;
            }
            boolean selected = i == mSelectedPosition;
            canvas.drawLine(x, height * 0.75f, x, height, mMarkPaint);
            mTextPaint.setColor(selected ? Color.rgb(0xF5, 0x7C, 0x00) : Color.GRAY);
            mTextPaint.setTextSize((selected ? 20 : 14) * mDensity);
            canvas.drawText(mItems.get(i), x, height * 0.55f, mTextPaint);
        }
        mMarkPaint.setColor(Color.rgb(0xF5, 0x7C, 0x00));
        canvas.drawLine(centerX, height * 0.65f, centerX, height, mMarkPaint);
    }
}
