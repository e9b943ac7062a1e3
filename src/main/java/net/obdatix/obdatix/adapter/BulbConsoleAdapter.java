/*
 * RecyclerView adapter for four control tiles: power, colour, daylight and music. onClick flips
 * the power tile's label between off and on inside cNameRes and reports the tapped tile to
 * OnBulbConsoleClickListener. setSelectView moves the highlight using recordClickPos and
 * recordClickView. Picking the daylight tile turns on isClickSun, which stops the text colour
 * being reset to white until another tile is picked.
 */
package net.obdatix.obdatix.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.obdatix.obdatix.R;

public class BulbConsoleAdapter extends RecyclerView.Adapter<BulbConsoleAdapter.BulbConsoleViewHolder> implements View.OnClickListener {
    //                开关                          颜色                         日光                        音乐
    private int[] cNameRes = new int[]{R.string.off, R.string.color, R.string.sun, R.string.music};
    /**
     * Ordered like cNameRes, so position 2 gives the daylight label and icon; setDrawable, which
     * onBindViewHolder reads, is assigned only this array.
     */
    private int[] cDrawableRes = new int[]{R.drawable.ic_power_settings_new_white_36dp,
            R.drawable.ic_looks_white_36dp,
            R.drawable.ic_wb_sunny_white_36dp,
            R.drawable.ic_music_note_white_36dp};

    private int[] cDrawableNightRes = new int[]{R.drawable.ic_donut_small_black_36dp,
            R.drawable.ic_mic_black_36dp,
            R.drawable.ic_music_note_black_36dp,
            R.drawable.ic_camera_alt_black_36dp,
            R.drawable.ic_power_settings_new_black_36dp,
            R.drawable.ic_wb_sunny_black_36dp,
            R.drawable.ic_looks_black_36dp,
            R.drawable.ic_timelapse_black_36dp};

    private Context mContext;
    private LayoutInflater inflater;
    private OnBulbConsoleClickListener listener;
    private int[] setDrawable;
    private RecyclerView recyclerView;
    private View recordClickView;

    private int recordClickPos = 0;
    private boolean isClickSun =false;

    public interface OnBulbConsoleClickListener {
        /**
         * rsId is the tile's label resource after any toggle, so a receiver tells on from off by
         * comparing it with R.string.on and R.string.off.
         */
        void onBulbConsoleClickListener(int pos, int rsId);
    }

    public BulbConsoleAdapter(Context context) {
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
    public BulbConsoleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_bulb_console, parent, false);
        view.setOnClickListener(this);
        BulbConsoleViewHolder holder = new BulbConsoleViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(BulbConsoleViewHolder holder, int position) {
        // The tile at recordClickPos is selected and its view remembered, but selection is never
        // cleared on other rows; white text is applied only outside daylight mode.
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

    class BulbConsoleViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvBulbController;

        public BulbConsoleViewHolder(View itemView) {
            super(itemView);
            tvBulbController = itemView.findViewById(R.id.tv_bulb_controller);
        }
    }

    @Override
    public void onClick(View v) {
        // The layout position is used directly as a child index. Without a listener nothing
        // changes. Otherwise the power tile's label flips, e.g. off becomes R.string.on, while
        // colour, daylight and music are reported with their fixed labels.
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
            listener.onBulbConsoleClickListener(pos, cNameRes[pos]);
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
     * @param lastClickPos 保存最后一次点击的项的索引
     */
    public void setSelectView(int lastClickPos) {
        // recordClickPos is stored before the early return, and recordClickView must already be
        // set by a bind. Picking 2 deselects the old tile, enters daylight mode and rebinds so
        // tile 2 is selected, without calling the listener. Picking 3 next only leaves daylight
        // mode and rebinds, selecting 3, again silently. Picking 1 after that selects it directly
        // and reports it.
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
            listener.onBulbConsoleClickListener(lastClickPos, cNameRes[lastClickPos]);
        }
    }

    public void setOnBulbConsoleClickListener(OnBulbConsoleClickListener l) {
        this.listener = l;
    }
}
