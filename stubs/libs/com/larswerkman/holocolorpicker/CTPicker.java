package com.larswerkman.holocolorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the colour-temperature wheel CTPicker that this app's HoloColorPicker variant had
 * (com.larswerkman.holocolorpicker; no such class in the served 1.5), written from its callers: a
 * ring going from warm (orange, blue byte 0) at 3 o'clock round to cold (white-blue, blue byte
 * 255) at 9 o'clock and back, a pointer, and a centre disk showing the colour. The sun fragments
 * read only the blue byte.
 */
public class CTPicker extends View {

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    private static final int WARM = Color.rgb(255, 140, 0);
    private static final int COLD = Color.rgb(200, 225, 255);

    private final float mDensity;
    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mCenterRect = new RectF();
    private float mCx;
    private float mCy;
    private float mRadius;
    private final float mRingWidth;

    /** Pointer angle in degrees, clockwise from 3 o'clock. */
    private float mAngle;
    private int mColor = WARM;
    private int mOldColor = WARM;
    private boolean mShowOldCenterColor = true;
    private boolean mTracking;
    private OnColorChangedListener mListener;

    public CTPicker(Context context) {
        this(context, null);
    }

    public CTPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = context.getResources().getDisplayMetrics().density;
        mRingWidth = 16 * mDensity;
        mRingPaint.setStyle(Paint.Style.STROKE);
    }

    public void setShowOldCenterColor(boolean show) {
        mShowOldCenterColor = show;
        invalidate();
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        mListener = listener;
    }

    public int getColor() {
        return mColor;
    }

    /**
     * Puts the pointer where the ring has this colour's blue byte (also the old centre colour);
     * the listener hears of it when it differs from the current one.
     */
    public void setColor(int color) {
        mAngle = Color.blue(color) / 255f * 180f;
        mOldColor = color;
        changeColor(color);
    }

    /** Ring colour at this angle: warm at 0, cold at 180, warm again at 360. */
    private static int colorAt(float angle) {
        float t = angle <= 180f ? angle / 180f : (360f - angle) / 180f;
        return Color.rgb(
                Math.round(Color.red(WARM) + (Color.red(COLD) - Color.red(WARM)) * t),
                Math.round(Color.green(WARM) + (Color.green(COLD) - Color.green(WARM)) * t),
                Math.round(255 * t));
    }

    private void changeColor(int color) {
        invalidate();
        if (color == mColor) {
            return;
        }
        mColor = color;
        if (mListener != null) {
            mListener.onColorChanged(color);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wanted = (int) (280 * mDensity);
        int w = resolveSize(wanted, widthMeasureSpec);
        int h = resolveSize(wanted, heightMeasureSpec);
        int size = Math.min(w, h);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mCx = w / 2f;
        mCy = h / 2f;
        mRadius = Math.min(w, h) / 2f - mRingWidth;
        mRingPaint.setStrokeWidth(mRingWidth);
        int[] colors = new int[13];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = colorAt(i * 30f);
        }
        mRingPaint.setShader(new SweepGradient(mCx, mCy, colors, null));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(mCx, mCy, mRadius, mRingPaint);
        float centerRadius = mRadius * 0.55f;
        mCenterRect.set(mCx - centerRadius, mCy - centerRadius, mCx + centerRadius, mCy + centerRadius);
        mPaint.setStyle(Paint.Style.FILL);
        if (mShowOldCenterColor) {
            mPaint.setColor(mOldColor);
            canvas.drawArc(mCenterRect, 90, 180, true, mPaint);
            mPaint.setColor(mColor);
            canvas.drawArc(mCenterRect, 270, 180, true, mPaint);
        } else {
            mPaint.setColor(mColor);
            canvas.drawCircle(mCx, mCy, centerRadius, mPaint);
        }
        double rad = Math.toRadians(mAngle);
        float px = mCx + (float) (mRadius * Math.cos(rad));
        float py = mCy + (float) (mRadius * Math.sin(rad));
        mPaint.setColor(colorAt(mAngle));
        canvas.drawCircle(px, py, mRingWidth * 0.7f, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2 * mDensity);
        mPaint.setColor(Color.GRAY);
        canvas.drawCircle(px, py, mRingWidth * 0.7f, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - mCx;
        float dy = event.getY() - mCy;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (Math.hypot(dx, dy) < mRadius * 0.55f) {
                    // A tap on the centre keeps the current colour as the old one.
                    mOldColor = mColor;
                    invalidate();
                    return true;
                }
                mTracking = true;
                moveTo(dx, dy);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mTracking) {
                    moveTo(dx, dy);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTracking = false;
                return true;
            default:
                return true;
        }
    }

    private void moveTo(float dx, float dy) {
        float deg = (float) Math.toDegrees(Math.atan2(dy, dx));
        mAngle = deg < 0 ? deg + 360 : deg;
        changeColor(colorAt(mAngle));
    }
}
