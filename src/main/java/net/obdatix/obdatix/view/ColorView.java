/*
 * Lets the user drag bulb icons over a color picker and tints each bulb with the color under its
 * center. The view is split vertically into a top band (height - width) / 2 pixels tall, a
 * width-by-width square, and a bottom band as tall as the top one. onDraw paints these regions and
 * then samples the same regions by each bulb's coordinates, so painting and sampling must change
 * together. onTouchEvent moves the grabbed bulb and redraws. Each draw writes the sampled color
 * back into its SceneBulb and, when a listener is set, hands the list to onMoving; lifting the
 * finger after a drag calls onMoveEnd.
 */
package net.obdatix.obdatix.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.obdatix.obdatix.R;
import net.obdatix.obdatix.listener.ColorViewListener;
import net.obdatix.obdatix.model.SceneBulb;

public class ColorView extends View {

    //灯泡图标的半径
    int bulbRadius = 60;

    /**
     * Set only when ACTION_DOWN lands on a bulb; it gates dragging on ACTION_MOVE and the
     * onMoveEnd call on ACTION_UP, so touches that start on empty space move nothing.
     */
    boolean moving = false;
    /**
     * Optional picture for the middle square; when null a five-stop horizontal gradient is drawn
     * there instead and bulb colors are interpolated to match it.
     */
    private Bitmap bg;
    /**
     * setSceneBulbs keeps the passed list rather than a copy, so the in-place sort on touch also
     * reorders the caller's list.
     */
    private List<SceneBulb> sceneBulbs = new ArrayList<>();
    private ColorViewListener colorViewListener;
    /**
     * Next stacking number given to a touched bulb; it starts at the list size so a grabbed bulb
     * outranks every index set by setSceneBulbs.
     */
    private int index = 0;
    /**
     * Last slot drawn and hit-tested, -1 when there is nothing. Only setSceneBulbs updates it, so
     * bulbs added later through the getSceneBulbs list are ignored until the list is set again.
     */
    private int num = -1;

    public ColorViewListener getColorViewListener() {
        return colorViewListener;
    }

    public void setColorViewListener(ColorViewListener colorViewListener) {
        this.colorViewListener = colorViewListener;
    }

    public Bitmap getBg() {
        return bg;
    }

    /**
     * Does not redraw; the new bitmap shows on the next invalidate.
     */
    public void setBg(Bitmap bg) {
        this.bg = bg;
    }

    public void deleteBg() {
        if (bg != null) {
            // The bitmap is recycled, so a caller still holding it from getBg must not draw or
            // sample it afterwards.
            bg.recycle();
        }
        bg = null;
        postInvalidate();
    }

    public List<SceneBulb> getSceneBulbs() {
        return sceneBulbs;
    }

    public void setSceneBulbs(List<SceneBulb> sceneBulbs) {
        this.sceneBulbs = sceneBulbs;
        // Stacking indexes become 0..size-1 in list order, so later entries start on top.
        for (int i = 0; i < sceneBulbs.size(); i++) {
            sceneBulbs.get(i).setIndex(i);
        }
        index = sceneBulbs.size();
        num = sceneBulbs.size() - 1;
    }

    public void initNewBulb() {
        for (int i = 0; i < sceneBulbs.size(); i++) {
            // Only an x of exactly -100 is replaced. Bulb i goes to 2 * bulbRadius * (i + 1),
            // wrapped by the measured width for x and the height for y; with bulbRadius 90 on a
            // 1080x1920 view, bulb 2 lands at (540, 540).
            if (sceneBulbs.get(i).getX() == -100) {
                sceneBulbs.get(i).setX(bulbRadius * (i + 1) * 2 % getMeasuredWidth());
                sceneBulbs.get(i).setY(bulbRadius * (i + 1) * 2 % getMeasuredHeight());
            }
        }
    }

    public ColorView(Context context) {
        super(context);
    }

    public ColorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //这个方法不是仅仅调用一次，每次测量后都按宽度重新计算半径
        bulbRadius = getMeasuredWidth() / 12;

        // Same placement as initNewBulb, repeated here so bulbs set before layout are placed using
        // the radius from the new width.
        for (int i = 0; i < sceneBulbs.size(); i++) {
            if (sceneBulbs.get(i).getX() == -100) {
                sceneBulbs.get(i).setX(bulbRadius * (i + 1) * 2 % getMeasuredWidth());
                sceneBulbs.get(i).setY(bulbRadius * (i + 1) * 2 % getMeasuredHeight());
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With width 1080 and height 1920 the top band is 0..420, the square 420..1500 and the
        // bottom band 1500..1920; the sampling branches below use these same bounds.
        int width = this.getMeasuredWidth();
        int height = this.getMeasuredHeight();

        Paint paint = new Paint();
        paint.setColor(0xaaffaf00);
        // Top band: a solid quarter at each end with a two-color gradient across the middle half,
        // matching the three x ranges tested for bulbs above the square.
        canvas.drawRect(0, 0, width / 4, (height - width) / 2, paint);
        Paint paint0 = new Paint();
        paint0.setColor(0xaaffffff);
        canvas.drawRect(width * 3 / 4, 0, width, (height - width) / 2, paint0);

        Paint paint1 = new Paint();
        paint1.setShader(new LinearGradient(width / 4, 0, width * 3 / 4, 0, 0xaaffaf00,
                0xaaffffff, Shader.TileMode.CLAMP));
        canvas.drawRect(width / 4, 0, width * 3 / 4, (height - width) / 2, paint1);

        Paint paint2 = new Paint();
        paint2.setColor(0xaaff7474);
        // Bottom band: five equal swatches split at fifths of the width; the bulb loop picks the
        // same color using the same fifths.
        canvas.drawRect(0, (height + width) / 2, width / 5, height, paint2);
        Paint paint3 = new Paint();
        paint3.setColor(0xaaadf371);
        canvas.drawRect(width / 5, (height + width) / 2, width * 2 / 5, height, paint3);
        Paint paint4 = new Paint();
        paint4.setColor(0xaa76e7ff);
        canvas.drawRect(width * 2 / 5, (height + width) / 2, width * 3 / 5, height, paint4);
        Paint paint5 = new Paint();
        paint5.setColor(0xaaffea5b);
        canvas.drawRect(width * 3 / 5, (height + width) / 2, width * 4 / 5, height, paint5);
        Paint paint6 = new Paint();
        paint6.setColor(0xaab5a3ff);
        canvas.drawRect(width * 4 / 5, (height + width) / 2, width, height, paint6);
        Paint BGPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (bg == null) {
            // With null positions LinearGradient spaces the five colors evenly at 0, 0.25, 0.5,
            // 0.75 and 1 of the width, which is why the sampling code interpolates within
            // quarters.
            int[] colors = new int[]{0xaaff7474, 0xaaadf371, 0xaa76e7ff, 0xaaffea5b, 0xaab5a3ff};
            //通过自定义颜色数组初始化水平方向的渐变效果
            Shader shader = new LinearGradient(0, 0, width, 0, colors, null, Shader.TileMode.CLAMP);
            BGPaint.setShader(shader);
            canvas.drawRect(0, ((height - width) / 2), width,
                    ((height + width) / 2), BGPaint);
        } else {
            // The whole bitmap is stretched into the square, whatever its aspect ratio.
            Rect smallRect = new Rect(0, 0, bg.getWidth(), bg.getHeight());
            Rect bigRrect = new Rect(0, (height - width) / 2, width,
                    (height + width) / 2);
            Paint bgPaint = new Paint();
            canvas.drawBitmap(bg, smallRect, bigRrect, bgPaint);
        }
        Bitmap bulb = BitmapFactory.decodeResource(getResources(), R.drawable.sbulb8);
        Paint bulbPaint = new Paint();
        for (int i = 0; i <= num; i++) {
            int color;
            float x = sceneBulbs.get(i).getX();
            float y = sceneBulbs.get(i).getY();

            // Both band tests are strict, so a bulb exactly on a band boundary falls into the
            // middle branch.
            if (y < (height - width) / 2) {
                if (x < width / 4) {
                    color = 0xffffaf00;
                } else if (x < width * 3 / 4) {
                    // Rate runs from 0 at width / 4 to 1 at 3 * width / 4; with width 1080 and x
                    // 540 it is 2 * 270 / 1080 = 0.5, halfway between the two colors.
                    color = getColorFrom(0xffffaf00, 0xffffffff, 2 * (x - width / 4) / width);
                } else {
                    color = 0xffffffff;
                }

            } else if (y > (height + width) / 2) {
                if (x < width / 5) {
                    color = 0xffff7474;
                } else if (x < width * 2 / 5) {
                    color = 0xffadf371;
                } else if (x < width * 3 / 5) {
                    color = 0xff76e7ff;
                } else if (x < width * 4 / 5) {
                    color = 0xffffea5b;
                } else {
                    color = 0xffb5a3ff;
                }
            } else {
                if (bg == null) {
                    if (x < width / 4) {
                        // Each quarter maps to a rate 0..1 between its two neighboring stops; for
                        // width 1080 and x 405 the second branch gives 4 * (405 - 270) / 1080 =
                        // 0.5.
                        color = getColorFrom(0xffff7474, 0xffadf371, 4 * x / width);
                    } else if (x < width / 2) {
                        color = getColorFrom(0xffadf371, 0xff76e7ff, 4 * (x - width / 4) / width);
                    } else if (x < width * 3 / 4) {
                        color = getColorFrom(0xff76e7ff, 0xffffea5b, 4 * (x - width / 2) / width);
                    } else {
                        color = getColorFrom(0xffffea5b, 0xffb5a3ff, 4 * (x - width * 3 / 4) / width);
                    }
                } else {
                    // The square is width tall, so both bitmap axes scale by bitmap size / width.
                    // Coordinates are clamped to the bitmap when the bulb sits on or past the square's edges.
                    int px = Math.max(0, Math.min(bg.getWidth() - 1, (int) x * bg.getWidth() / width));
                    int py = Math.max(0, Math.min(bg.getHeight() - 1, ((int) (y - (height - width) / 2))
                            * bg.getHeight() / width));
                    // For a 500-pixel-wide bitmap in a 1080 square, a bulb at x 540 reads column
                    // 540 * 500 / 1080 = 250.
                    color = bg.getPixel(px, py);
                }
            }
            // A new filter is made for each bulb because the color differs per bulb; MULTIPLY
            // scales the icon's channels by the sampled color.
            bulbPaint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
            Rect bulbSmallRect = new Rect(0, 0, bulb.getWidth(), bulb.getHeight());
            Rect bulbBigRrect = new Rect((int) x - bulbRadius, (int) y - bulbRadius,
                    (int) x + bulbRadius, (int) y + bulbRadius);
            // The sampled color is stored in the model, which is what onMoving hands the listener
            // after the loop.
            sceneBulbs.get(i).setColor(color);
            canvas.drawBitmap(bulb, bulbSmallRect, bulbBigRrect, bulbPaint);

            //绘制灯泡下的设备名称
            bulbPaint.setTextSize(30);
            bulbPaint.setColor(0xffc1c1c1);
            bulbPaint.setTextAlign(Paint.Align.CENTER);
            // The name is centered under the icon, 30 pixels below its lower edge.
            canvas.drawText(sceneBulbs.get(i).getDevice_name(), (int) x, (int) y + bulbRadius + 30, bulbPaint);
        }
        if (colorViewListener != null) {
            // This runs on every draw, not only during a drag, so the listener also hears redraws
            // caused by layout or deleteBg.
            colorViewListener.onMoving(sceneBulbs);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //从最上层开始查找被按下的灯泡，排序后它位于列表末尾
                for (int i = num; i > -1; i--) {
                    // The hit area is a square of side 2 * bulbRadius around the center. On a hit
                    // the bulb's center snaps to the finger, it gets the newest stacking number
                    // and the list is sorted; ACTION_MOVE then drags the element at num, so this
                    // relies on the sort leaving the touched bulb last.
                    if (sceneBulbs.get(i).getX() - bulbRadius < x && x < sceneBulbs.get(i).getX() + bulbRadius &&
                            sceneBulbs.get(i).getY() - bulbRadius < y && y < sceneBulbs.get(i).getY() + bulbRadius) {
                        sceneBulbs.get(i).setX(x);
                        sceneBulbs.get(i).setY(y);
                        sceneBulbs.get(i).setIndex(index);
                        index++;
                        Collections.sort(sceneBulbs);
                        moving = true;
                        postInvalidate();
                        // Stops at the first hit so only the topmost bulb under the finger is
                        // grabbed.
                        break;
                    }
                }
                Log.d("hibulb", "onTouchEvent: Down");
                break;
            case MotionEvent.ACTION_MOVE:

                if (moving) {
                    // Always moves the last element, the one the sort on ACTION_DOWN placed there.
                    sceneBulbs.get(num).setX(x);
                    sceneBulbs.get(num).setY(y);
                    postInvalidate();
                }
                Log.d("hibulb", "onTouchEvent: Move");
                break;
            case MotionEvent.ACTION_UP:
                if (moving) {
                    if (colorViewListener != null) {
                        colorViewListener.onMoveEnd();
                    }
                    moving = false;
                }
                Log.d("hibulb", "onTouchEvent: UP");
                break;
        }
        // Returning true for every event, including a DOWN that missed, keeps the rest of the
        // gesture's MOVE and UP events coming to this view.
        return true;
    }

    //按比例在两种颜色之间插值
    public int getColorFrom(int from, int to, float rate) {
        int redStart = Color.red(from);
        int blueStart = Color.blue(from);
        int greenStart = Color.green(from);
        int redEnd = Color.red(to);
        int blueEnd = Color.blue(to);
        int greenEnd = Color.green(to);

        // Adding 0.5 before the int cast rounds each step: red going from 255 to 0 at rate 0.5
        // gives (int)(255 - 127.5 + 0.5) = 128. Rate 0 returns from and rate 1 returns to.
        int red = (int) (redStart + ((redEnd - redStart) * rate + 0.5));
        int green = (int) (greenStart + ((greenEnd - greenStart) * rate + 0.5));
        int blue = (int) (blueStart + ((blueEnd - blueStart) * rate + 0.5));
        // The alpha of both inputs is dropped; the result is always opaque.
        return Color.argb(255, red, green, blue);
    }
}
