/*
 * Shows a list of strings in a RecyclerView, one row per string with a checkbox, and lets at most
 * one row be checked at a time. The checked row is kept in mCheckStates and checkedPosition rather
 * than in the recycled checkbox views, and onBindViewHolder restores each checkbox from that
 * state. Each check change tells the registered OnBulbWifiCheckListener whether any row is now
 * checked, then redraws the list so the previously checked row unticks. setData and clearData
 * reset the selection before swapping the rows.
 */
package net.obdatix.obdatix.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.obdatix.obdatix.R;

public class BulbWifiAdapter extends RecyclerView.Adapter<BulbWifiAdapter.BulbWifiViewHolder> {

    private List<String> bulbWifiList;
    private LayoutInflater inflater;

    /**
     * Holds at most one key, the checked position, because every tick clears it before putting the
     * new one.
     */
    private SparseBooleanArray mCheckStates;//保存CheckBox选中状态
    /**
     * -1 means nothing is checked; getCheckPosition returns this value.
     */
    private int checkedPosition = -1;  //保存当前勾选条目的位置
    /**
     * RecyclerView does not allow notifyDataSetChanged while it is laying out rows, so the flag
     * stops the listener from redrawing when setChecked fires it during a bind.
     */
    private boolean isBind; //绑定期间为true，防止在onBindViewHolder中调用setChecked时刷新列表

    public BulbWifiAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        bulbWifiList = new ArrayList<>();
        mCheckStates = new SparseBooleanArray(); //初始化
    }

    /**
     * The selection is reset before the rows change, since an old position would otherwise tick a
     * different string in the new list. The rows are added to the adapter's own list, so later
     * changes to the argument list do not show here.
     */
    public void setData(List<String> list) {
        checkedPosition = -1;
        mCheckStates.clear();
        bulbWifiList.clear();
        bulbWifiList.addAll(list);
        notifyDataSetChanged();
    }

    //获取选中位置
    public int getCheckPosition() {
        return checkedPosition;
    }

    @NonNull
    @Override
    public BulbWifiViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.layout_scan_item, parent, false);
        return new BulbWifiViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BulbWifiViewHolder holder, int position) {
        holder.bulbWifiName.setText(bulbWifiList.get(position));
        // The tag lets the listener read the row position when the change fires, rather than
        // relying on a value captured at bind time.
        holder.checkBox.setTag(position); //给checkBox增加一个位置标识
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int tag = (int) buttonView.getTag();
                // Example: with row 2 checked, ticking row 5 clears key 2, puts 5 and sets
                // checkedPosition to 5; the redraw below then binds row 2 unticked.
                if (isChecked) {
                    //单选：只保存当前选择的位置
                    mCheckStates.clear();
                    mCheckStates.put(tag, true);
                    checkedPosition = tag; //记录当前位置
                } else {
                    // Unticking removes only this row; checkedPosition keeps its old value until
                    // the size check below sets it to -1.
                    mCheckStates.delete(tag);
                }
                if (mCheckStates.size() == 0) {
                    checkedPosition = -1;
                    // The listener is called without a null check, so setOnBulbWifiCheckListener
                    // must be called before a user can toggle a row.
                    bulbWifiCheckListener.onBulbWifiCheckListener(false);
                } else {
                    bulbWifiCheckListener.onBulbWifiCheckListener(true);
                }
                // Skipped while binding, when setChecked below fires this listener for the
                // restored state.
                if (!isBind) {
                    notifyDataSetChanged();
                }
            }
        });

        // The new listener is attached before setChecked, so the call below fires this row's
        // listener on a recycled checkbox; isBind keeps that call from redrawing.
        isBind = true;
        if (mCheckStates.get(position, false)) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        isBind = false;
    }

    @Override
    public int getItemCount() {
        return bulbWifiList.size();
    }

    /**
     * Does the same reset as setData with an empty list: no rows, no selection, then a redraw.
     */
    public void clearData() {
        if (bulbWifiList != null) {
            checkedPosition = -1;
            mCheckStates.clear();
            bulbWifiList.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Looks up the checkbox and name view in layout_scan_item once, so each bind reuses them.
     */
    class BulbWifiViewHolder extends RecyclerView.ViewHolder {
        AppCompatCheckBox checkBox;
        TextView bulbWifiName;

        public BulbWifiViewHolder(View itemView) {
            super(itemView);

            checkBox = itemView.findViewById(R.id.checkbox);
            bulbWifiName = itemView.findViewById(R.id.ap_name);
        }
    }

    private OnBulbWifiCheckListener bulbWifiCheckListener;

    /**
     * Receives true after a change that leaves a row checked, and false when none is.
     */
    public interface OnBulbWifiCheckListener {
        void onBulbWifiCheckListener(boolean isChecked);
    }

    public void setOnBulbWifiCheckListener(OnBulbWifiCheckListener bulbWifiCheckListener) {
        this.bulbWifiCheckListener = bulbWifiCheckListener;
    }
}
