/*
 * Lists timer entries, one row per TimersBean, showing the time as HH:MM, then either an every-day
 * label or a year/month/day date, and an on or off label. Each row's switch is forced on at bind,
 * and turning it off sends the row position and the timer's ts to the ClockListener. The list is
 * held by reference, so the caller's edits show after a notify.
 */
package net.obdatix.obdatix.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import java.util.List;

import net.obdatix.obdatix.R;
import net.obdatix.obdatix.bean.TimersBean;
import net.obdatix.obdatix.listener.ClockListener;

public class ClockAdapter extends RecyclerView.Adapter<ClockAdapter.ViewHolder> {
    private List<TimersBean> timersBeans;
    private ClockListener clockListener;

    public ClockAdapter(ClockListener clockListener, List<TimersBean> timersBeans) {
        this.clockListener = clockListener;
        this.timersBeans = timersBeans;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_clock, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // Set before the new listener is attached, so it can only reach a recycled holder's
        // earlier listener, and that listener acts only when a switch is turned off.
        holder.item_clock_switch.setChecked(true);
        holder.item_clock_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only turning the switch off is reported; turning it back on does nothing.
                if (!isChecked) {
                    if (clockListener != null) {
                        // position is the value captured when this row was bound.
                        clockListener.onClockOff(position, timersBeans.get(position).getTs());
                    }
                }
            }
        });
        // Example: hour 7 and min 5 give "07:05"; %02d pads to two digits but does not cut values
        // above 99.
        String time = String.format("%02d", timersBeans.get(position).getHour()) + ":" + String.format("%02d", timersBeans.get(position).getMin());
        holder.item_clock_time.setText(time);
        // repeat 1 means daily; any other value shows the one-off date, so year Y, mon 3 and day 9
        // give "Y/03/09".
        if (timersBeans.get(position).getRepeat() == 1) {
            holder.item_clock_day.setText(R.string.everyday);
        } else {
            String date = timersBeans.get(position).getYear() + "/" + String.format("%02d", timersBeans.get(position).getMon()) + "/" + String.format("%02d", timersBeans.get(position).getDay());
            holder.item_clock_day.setText(date);
        }
        // type 0 shows the off label and any other value shows on.
        if (timersBeans.get(position).getType() == 0) {
            holder.item_clock_stat.setText(R.string.off);
        } else {
            holder.item_clock_stat.setText(R.string.on);
        }
    }

    @Override
    public int getItemCount() {
        return timersBeans.size();
    }

    /**
     * Holds the switch and three text views found in item_clock.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        SwitchCompat item_clock_switch;
        AppCompatTextView item_clock_time;
        AppCompatTextView item_clock_day;
        AppCompatTextView item_clock_stat;

        public ViewHolder(View itemView) {
            super(itemView);
            item_clock_switch = itemView.findViewById(R.id.item_clock_switch);
            item_clock_time = itemView.findViewById(R.id.item_clock_time);
            item_clock_day = itemView.findViewById(R.id.item_clock_day);
            item_clock_stat = itemView.findViewById(R.id.item_clock_stat);
        }
    }
}
