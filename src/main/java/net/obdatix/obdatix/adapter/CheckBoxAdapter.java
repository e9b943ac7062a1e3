/*
 * Shows a caller-supplied list of strings with one checkbox per row and keeps at most one row
 * checked, recording it in a map keyed by position and in checkedPosition. Each bind restores the
 * checkbox from the map. Each check change redraws the list when not binding, then tells the
 * ScanListListener given to the constructor whether a row is selected. The list is held by
 * reference, so the caller's changes show once the adapter is notified.
 */
package net.obdatix.obdatix.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.obdatix.obdatix.R;
import net.obdatix.obdatix.listener.ScanListListener;

public class CheckBoxAdapter extends RecyclerView.Adapter<CheckBoxAdapter.ViewHolder> {
    /**
     * Holds at most one entry, the checked position, since every tick clears the map first.
     */
    private Map<Integer, Boolean> map = new HashMap<>();
    /**
     * -1 means nothing is checked.
     */
    private int checkedPosition = -1;
    private Context mContext;
    private List<String> mList;
    /**
     * True only while onBindViewHolder sets the checkbox, so the listener skips its redraw during
     * layout.
     */
    private boolean onBind;

    public CheckBoxAdapter(Context context, List<String> list, ScanListListener listener) {
        this.mContext = context;
        this.mList = list;
        this.scanListListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_scan_item, parent, false);
        return new ViewHolder(view);
    }

    //获取选中位置
    public int getCheckedPosition() {
        return checkedPosition;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.mTextView.setText(mList.get(position));
        // The listener captures the position from bind time, so after an insert or removal it
        // matches the list again only once the row is rebound.
        holder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.d("obdatix", isChecked+":b:"+checkedPosition+":b:"+position);
                if (isChecked) {
                    //单选：只保存当前选择的位置
                    map.clear();
                    // Example: with row 1 checked, ticking row 3 empties the map, stores 3 and
                    // sets checkedPosition to 3; the redraw then binds row 1 unticked.
                    map.put(position, true);
                    checkedPosition = position; //记录当前位置
                } else {
                    // checkedPosition resets only when the map ends up empty, so unticking a row
                    // that is not recorded keeps the current selection.
                    map.remove(position);
                    if (map.size() == 0) {
                        checkedPosition = -1;
                    }
                }
                // The redraw happens before the listener is told about the change.
                if (!onBind) {
                    notifyDataSetChanged();
                }
                if (map == null || map.size() == 0) {
                    Log.d("obdatix","f");
                    // The listener from the constructor is called without a null check, so it must
                    // not be null.
                    scanListListener.onScanListItemSelect(false);
                } else {
                    Log.d("obdatix","t");
                    scanListListener.onScanListItemSelect(true);
                }
                Log.d("obdatix", isChecked+":a:"+checkedPosition+":a:"+position);
            }
        });

        // The listener is attached before setChecked, so the call below runs this row's listener;
        // onBind stops it from redrawing mid-bind.
        onBind = true;
        if (map != null && map.containsKey(position)) {
            holder.mCheckBox.setChecked(true);
        } else {
            holder.mCheckBox.setChecked(false);

        }
        onBind = false;

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        AppCompatCheckBox mCheckBox;
        TextView mTextView;

        public ViewHolder(View itemView) {
            super(itemView);

            mCheckBox = itemView.findViewById(R.id.checkbox);
            mTextView = itemView.findViewById(R.id.ap_name);
        }
    }

    private ScanListListener scanListListener;
}
