/*
 * Runs the Wi-Fi switching step of adding a device: it shows two tips and a button that opens the
 * system Wi-Fi settings and starts DoHomeWifiService. initData starts a background thread that
 * polls the connected SSID every 700 ms until waitingForWifi turns false. If the SSID contains the
 * device prefix while the fragment is started, it posts the unquoted device SSID, with the home
 * SSID and password taken from the arguments, to the host callback. An empty SSID instead raises a
 * blocking error dialog that finishes the activity. The callback must be set before the match
 * happens, or the loop keeps polling.
 */
package net.obdatix.obdatix.ui.device.add;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import net.obdatix.obdatix.R;
import net.obdatix.obdatix.mvp.base.BaseFragment;
import net.obdatix.obdatix.service.DoHomeWifiService;
import net.obdatix.obdatix.util.LogUtil;

public class SelectWifiFragment extends BaseFragment implements View.OnClickListener {

    //主wifi的ssid，密码
    private static final String HOME_WIFI_SSID = "phone_wifi_ssid";
    private static final String HOME_WIFI_PASSWORD = "12345678";
    private Button setWifi;
    private String currentHomeWifiSSID, wifiPassword;
    /**
     * Volatile because the UI thread writes it (the posted runnables and onDestroy) while the
     * polling thread reads it as its loop condition.
     */
    private volatile boolean waitingForWifi = true;
    private TextView bulb_wifi_tip, select_tip;//提示文字
    /**
     * True from onStart until onStop, so a matching SSID triggers the callback only while the
     * fragment is started.
     */
    private boolean onstop=true;//判断fragment 是否在stop状态，避免在该fragment不可见时，进行wifi相关操作

    public static SelectWifiFragment newInstance(String wifi_ssid, String wifi_password) {
        SelectWifiFragment fragment = new SelectWifiFragment();
        Bundle args = new Bundle();
        args.putString(HOME_WIFI_SSID, wifi_ssid);
        args.putString(HOME_WIFI_PASSWORD, wifi_password);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View getCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_connect_bulb_wifi, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both fields stay null and are passed on as null to StartConnect.
        if (getArguments() != null) {
            currentHomeWifiSSID = getArguments().getString(HOME_WIFI_SSID);
            wifiPassword = getArguments().getString(HOME_WIFI_PASSWORD);
        }
    }


    @Override
    public void bindListener(View view) {
        setWifi.setOnClickListener(this);

    }


    @Override
    public void initHolder(View view) {
        super.initHolder(view);
        setWifi = (Button) view.findViewById(R.id.btn_open_wifi_set);
        bulb_wifi_tip = (TextView) view.findViewById(R.id.bulb_wifi_tip);
        select_tip = (TextView) view.findViewById(R.id.select_tip);
        // Reads the tip strings through getActivity(), so this needs the fragment to be attached,
        // which holds while its view is being built.
        String connect_tip = getActivity().getResources().getString(R.string.bulb_connect_tip);
        String select_wifi = getActivity().getResources().getString(R.string.bulb_select_tip);
        bulb_wifi_tip.setText(connect_tip);
        select_tip.setText(select_wifi);
    }

    @Override
    public void initData() {
        //设置wifi更改监听
        setWifiChangeListener();
    }

    @Override
    public void onClick(View v) {
        //点击设置与后台开启检测wifi变化的服务
        Intent intent = new Intent(getActivity(), DoHomeWifiService.class);
        switch (v.getId()) {
            case R.id.btn_open_wifi_set:
                // Opens Wi-Fi settings for the user first, then starts the service that watches
                // for Wi-Fi changes in the background.
                getActivity().startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                getActivity().startService(intent);
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-arms the match branch when the fragment becomes visible again, for example on return
        // from the settings screen.
        onstop = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        onstop = false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The loop sees this at its next check, after finishing the current sleep of up to 700 ms.
        waitingForWifi = false;
    }

    private void setWifiChangeListener() {
        //设置线程循环监测wifi配置
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (waitingForWifi) {
                    LogUtil.i("----WifiInfo----", getConnectWifiSsid());
                    // Each getConnectWifiSsid call queries WifiManager again, so the value logged,
                    // tested and later stripped may differ if the network changes between calls.
                    if (getConnectWifiSsid().contains("DoHome_") && onstop) {
                        // Once the fragment is detached, getActivity() is null, and returning ends
                        // the thread for good.
                        if (getActivity() == null) {
                            return;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //wifi配置信息修改之后，进入到连接灯界面，并停止监测。
                                if (selectWifiCallBack != null) {
                                    // Drops the first and last characters, the double quotes that
                                    // WifiInfo.getSSID wraps around a UTF-8 name; a 12-character
                                    // quoted value yields substring(1, 11), its 10 inner
                                    // characters.
                                    String device_ssid = getConnectWifiSsid().substring(1, getConnectWifiSsid().length() - 1);
                                    selectWifiCallBack.StartConnect(device_ssid, currentHomeWifiSSID, wifiPassword);
                                    waitingForWifi = false;
                                }
                            }
                        });
                    } else if (getConnectWifiSsid().equals("")) {//wifi未连接的情况：获取不到wifiinfo，则报错
                        if (getActivity() == null) {
                            return;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showError();
                                waitingForWifi = false;
                            }
                        });
                    }
                    try {
                        Thread.sleep(700);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * 获取连接的wifi信息
     *
     * @return
     */
    public String getConnectWifiSsid() {
        // Called from both the polling thread and UI runnables; it starts from "" so it never
        // returns null, even without a service or connection info.
        WifiManager wifiManager = (WifiManager) mActivity.getSystemService(Context.WIFI_SERVICE);
        String wifiId = "";
        if (wifiManager != null) {
            WifiInfo info = wifiManager.getConnectionInfo();
            if (info != null) {
                wifiId = info.getSSID();
            }
        }
        return wifiId;
    }

    /**
     * Set by the host through setOnSelectWifiFragmentCallBack; it stays null until then.
     */
    private OnSelectWifiFragmentCallBack selectWifiCallBack;

    //若未能获取到带有DoHome_的wifiInfo，则提示错误，并退出，重试
    private void showError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle("DoHome");
        builder.setMessage(mActivity.getResources().getString(R.string.unget_wifi_info));
        builder.setPositiveButton(R.string.know_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mActivity.finish();
            }
        });
        // Not cancelable, so the positive button, which finishes the activity, is the only way to
        // dismiss it.
        builder.setCancelable(false);
        builder.show();
    }

    public void setOnSelectWifiFragmentCallBack(OnSelectWifiFragmentCallBack callBack) {
        this.selectWifiCallBack = callBack;
    }

    public interface OnSelectWifiFragmentCallBack {
        void StartConnect(String device_ssid, String home_ssid, String home_pwd);
    }

}
