/*
 * Reports the start of a touch to onDownLookListener, and its end, by release or cancel, to
 * onUpLookListener. Every touch event reaching the layout is consumed without calling super, so
 * the layout's own click or long-click listeners never fire.
 */
package net.obdatix.obdatix.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * A LinearLayout that reports press and release, e.g. to show a password only while held.
 */
public class LookPasswordLayout extends LinearLayout {

    private OnClickLookListener onClickLookListener;

    public LookPasswordLayout(Context context) {
        super(context);
    }

    public LookPasswordLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnClickLookListener(OnClickLookListener listener) {
        this.onClickLookListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (onClickLookListener != null) {
                    onClickLookListener.onDownLookListener();
                }
                // Taking the down gesture is what brings the release here.
                return true;
            case MotionEvent.ACTION_UP:
            // A cancel is treated like a release, so the up callback still pairs with the down
            // when a parent takes over the gesture.
            case MotionEvent.ACTION_CANCEL:
                if (onClickLookListener != null) {
                    onClickLookListener.onUpLookListener();
                }
                return true;
        }
        // Other actions, such as moves, are consumed too but trigger no callback.
        return true;
    }

    public interface OnClickLookListener {
        void onDownLookListener();

        void onUpLookListener();
    }
}
