/*
 * Draws a light grey full circle, then a rounded accent-coloured arc whose sweep is progress out
 * of 100, then the value followed by % at the centre. setProgress stores the value and
 * invalidates. onDraw recomputes every size from the view's current width and height on each pass,
 * so the ring follows any resize.
 */
package net.obdatix.obdatix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import net.obdatix.obdatix.R;

/**
 * A ring that fills clockwise from the top with the progress (0-100), the percentage in the middle.
 */
public class CircleProgressView extends View {

    /**
     * Stored as given; neither setProgress nor onDraw clamps it to 0-100.
     */
    private int progress = 0;
    private Paint ringPaint;
    private Paint progressPaint;
    private Paint textPaint;
    private RectF oval = new RectF();

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.LTGRAY);
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
    }

    /**
     * 0-100, from the main thread.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Everything scales with the shorter side. For a 300×200 view, size is 200, the stroke is
        // about 13.3, the radius about 93.3 and the text 40 px, so the ring and its stroke fit
        // inside the smaller dimension.
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 15;
        float radius = (size - stroke) / 2;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        ringPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeWidth(stroke);
        textPaint.setTextSize(size / 5);
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawCircle(cx, cy, radius, ringPaint);
        // -90 degrees is twelve o'clock and positive sweeps go clockwise; a progress of 25 gives a
        // 90 degree quarter arc.
        canvas.drawArc(oval, -90, 360f * progress / 100, false, progressPaint);
        // descent plus ascent is negative, so subtracting half of it moves the baseline down and
        // centres the text box vertically on cy.
        canvas.drawText(progress + "%", cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}
