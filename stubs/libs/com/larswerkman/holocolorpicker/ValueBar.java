package com.larswerkman.holocolorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for HoloColorPicker's ValueBar (com.larswerkman.holocolorpicker, written for the calls
 * this app makes; not the served 1.5): a horizontal bar from the picker's colour at full value
 * (left) to black (right) with a pointer; moving it sets the value of the attached ColorPicker.
 */
public class ValueBar extends View {

    private final float mDensity;
    private final float mPointerRadius;
    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mBarColor = Color.RED;
    /** 1 = full colour (left end), 0 = black (right end). */
    private float mValue = 1f;
    private ColorPicker mPicker;

    public ValueBar(Context context) {
        this(context, null);
    }

    public ValueBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = context.getResources().getDisplayMetrics().density;
        mPointerRadius = 12 * mDensity;
    }

    void setColorPicker(ColorPicker picker) {
        mPicker = picker;
    }

    void setBarColor(int color) {
        mBarColor = color;
        updateShader();
        invalidate();
    }

    /** Sets the pointer without telling the picker (the picker itself moved). */
    void setValueQuiet(float value) {
        mValue = Math.max(0f, Math.min(1f, value));
        invalidate();
    }

    public void setValue(float value) {
        setValueQuiet(value);
        if (mPicker != null) {
            mPicker.onValueChanged(mValue);
        }
    }

    /**
     * Pointer position in px from the full-colour end, on a bar as long as the screen width less
     * 80 px: the scale the colour fragments turn into a white percentage (100 - position / 10 at
     * 1080 px, shifted by 360 at 1440 and 720).
     */
    public int getmBarPointerPosition() {
        int length = getResources().getDisplayMetrics().widthPixels - 80;
        return Math.round((1f - mValue) * length);
    }

    private float barStart() {
        return mPointerRadius;
    }

    private float barLength() {
        return Math.max(1f, getWidth() - 2 * mPointerRadius);
    }

    private void updateShader() {
        mBarPaint.setShader(new LinearGradient(barStart(), 0, barStart() + barLength(), 0,
                mBarColor, Color.BLACK, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = getDefaultSize((int) (240 * mDensity), widthMeasureSpec);
        int h = resolveSize((int) (2 * mPointerRadius + 4 * mDensity), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        updateShader();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        float half = 3 * mDensity;
        canvas.drawRect(barStart(), cy - half, barStart() + barLength(), cy + half, mBarPaint);
        float px = barStart() + (1f - mValue) * barLength();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.HSVToColor(valueHsv()));
        canvas.drawCircle(px, cy, mPointerRadius * 0.8f, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2 * mDensity);
        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(px, cy, mPointerRadius * 0.8f, mPaint);
    }

    private float[] valueHsv() {
        float[] hsv = new float[3];
        Color.colorToHSV(mBarColor, hsv);
        hsv[2] = mValue;
        return hsv;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            getParent().requestDisallowInterceptTouchEvent(true);
            setValue(1f - (event.getX() - barStart()) / barLength());
        } else if (action == MotionEvent.ACTION_UP && mPicker != null) {
            mPicker.onBarReleased();
        }
        return true;
    }
}
