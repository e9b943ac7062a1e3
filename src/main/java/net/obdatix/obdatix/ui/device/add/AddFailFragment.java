/*
 * Failure page of the bulb-adding flow: it lists two possible causes from string resources, lets
 * the user check one through ErrorExplainAdapter, and acts on a button press. Checking index 0
 * sends the user back to the first step through the activity's onWifiError callback; any other
 * checked index finishes the activity. The stored home Wi-Fi password is shown in place of a tip
 * while the look control is pressed, and the tip returns on release.
 */
package net.obdatix.obdatix.ui.device.add;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.obdatix.obdatix.R;
import net.obdatix.obdatix.adapter.ErrorExplainAdapter;
import net.obdatix.obdatix.mvp.base.BaseFragment;
import net.obdatix.obdatix.view.LookPasswordLayout;

public class AddFailFragment extends BaseFragment implements View.OnClickListener, LookPasswordLayout.OnClickLookListener, ErrorExplainAdapter.OnErrorCheckListener {

    private static final String HOME_WIFI_PASSWORD_KEY = "home_wifi_key";

    private RecyclerView rvErrorList;
    private Button btnFailed;
    private LookPasswordLayout llLookWifiPassword;
    private TextView tvWifiTip;

    private ErrorExplainAdapter errorExplainAdapter;

    private List<String> errorList;

    /**
     * Set from the adapter's check callback; the button does nothing until an item is checked.
     */
    private boolean mIsCheck = false;

    private String wifiPass;

    private OnFragmentFailInteraction failInteraction;

    /**
     * The password travels in the arguments Bundle under HOME_WIFI_PASSWORD_KEY and is read back
     * in initData.
     */
    public static AddFailFragment newInstance(String password) {
        Bundle args = new Bundle();
        args.putString(HOME_WIFI_PASSWORD_KEY,password);

        AddFailFragment fragment = new AddFailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View getCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_fail, container, false);
    }

    @Override
    public void initHolder(View view) {
        super.initHolder(view);
        rvErrorList = view.findViewById(R.id.rv_error_list);
        rvErrorList.setLayoutManager(new LinearLayoutManager(mActivity));
        btnFailed = view.findViewById(R.id.btn_failed);
        llLookWifiPassword = view.findViewById(R.id.ll_click_look_wifi);
        tvWifiTip = view.findViewById(R.id.tv_wifi_tip);
    }

    @Override
    public void bindListener(View view) {
        btnFailed.setOnClickListener(this);
        llLookWifiPassword.setOnClickLookListener(this);
    }

    @Override
    public void initData() {
        errorList = new ArrayList<>();
        // Without arguments, wifiPass stays null and the look control shows no password.
        if (getArguments()!=null){
            wifiPass = getArguments().getString(HOME_WIFI_PASSWORD_KEY);
        }
        String wifiError = getString(R.string.add_bulb_fail_wifi_error);
        String udpError = getString(R.string.add_bulb_fail_udp_error);
        // The order matters: index 0 is the Wi-Fi cause, which onClick maps to onWifiError, and
        // index 1 is the UDP cause.
        errorList.add(wifiError);
        errorList.add(udpError);

        errorExplainAdapter = new ErrorExplainAdapter(mActivity);
        errorExplainAdapter.setOnErrorCheckListener(this);
        errorExplainAdapter.setData(errorList);
        rvErrorList.setAdapter(errorExplainAdapter);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_failed){
            // With no checked item the press is ignored.
            if (mIsCheck){
                int checkPosition = errorExplainAdapter.getCheckPosition();
                // Position 0 returns to the first step through failInteraction, which must have
                // been set with setOnFragmentFailInteraction; any other position, e.g. 1, finishes
                // the activity.
                if (checkPosition == 0){
                    failInteraction.onWifiError();
                } else {
                    mActivity.finish();
                }
            }
        }
    }

    /**
     * Replaces the tip text with the stored password; onUpLookListener puts the hint text back.
     */
    @Override
    public void onDownLookListener() {
        //显示wifi密码
        tvWifiTip.setText(wifiPass);
    }

    @Override
    public void onUpLookListener() {
        tvWifiTip.setText(getString(R.string.add_bulb_click_look_wifi_password));
    }

    @Override
    public void onErrorCheckListener(boolean isChecked) {
        // The button background switches between the active and gray drawables to show whether it
        // will act.
        if (isChecked){
            mIsCheck = true;
            btnFailed.setBackgroundResource(R.drawable.shape_button_step);
        } else {
            mIsCheck = false;
            btnFailed.setBackgroundResource(R.drawable.shape_button_step_gray);
        }
    }

    public void setOnFragmentFailInteraction(OnFragmentFailInteraction failInteraction) {
        this.failInteraction = failInteraction;
    }

    /**
     * Implemented by AddBulbActivity, which returns to the first step with a Wi-Fi error message.
     */
    public interface OnFragmentFailInteraction {
        void onWifiError();
    }
}
