/*
 * Shows a list of strings with one checkbox per row, using layout_error_item, and allows at most
 * one row to be checked. The selection lives in mCheckStates and checkedPosition, and each bind
 * rebuilds the checkbox from them instead of trusting the recycled view. A check change reports to
 * the OnErrorCheckListener whether any row is checked and redraws the list outside binding, so the
 * earlier tick clears. setData replaces the rows and clears the selection.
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

public class ErrorExplainAdapter extends RecyclerView.Adapter<ErrorExplainAdapter.BulbWifiViewHolder> {

    private List<String> errorList;
    private LayoutInflater inflater;

    /**
     * At most one key is stored, the checked position, because each tick clears the array first.
     */
    private SparseBooleanArray mCheckStates;//保存CheckBox选中状态
    /**
     * -1 means no row is checked; getCheckPosition returns it.
     */
    private int checkedPosition = -1;  //保存当前勾选条目的位置
    /**
     * notifyDataSetChanged is not allowed during layout, so this flag lets the listener skip it
     * when setChecked runs inside a bind.
     */
    private boolean isBind; //绑定期间为true，防止在onBindViewHolder中调用setChecked时刷新列表

    public ErrorExplainAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        errorList = new ArrayList<>();
        mCheckStates = new SparseBooleanArray(); //初始化
    }

    /**
     * Rows are added to the adapter's own list, and the selection is cleared so an old position
     * does not tick a new string.
     */
    public void setData(List<String> list) {
        errorList.clear();
        errorList.addAll(list);
        mCheckStates.clear();
        checkedPosition = -1;
        notifyDataSetChanged();
    }

    //获取选中位置
    public int getCheckPosition() {
        return checkedPosition;
    }

    @NonNull
    @Override
    public BulbWifiViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.layout_error_item, parent, false);
        return new BulbWifiViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BulbWifiViewHolder holder, int position) {
        holder.errorName.setText(errorList.get(position));
        // The tag carries the row position to the listener when the change fires.
        holder.checkBox.setTag(position); //给checkBox增加一个位置标识
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int tag = (int) buttonView.getTag();
                if (isChecked) {
                    //单选：只保存当前选择的位置
                    mCheckStates.clear();
                    // Example: with row 0 checked, ticking row 4 clears key 0, puts 4 and sets
                    // checkedPosition to 4; the redraw binds row 0 unticked.
                    mCheckStates.put(tag, true);
                    checkedPosition = tag; //记录当前位置
                } else {
                    // Unticking removes this row only; the size check below then turns an empty
                    // selection into -1.
                    mCheckStates.delete(tag);
                }
                if (mCheckStates.size() == 0) {
                    checkedPosition = -1;
                    // The listener has no null check, so setOnErrorCheckListener must be called
                    // before rows can be toggled.
                    bulbWifiCheckListener.onErrorCheckListener(false);
                } else {
                    bulbWifiCheckListener.onErrorCheckListener(true);
                }
                // Not redrawn while binding, when setChecked below fires this listener for the
                // restored state.
                if (!isBind) {
                    notifyDataSetChanged();
                }
            }
        });

        // The listener is already attached, so setChecked triggers this row's listener; isBind
        // keeps that from redrawing.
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
        return errorList.size();
    }

    /**
     * The message text goes into the view with id ap_name.
     */
    class BulbWifiViewHolder extends RecyclerView.ViewHolder {
        AppCompatCheckBox checkBox;
        TextView errorName;

        public BulbWifiViewHolder(View itemView) {
            super(itemView);

            checkBox = itemView.findViewById(R.id.checkbox);
            errorName = itemView.findViewById(R.id.ap_name);
        }
    }

    private ErrorExplainAdapter.OnErrorCheckListener bulbWifiCheckListener;

    /**
     * Receives true when a row stays checked after a change and false when none is.
     */
    public interface OnErrorCheckListener {
        void onErrorCheckListener(boolean isChecked);
    }

    public void setOnErrorCheckListener(ErrorExplainAdapter.OnErrorCheckListener bulbWifiCheckListener) {
        this.bulbWifiCheckListener = bulbWifiCheckListener;
    }
}
