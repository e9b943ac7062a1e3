/*
 * Draws a normal TextView first and then strokes a grey 2 dp rectangle along its edge, on top of
 * the text.
 */
package net.obdatix.obdatix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView with a thin grey border, so a slot stays visible with a transparent background.
 */
public class BorderTextView extends TextView {

    private Paint borderPaint;

    public BorderTextView(Context context) {
        this(context, null);
    }

    public BorderTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.GRAY);
        // The 2 dp width is converted to pixels: on a screen with density 3 the stroke is 6 px.
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on its path, so insetting the rectangle by half the width keeps the
        // whole line inside the view; a 6 px stroke is drawn on a rectangle inset by 3 px.
        float half = borderPaint.getStrokeWidth() / 2;
        canvas.drawRect(half, half, getWidth() - half, getHeight() - half, borderPaint);
    }
}
