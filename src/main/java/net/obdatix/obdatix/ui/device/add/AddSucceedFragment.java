/*
 * Success page of the bulb-adding flow: it builds a message from three string resources and the
 * part of the shared DeviceInfo map's "deviceId" entry before the first underscore. Its button
 * finishes the activity.
 */
package net.obdatix.obdatix.ui.device.add;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import net.obdatix.obdatix.R;
import net.obdatix.obdatix.mvp.base.BaseFragment;
import net.obdatix.obdatix.ui.deviceInfo.DeviceInfo;

public class AddSucceedFragment extends BaseFragment implements View.OnClickListener {

    private Button btnSuccess;
    private TextView device_info;
    private ConnectBulbFragment connectBulbFragment;

    @Override
    public View getCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_bulb_succeed, container, false);
    }

    @Override
    public void initHolder(View view) {
        super.initHolder(view);
        btnSuccess = view.findViewById(R.id.btn_success);
        device_info = view.findViewById(R.id.device_infoShow);
        // Without a "deviceId" entry the layout's own text stays; with one, e.g. "ABC_123", the
        // text uses ABC, and an id with no underscore gives index -1, which makes substring throw.
        if(DeviceInfo.deviceInfo.get("deviceId") != null){
           String deviceInfo = DeviceInfo.deviceInfo.get("deviceId");
           int index =   DeviceInfo.deviceInfo.get("deviceId").indexOf("_");
            device_info.setText(getString(R.string.success1)+ getString(R.string.success2)+ deviceInfo.substring(0,index) + getString(R.string.success3));
        }


    }

    @Override
    public void bindListener(View view) {
        btnSuccess.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_success){
            // Finishing the host activity ends the whole flow.
            mActivity.finish();
        }
    }

    @Override
    public void initData() {

    }
}
