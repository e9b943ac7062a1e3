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
 * Stand-in for HoloColorPicker's SVBar (com.larswerkman.holocolorpicker, written for the calls
 * this app makes; not the served 1.5): a horizontal bar white - hue - black with a pointer. The
 * left half sets the saturation (value 1), the right half the value (saturation 1) of the
 * attached ColorPicker.
 */
public class SVBar extends View {

    private final float mDensity;
    private final float mPointerRadius;
    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mBarColor = Color.RED;
    /** 0 = white, 0.5 = full colour, 1 = black. */
    private float mPosition = 0.5f;
    private ColorPicker mPicker;

    public SVBar(Context context) {
        this(context, null);
    }

    public SVBar(Context context, AttributeSet attrs) {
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
    void setSVQuiet(float sat, float value) {
        mPosition = value < 1f ? 0.5f + (1f - value) / 2f : sat / 2f;
        invalidate();
    }

    /** Sets the value (brightness) part: the pointer goes to the right half. */
    public void setValue(float value) {
        value = Math.max(0f, Math.min(1f, value));
        setPosition(0.5f + (1f - value) / 2f);
    }

    private void setPosition(float position) {
        mPosition = Math.max(0f, Math.min(1f, position));
        invalidate();
        if (mPicker != null) {
            mPicker.onSVChanged(saturation(), value());
        }
    }

    private float saturation() {
        return mPosition < 0.5f ? mPosition * 2f : 1f;
    }

    private float value() {
        return mPosition > 0.5f ? 1f - (mPosition - 0.5f) * 2f : 1f;
    }

    private float barStart() {
        return mPointerRadius;
    }

    private float barLength() {
        return Math.max(1f, getWidth() - 2 * mPointerRadius);
    }

    private void updateShader() {
        mBarPaint.setShader(new LinearGradient(barStart(), 0, barStart() + barLength(), 0,
                new int[]{Color.WHITE, mBarColor, Color.BLACK}, null, Shader.TileMode.CLAMP));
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
        float px = barStart() + mPosition * barLength();
        float[] hsv = new float[3];
        Color.colorToHSV(mBarColor, hsv);
        hsv[1] = saturation();
        hsv[2] = value();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.HSVToColor(hsv));
        canvas.drawCircle(px, cy, mPointerRadius * 0.8f, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2 * mDensity);
        mPaint.setColor(Color.GRAY);
        canvas.drawCircle(px, cy, mPointerRadius * 0.8f, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            getParent().requestDisallowInterceptTouchEvent(true);
            setPosition((event.getX() - barStart()) / barLength());
        } else if (action == MotionEvent.ACTION_UP && mPicker != null) {
            mPicker.onBarReleased();
        }
        return true;
    }
}
