/*
 * Turns touches on a RecyclerView into item tap and long-press callbacks that carry the adapter
 * position. Each intercepted event is fed to a GestureDetector. A tap is reported when the
 * detector returns true for the event under a child. A long press is reported from the detector's
 * onLongPress, which finds the child from the press coordinates. mListener is shared by both
 * paths, and either callback is skipped when it is null.
 */
package net.obdatix.obdatix.listener;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports a tap or a long press on a RecyclerView item, with the item's adapter position.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    private OnItemClickListener mListener;
    private GestureDetector mGestureDetector;

    public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, OnItemClickListener listener) {
        mListener = listener;
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes the detector return true on the up event of a single tap,
                // which is the signal onInterceptTouchEvent uses to report a click.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // The press point may lie outside any item, giving null. getChildAdapterPosition
                // can return RecyclerView.NO_POSITION (-1) for a child without a current adapter
                // position.
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null && mListener != null) {
                    mListener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // A tap is reported here; the touch is not consumed, so the item still gets it.
        View child = rv.findChildViewUnder(e.getX(), e.getY());
        if (child != null && mListener != null && mGestureDetector.onTouchEvent(e)) {
            mListener.onItemClick(child, rv.getChildAdapterPosition(child));
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
