/*
 * RecyclerView adapter for two control tiles, power and daylight, each a TextView with a label and
 * an icon above it. onClick changes cNameRes in place, so the power tile's on or off label
 * survives rebinding. recordClickPos and recordClickView track the selected tile, and isClickSun
 * tracks whether daylight is chosen. setSelectView moves the selection and rebinds through
 * handleClickSun or handleLastClickSun when daylight is entered or left.
 */
package net.obdatix.obdatix.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.obdatix.obdatix.R;

public class BulbActivityAdapter extends RecyclerView.Adapter<BulbActivityAdapter.BulbActivityViewHolder> implements View.OnClickListener {
    //                开关                          日光
    private int[] cNameRes = new int[]{R.string.off, R.string.sun};
    /**
     * Ordered like cNameRes; onBindViewHolder reads icons through setDrawable, and both places
     * that assign setDrawable use this array.
     */
    private int[] cDrawableRes = new int[]{ R.drawable.ic_power_settings_new_white_36dp,
            R.drawable.ic_wb_sunny_white_36dp};

    private Context mContext;
    private LayoutInflater inflater;
    private BulbActivityAdapter.OnBulbActivityClickListener listener;
    private int[] setDrawable;
    private RecyclerView recyclerView;
    private View recordClickView;

    private int recordClickPos = 0;
    private boolean isClickSun =false;

    public interface OnBulbActivityClickListener {
        /**
         * rsId is the tile's label after any toggle, so a receiver tells on from off by comparing
         * it with R.string.on and R.string.off.
         */
        void onBulbActivityClickListener(int pos, int rsId);
    }

    public BulbActivityAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.mContext = context;
        this.setDrawable = cDrawableRes;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public BulbActivityAdapter.BulbActivityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_bulb_console_white, parent, false);
        view.setOnClickListener(this);
        BulbActivityAdapter.BulbActivityViewHolder holder = new BulbActivityAdapter.BulbActivityViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull BulbActivityAdapter.BulbActivityViewHolder holder, int position) {
        // Binding selects the tile at recordClickPos and remembers its view, but never clears
        // selection on other tiles; while isClickSun is true the text colour is left as it was.
        if (recordClickPos == position) {
            holder.tvBulbController.setSelected(true);
            recordClickView = holder.tvBulbController;
        }
        if (!isClickSun) {
            holder.tvBulbController.setTextColor(Color.WHITE);
        }
        holder.tvBulbController.setText(cNameRes[position]);
        Drawable drawable = ContextCompat.getDrawable(mContext, setDrawable[position]);
        holder.tvBulbController.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
    }

    @Override
    public int getItemCount() {
        return cNameRes.length;
    }

    class BulbActivityViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvBulbController;

        public BulbActivityViewHolder(View itemView) {
            super(itemView);
            tvBulbController = itemView.findViewById(R.id.tv_bulb_controller2);
        }
    }

    @Override
    public void onClick(View v) {
        // The layout position is used as the child index. Nothing changes without a listener.
        // Otherwise a power tile showing off stores and shows R.string.on, and the daylight tile
        // is reported with its fixed label.
        int pos = recyclerView.getChildLayoutPosition(v);
        TextView view = (TextView) recyclerView.getChildAt(pos);
        if (listener != null) {
            if (cNameRes[pos] == R.string.off) {
                cNameRes[pos] = R.string.on;
                view.setText(R.string.on);
            } else if (cNameRes[pos] == R.string.on) {
                cNameRes[pos] = R.string.off;
                view.setText(R.string.off);
            }
            listener.onBulbActivityClickListener(pos, cNameRes[pos]);
        }
    }

    /**
     * 处理点击日光的情况
     */
    public void handleClickSun() {
        isClickSun = true;
        notifyDataSetChanged();
    }

    /**
     * 恢复点击日光之前的状态
     */
    public void handleLastClickSun() {
        setDrawable = cDrawableRes;

        isClickSun = false;
        notifyDataSetChanged();
    }

    /**
     * Needs the RecyclerView attached and recordClickView already set by a bind. Selecting 1
     * deselects the old tile and enters daylight mode, and the rebind selects tile 1 without
     * telling the listener. Selecting 0 next only leaves daylight mode, and the rebind selects 0,
     * again silently.
     */
    public void setSelectView(int lastClickPos) {
        recordClickPos = lastClickPos;
        View view = recyclerView.getChildAt(recordClickPos);
        if (recordClickView == view) {
            return;
        }
        recordClickView.setSelected(false);
        if (cNameRes[lastClickPos] == R.string.sun) {
            handleClickSun();
            isClickSun = true;
            return;
        }
        if (isClickSun) {
            handleLastClickSun();
            return;
        }
        view.setSelected(true);
        recordClickView = view;
        if (listener != null) {
            listener.onBulbActivityClickListener(lastClickPos, cNameRes[lastClickPos]);
        }
    }

    public void setOnBulbActivityClickListener(BulbActivityAdapter.OnBulbActivityClickListener l) {
        this.listener = l;
    }
}
