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
 * Stand-in for HoloColorPicker's ColorPicker (com.larswerkman.holocolorpicker, written for the
 * calls this app makes; not the served 1.5): a hue ring with a pointer and a centre disk showing
 * the colour (left half the old colour when setShowOldCenterColor(true)). The hue comes from the
 * ring; saturation and value from an attached SVBar / ValueBar.
 */
public class ColorPicker extends View {

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    private static final int[] HUES = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN,
            Color.BLUE, Color.MAGENTA, Color.RED};

    private final float mDensity;
    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mCenterRect = new RectF();
    private float mCx;
    private float mCy;
    private float mRadius;
    private float mRingWidth;

    /** Hue in degrees, clockwise from 3 o'clock on the ring. */
    private float mHue;
    private float mSat = 1f;
    private float mVal = 1f;
    private int mColor = Color.RED;
    private int mOldColor = Color.RED;
    private boolean mShowOldCenterColor = true;
    private boolean mTracking;

    private ValueBar mValueBar;
    private SVBar mSVBar;
    private OnColorChangedListener mChangedListener;
    private OnColorSelectedListener mSelectedListener;

    public ColorPicker(Context context) {
        this(context, null);
    }

    public ColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = context.getResources().getDisplayMetrics().density;
        mRingWidth = 16 * mDensity;
        mRingPaint.setStyle(Paint.Style.STROKE);
    }

    public void setShowOldCenterColor(boolean show) {
        mShowOldCenterColor = show;
        invalidate();
    }

    public void addValueBar(ValueBar bar) {
        mValueBar = bar;
        bar.setColorPicker(this);
        bar.setBarColor(fullValueColor());
    }

    public void addSVBar(SVBar bar) {
        mSVBar = bar;
        bar.setColorPicker(this);
        bar.setBarColor(hueColor());
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        mChangedListener = listener;
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        mSelectedListener = listener;
    }

    public int getColor() {
        return mColor;
    }

    /**
     * Moves the ring and the bars to this colour (also the old centre colour); listeners hear of it
     * when it differs from the current one.
     */
    public void setColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        mHue = hsv[0];
        mSat = hsv[1];
        mVal = hsv[2];
        if (mValueBar != null) {
            mValueBar.setBarColor(fullValueColor());
            mValueBar.setValueQuiet(mVal);
        }
        if (mSVBar != null) {
            mSVBar.setBarColor(hueColor());
            mSVBar.setSVQuiet(mSat, mVal);
        }
        mOldColor = color;
        changeColor(color);
    }

    /** From the ValueBar. */
    void onValueChanged(float value) {
        mVal = value;
        changeColor(Color.HSVToColor(new float[]{mHue, mSat, mVal}));
    }

    /** From the SVBar. */
    void onSVChanged(float sat, float value) {
        mSat = sat;
        mVal = value;
        changeColor(Color.HSVToColor(new float[]{mHue, mSat, mVal}));
    }

    /** From a bar when the finger lifts. */
    void onBarReleased() {
        if (mSelectedListener != null) {
            mSelectedListener.onColorSelected(mColor);
        }
    }

    private int hueColor() {
        return Color.HSVToColor(new float[]{mHue, 1f, 1f});
    }

    private int fullValueColor() {
        return Color.HSVToColor(new float[]{mHue, mSat, 1f});
    }

    private void changeColor(int color) {
        invalidate();
        if (color == mColor) {
            return;
        }
        mColor = color;
        if (mChangedListener != null) {
            mChangedListener.onColorChanged(color);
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
        mRingPaint.setShader(new SweepGradient(mCx, mCy, HUES, null));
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
        double rad = Math.toRadians(mHue);
        float px = mCx + (float) (mRadius * Math.cos(rad));
        float py = mCy + (float) (mRadius * Math.sin(rad));
        mPaint.setColor(hueColor());
        canvas.drawCircle(px, py, mRingWidth * 0.7f, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2 * mDensity);
        mPaint.setColor(Color.WHITE);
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
                if (mTracking) {
                    mTracking = false;
                    if (mSelectedListener != null) {
                        mSelectedListener.onColorSelected(mColor);
                    }
                }
                return true;
            default:
                return true;
        }
    }

    private void moveTo(float dx, float dy) {
        float deg = (float) Math.toDegrees(Math.atan2(dy, dx));
        mHue = deg < 0 ? deg + 360 : deg;
        if (mValueBar != null) {
            mValueBar.setBarColor(fullValueColor());
        }
        if (mSVBar != null) {
            mSVBar.setBarColor(hueColor());
        }
        changeColor(Color.HSVToColor(new float[]{mHue, mSat, mVal}));
    }
}
