/*
 * Lists MyBulb devices, showing for each one a remote icon, a local icon, the device name and a
 * "version: " label. A click on a row hands that row's bulb to the ManagerListener. The list comes
 * from the constructor and is held by reference, so the caller's edits show after a notify.
 */
package net.obdatix.obdatix.adapter;

import android.annotation.SuppressLint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.obdatix.obdatix.R;
import net.obdatix.obdatix.listener.ManagerListener;
import net.obdatix.obdatix.model.MyBulb;
import net.obdatix.obdatix.util.StringUtil;

public class ManagerAdapter extends RecyclerView.Adapter<ManagerAdapter.ViewHolder> {

    private ManagerListener managerListener;
    private List<MyBulb> hiBulbs;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_manager, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final MyBulb bulb = hiBulbs.get(position);
        // Only remote_control equal to 1 shows the on icon; any other value shows off.
        if (bulb.getRemote_control()==1){
            holder.remote.setImageResource(R.drawable.remote_on);
        }else {
            holder.remote.setImageResource(R.drawable.remote_off);
        }
        if (bulb.getLan()){
            holder.local.setImageResource(R.drawable.local_on);
        }else {
            holder.local.setImageResource(R.drawable.local_off);
        }
        holder.devicename.setText(bulb.getDevice_name());

        String bulbVersion = bulb.getVersion();
        // When StringUtil.isEmpty reports the version as empty, the row shows 0 in its place.
        if (StringUtil.isEmpty(bulbVersion)) {
            holder.deviceversion.setText("version: 0");
        } else {
            holder.deviceversion.setText("version: " + bulbVersion);
        }

        // The click handler captures the bulb object, not the position, so it reports the bulb
        // that was bound even if rows shift before a rebind.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, clicks are ignored.
                if (managerListener != null) {
                    if (bulb != null) {
                        managerListener.onManagerDeviceClick(bulb);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return hiBulbs.size();
    }

    public ManagerAdapter(List<MyBulb> hiBulbs, ManagerListener managerListener) {
        this.managerListener = managerListener;
        this.hiBulbs = hiBulbs;
    }

    /**
     * Keeps the row root for the click handler and the four views from layout_item_manager.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private View mView;
        private ImageView remote;
        private ImageView local;
        private TextView devicename;
        private TextView deviceversion;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            remote = (ImageView) view.findViewById(R.id.img_remote);
            local = (ImageView) view.findViewById(R.id.img_local);
            devicename = (TextView) view.findViewById(R.id.device_name);
            deviceversion = (TextView) view.findViewById(R.id.device_version);
        }

        @Override
        public String toString() {
            return super.toString();
        }
    }
}
