/*
 * Collects the password for the home Wi-Fi network whose SSID arrives as an argument and can later
 * be replaced through setWifiName. A TextWatcher enables the next-step button, by tracking a flag
 * and swapping its background, once the password has at least 8 characters. A click on it checks
 * the Wi-Fi connection again and hands the password to the host callback. initData warns when no
 * Wi-Fi is connected and when the network looks like 5 GHz, detected by frequency on API 21 and
 * above and by the SSID suffix below that. Other controls open the system Wi-Fi settings or the
 * guide screen.
 */
package net.obdatix.obdatix.ui.device.add;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import net.obdatix.obdatix.R;
import net.obdatix.obdatix.mvp.base.BaseFragment;
import net.obdatix.obdatix.ui.guide.GuideActivity;
import net.obdatix.obdatix.util.DialogManager;
import net.obdatix.obdatix.util.KeybordUtils;
import net.obdatix.obdatix.util.LogUtil;
import net.obdatix.obdatix.util.NetWorkUtils;
import net.obdatix.obdatix.util.WifiAdmin;

public class SetWifiFragment extends BaseFragment implements TextWatcher, View.OnClickListener {


    private EditText edtWifiPassword;
    private Button btnWifiNextStep;
    private TextView tvWifiName, tvChangeWifi;
    private String currentHomeWifiSSID;
    private static final String ARG_HOME_WIFI_SSID = "phone_wifi_ssid";
    /**
     * Mirrors the button's look, so the background is only swapped when the length crosses the
     * threshold, not on every keystroke.
     */
    private boolean isWifiPasswordOk = false;
    private WifiAdmin admin;
    private TextView tvGuide;


    public static SetWifiFragment newInstance(String wifi_ssid) {
        SetWifiFragment fragment = new SetWifiFragment();
        Bundle args = new Bundle();
        args.putString(ARG_HOME_WIFI_SSID, wifi_ssid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            currentHomeWifiSSID = getArguments().getString(ARG_HOME_WIFI_SSID);
            LogUtil.i("----HomeWifiInfo----", currentHomeWifiSSID);
        }
    }

    @Override
    public View getCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_set_wifi, container, false);
    }

    @Override
    public void initHolder(View view) {
        super.initHolder(view);
        edtWifiPassword = (EditText) view.findViewById(R.id.edt_wifi_password);
        tvWifiName = (TextView) view.findViewById(R.id.tv_wifi_name);
        btnWifiNextStep = (Button) view.findViewById(R.id.btn_wifi_next_step);
        tvChangeWifi = (TextView) view.findViewById(R.id.tv_change_wifi);
        tvGuide = (TextView) view.findViewById(R.id.tv_unapp_setwifi);
        // Built here because initData's frequency check needs it, and initData runs only after the
        // view holder is set up.
        admin = new WifiAdmin(mActivity);
    }

    @Override
    public void bindListener(View view) {
        edtWifiPassword.addTextChangedListener(this);
        tvChangeWifi.setOnClickListener(this);
        btnWifiNextStep.setOnClickListener(this);
        tvGuide.setOnClickListener(this);

    }

    /**
     * Set by the host and cleared in onDetach; the next-step click calls it without a null check.
     */
    private OnFragmentSetWifiCallBack mWifiCallBack;

    public void setOnFragmentSetWifiCallBack(OnFragmentSetWifiCallBack callBack) {
        this.mWifiCallBack = callBack;
    }

    @Override
    public void initData() {
        tvWifiName.setText(currentHomeWifiSSID);
        if (!NetWorkUtils.isWifiConnected(mActivity)) {
            alertUserSetWifi();
        }
        // Warn when the home Wi-Fi is a 5GHz network
        if (Build.VERSION.SDK_INT >= 21) {
            if (admin.is5GHzWifi(admin.getFrequency())) {
                showWifiError();
            }
        } else {
            if (currentHomeWifiSSID.contains("_5G") || currentHomeWifiSSID.contains("_5g")) {
                showWifiError();
            }
        }
    }

    /**
     * Please setup a wifi connection',
     */
    private void alertUserSetWifi() {
        DialogManager.showAlertSetWifiDialog(mActivity, new DialogManager.IDialogAlertClickListener() {
            @Override
            public void onPositiveClickListener() {
                // Opens system Wi-Fi settings so the user can connect; the fragment itself does
                // not re-check when they come back.
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });
    }


    /**
     * Touches tvWifiName, so it must only be called after initHolder has bound the views.
     */
    public void setWifiName(String wifiSSID) {
        this.currentHomeWifiSSID = wifiSSID;
        tvWifiName.setText(currentHomeWifiSSID);
        LogUtil.i("----HomeWifiNewSSID----", currentHomeWifiSSID);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Length above 7 means at least 8 characters: typing the 8th character enables the button,
        // and deleting back to 7 grays it again.
        if (s.length() > 7) {
            if (!isWifiPasswordOk) {
                btnWifiNextStep.setBackgroundResource(R.drawable.shape_button_step);
                isWifiPasswordOk = true;
            }
        } else {
            if (isWifiPasswordOk) {
                btnWifiNextStep.setBackgroundResource(R.drawable.shape_button_step_gray);
                isWifiPasswordOk = false;
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_change_wifi: //换wifi
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                break;
            case R.id.btn_wifi_next_step://点击事件
                // Ignores taps while the password is shorter than 8 characters.
                if (!isWifiPasswordOk) return;
                // Checks the connection again at click time, since it may have dropped after
                // initData ran.
                if (!NetWorkUtils.isWifiConnected(mActivity)) {
                    alertUserSetWifi();
                } else {
                    // Sends the password text exactly as typed, without trimming.
                    mWifiCallBack.onSetWifiNextStep(edtWifiPassword.getText().toString());
                }
                break;
            case R.id.tv_unapp_setwifi:
                // The guide screen receives the link's own label text.
                GuideActivity.start(mActivity, tvGuide.getText().toString());
                break;
        }
    }

    private void showWifiError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle("DoHome");
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setMessage(R.string.show_wifi_error);
        builder.setPositiveButton(R.string.open_wifi_set, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling the 5 GHz warning ends the whole host activity rather than just the
                // dialog.
                mActivity.finish();
                dialog.dismiss();
            }
        });
        // Not cancelable, so the user must choose either to open settings or to leave.
        builder.setCancelable(false);
        builder.show();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hides the soft keyboard opened for the password field so that it does not stay up after
        // the view is gone.
        if (KeybordUtils.isSoftInputShow(mActivity)) {
            KeybordUtils.hintKeyboard(mActivity);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference on detach so the fragment holds no reference to the host
        // activity.
        mWifiCallBack = null;
    }

    public interface OnFragmentSetWifiCallBack {
        void onSetWifiNextStep(String wifiPassword);
    }
}
