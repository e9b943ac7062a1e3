package net.obdatix.obdatix.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A switch that follows the bulb: a tap is only reported to the listener, and the state changes
 * through setChecked once the bulb has confirmed.
 */
public class BulbSwitchCompat extends SwitchCompat {

    private OnSwitchCompatClickListener onSwitchCompatClickListener;

    public BulbSwitchCompat(Context context) {
        super(context);
    }

    public BulbSwitchCompat(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnBulbCompatClickListener(OnSwitchCompatClickListener listener) {
        this.onSwitchCompatClickListener = listener;
    }

    /**
     * Called by performClick instead of flipping the state; isChecked() is still the old state.
     */
    @Override
    public void toggle() {
        if (onSwitchCompatClickListener != null) {
            onSwitchCompatClickListener.onSwitchDelayClickListener(this);
        }
    }

    /**
     * Moves are not passed on, so the thumb cannot be dragged to a new state: every touch ends as
     * a tap.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            return true;
        }
        return super.onTouchEvent(ev);
    }

    public interface OnSwitchCompatClickListener {
        void onSwitchDelayClickListener(BulbSwitchCompat v);
    }
}
