/*
 * Drives a three-stage bulb pairing flow and shows its progress on a circular progress view. A
 * handler raises a random progress value toward a ceiling for each stage (50, 85, 95) and re-posts
 * itself every 500 ms. The host moves it on by calling startSetBulb and then startUDPScan. In the
 * set stage the fragment opens a TCP link to the bulb, learns its device id from a cmd 4 reply and
 * sends the home Wi-Fi credentials, then checks the cmd 16 echo against them. The UDP scan then
 * looks for a bulb announcing that same id, binds it to the signed-in account and reports success
 * to the host after a short delay.
 */
package net.obdatix.obdatix.ui.device.add;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.tbruyelle.rxpermissions2.Permission;

import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;

import net.obdatix.obdatix.HiBulbApplication;
import net.obdatix.obdatix.R;
import net.obdatix.obdatix.bean.BeanCMD16;
import net.obdatix.obdatix.bean.BeanCMD4;
import net.obdatix.obdatix.database.Account;
import net.obdatix.obdatix.event.BaseEventModel;
import net.obdatix.obdatix.event.BulbEvent;
import net.obdatix.obdatix.model.CMD;
import net.obdatix.obdatix.model.MyBulb;
import net.obdatix.obdatix.model.Result;
import net.obdatix.obdatix.mvp.base.BaseFragment;
import net.obdatix.obdatix.request.BulbRequestCentre;
import net.obdatix.obdatix.tcp.TCPManager;
import net.obdatix.obdatix.ui.deviceInfo.DeviceInfo;
import net.obdatix.obdatix.ui.setting.RemoteSettingActivity;
import net.obdatix.obdatix.util.LogUtil;
import net.obdatix.obdatix.util.RxPermissionsUtil;
import net.obdatix.obdatix.util.StringUtil;
import net.obdatix.obdatix.util.ToastUtil;
import net.obdatix.obdatix.util.UDPBroadcastManagerNew;
import net.obdatix.obdatix.util.WifiAdmin;
import net.obdatix.obdatix.util.WifiIPUtil;
import net.obdatix.obdatix.view.CircleProgressView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ConnectBulbFragment extends BaseFragment implements TCPManager.OnTCPBulbReceiverListener,
  UDPBroadcastManagerNew.OnUDPReceiverBulbListener {

  private static final String TAG = "ConnectBulbFragment";
  private static final String BULB_SSID_KEY = "bulb_ssid";
  private static final String HOME_SSID_KEY = "home_ssid";
  private static final String HOME_WIFI_PASSWORD = "home_wifi_password";
  private static final String DEFAULT_DEVICE_ID = "connect_bulb_001";

  private static final String DEFAULT_BULB_IP = "192.168.4.1";
  private static final String DEFAULT_BULB_WIFI_PASSWORD = "12345678";

  private CircleProgressView circleProgressbar;

  /**
   * Message codes for the progress handler. Each stage method cancels the pending messages of the
   * stage before it, then posts its own.
   */
  private static final int STAGE_CONNECT_WHAT = 0x01;
  private static final int STAGE_SET_WHAT = 0x02;
  private static final int STAGE_BIND_WHAT = 0x03;
  private static final int STAGE_SUCCEED_WHAT = 0x04;

  private String bulbWifiSSID;
  private String hiHomeWifiSSID;
  private String hiHomeWifiPassWord;

  /**
   * Failure codes passed to onConnectFailed: 1 when startUDPScan runs before startSetBulb, 2 when
   * the bulb answers cmd 16 with a non-zero result, 3 when the UDP scan ends with no matching
   * bulb.
   */
  public static final int ERROR_CONNECT_BULB_WIFI_CODE = 0x01;
  public static final int ERROR_SET_WIFI_PASSWORD_CODE = 0x02;
  public static final int ERROR_UNSCAN_DEVICE_CODE = 0x03;

  private WifiAdmin wifiAdmin;
  private WifiManager wifiManager;
  private UDPBroadcastManagerNew udpBroadcastManager;
  private OnFragmentConnectBulbCallBack connectBulbCallBack;
  private Random mRandom;
  /**
   * The first UDP-announced bulb whose id equals mGetDeviceId. Once set, later announcements are
   * ignored and onUDPScanEnd reports no failure.
   */
  private MyBulb scanBulb;
  private int mProgressValue;
  /**
   * Set only by startSetBulb; startUDPScan refuses to run while it is false.
   */
  private boolean isConnectBulbWifi = false;
  /**
   * Becomes true on the first TCP reply for DEFAULT_DEVICE_ID. Until then, each set-stage tick
   * calls connect again.
   */
  private boolean isSendTcpCMD = false;
  /**
   * Device id taken from the bulb's cmd 4 reply. It stops the route command being resent for the
   * same id and picks the bulb out of the UDP scan.
   */
  private String mGetDeviceId;
  private ExecutorService executorService;

  private HiBulbApplication application;

  /**
   * Each stage message adds a step of 1 or 2, clamps the value at the stage ceiling and re-posts
   * while it was below it. For example, 49 + 2 = 51 is clamped to 50 and re-posted once; the next
   * tick finds 50 and posts nothing more. mRandom must exist before the first message, which
   * initData ensures.
   */
  @SuppressLint("HandlerLeak")
  private Handler mProgressHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      int tempStep = mRandom.nextInt(2) + 1;
      Log.i("in--", "handleMessage");
      switch (msg.what) {
        case STAGE_CONNECT_WHAT:
          if (mProgressValue < 50) {
            mProgressValue += tempStep;
            if (mProgressValue > 50) {
              mProgressValue = 50;
            }
            mProgressHandler.sendEmptyMessageDelayed(STAGE_CONNECT_WHAT, 500);
          }
          LogUtil.d(TAG, "---mProgressHandler---STAGE_CONNECT_WHAT-");
          break;
        case STAGE_SET_WHAT:
          if (mProgressValue < 85) {
            mProgressValue += tempStep;
            // This runs on the tick that crosses 84, e.g. 83 + 2 = 85. It compares the phone's
            // current SSID, with its first and last (quote) characters stripped, against the home
            // SSID and asks the user to switch networks if they differ.
            if (mProgressValue > 84) {
              String connectWifiSsid = getConnectWifiSsid();
              String substring = connectWifiSsid.substring(1, getConnectWifiSsid().length() - 1);
              if (!substring.equals(hiHomeWifiSSID)) {
                showSetWifi();
              }
            }
            if (mProgressValue > 85) {
              mProgressValue = 85;
            }
            mProgressHandler.sendEmptyMessageDelayed(STAGE_SET_WHAT, 500);
            // The connect is retried on every tick until a reply from the bulb sets isSendTcpCMD.
            if (!isSendTcpCMD) {
              TCPManager.getInstance().connect(DEFAULT_DEVICE_ID, WifiIPUtil.getBulbIpAddress(mActivity));
              LogUtil.d(TAG, "---mProgressHandler--TCP--connect--");
            }
          }
          LogUtil.d(TAG, "---mProgressHandler---STAGE_SET_WHAT-");
          break;
        case STAGE_BIND_WHAT:
          if (mProgressValue < 95) {
            mProgressValue += tempStep;
            if (mProgressValue > 95) {
              mProgressValue = 95;
            }
            mProgressHandler.sendEmptyMessageDelayed(STAGE_BIND_WHAT, 500);
          }
          LogUtil.d(TAG, "---mProgressHandler---STAGE_BIND_WHAT-");
          break;
        // Only notifies the host; the bind callback has already set the progress to 100.
        case STAGE_SUCCEED_WHAT:
          if (connectBulbCallBack != null) {
            connectBulbCallBack.onConnectSucceed();
          }
          LogUtil.d(TAG, "---mProgressHandler---STAGE_SUCCEED_WHAT-");

          break;

      }
      // The view is refreshed after every message, including the success one.
      circleProgressbar.setProgress(mProgressValue);
    }
  };

  /**
   * Stores the bulb SSID and the home SSID and password as fragment arguments, which onCreate
   * reads back into fields.
   */
  public static ConnectBulbFragment newInstance(String bulbWifiSSID, String hiHomeWifiSSId, String hiHomeWifiPassWord) {

    ConnectBulbFragment connectBulbFragment = new ConnectBulbFragment();
    Bundle bundle = new Bundle();
    bundle.putString(BULB_SSID_KEY, bulbWifiSSID);
    bundle.putString(HOME_SSID_KEY, hiHomeWifiSSId);
    bundle.putString(HOME_WIFI_PASSWORD, hiHomeWifiPassWord);
    connectBulbFragment.setArguments(bundle);
    return connectBulbFragment;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Bundle arguments = getArguments();
    application = ((HiBulbApplication) mActivity.getApplication());
    // Without arguments, all three fields stay null.
    if (arguments != null) {
      bulbWifiSSID = arguments.getString(BULB_SSID_KEY);
      hiHomeWifiSSID = arguments.getString(HOME_SSID_KEY);
      hiHomeWifiPassWord = arguments.getString(HOME_WIFI_PASSWORD);
    }
  }

  @Override
  public View getCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_connect_bulb, container, false);
  }

  @Override
  public void initHolder(View containerView) {
    super.initHolder(containerView);
    circleProgressbar = (CircleProgressView) containerView.findViewById(R.id.circle_progressbar);
  }

  @Override
  public void bindListener(View containerView) {
  }

  /**
   * Starts a Wi-Fi scan and the first progress stage. mRandom is created before stageConnectBulb
   * because the handler reads it on every message.
   */
  @Override
  public void initData() {
    udpBroadcastManager = new UDPBroadcastManagerNew();
    mRandom = new Random();
    wifiAdmin = new WifiAdmin(mActivity);
    wifiAdmin.startScan(mActivity);
    stageConnectBulb();
  }

  private void stageConnectBulb() {
    mProgressHandler.sendEmptyMessage(STAGE_CONNECT_WHAT);
  }

  private void stageSetBulb() {
    mProgressHandler.removeMessages(STAGE_CONNECT_WHAT);
    mProgressHandler.sendEmptyMessage(STAGE_SET_WHAT);
  }

  private void stageBindBulb() {
    mProgressHandler.removeMessages(STAGE_SET_WHAT);
    mProgressHandler.sendEmptyMessage(STAGE_BIND_WHAT);
  }

  /**
   * The host is told after 600 ms, during which the view shows the 100% set by the bind callback.
   */
  private void stageSucceed() {
    mProgressHandler.removeMessages(STAGE_BIND_WHAT);
    mProgressHandler.sendEmptyMessageDelayed(STAGE_SUCCEED_WHAT, 600);
  }

  /**
   * Only replies tagged DEFAULT_DEVICE_ID are handled, and the command is chosen by a substring
   * test on the raw JSON before parsing. A successful cmd 4 reply leads to the route command with
   * the home credentials. A successful cmd 16 reply closes the TCP link and warns if the echoed
   * SSID or password differ from those sent. A failed cmd 16 reports ERROR_SET_WIFI_PASSWORD_CODE
   * to the host.
   */
  @Override
  public void onTCPBulbReceiverResponse(String json, String device_id) {
    LogUtil.d(TAG, "-----onTCPBulbReceiverResponse-----" + json);
    Gson gson = new Gson();

    if (device_id.equals(DEFAULT_DEVICE_ID)) {
      isSendTcpCMD = true;
      if (json.contains("\"cmd\":4")) {
        BeanCMD4 beanCMD4 = gson.fromJson(json, BeanCMD4.class);
        if (beanCMD4.getRes() == 0) {
          if (!StringUtil.isEmpty(hiHomeWifiSSID) && !StringUtil.isEmpty(hiHomeWifiPassWord)) {
            // The route command is sent once per distinct dev_id: on the first reply, or when a
            // reply carries an id different from the recorded one. Nothing is sent if either home
            // credential is empty.
            if (mGetDeviceId == null) {
              mGetDeviceId = beanCMD4.getDev_id();
              TCPManager.getInstance().sendBulbCMD(DEFAULT_DEVICE_ID, CMD.cmd_route(hiHomeWifiSSID, hiHomeWifiPassWord));
            } else if (!mGetDeviceId.equals(beanCMD4.getDev_id())) {
              mGetDeviceId = beanCMD4.getDev_id();
              TCPManager.getInstance().sendBulbCMD(DEFAULT_DEVICE_ID, CMD.cmd_route(hiHomeWifiSSID, hiHomeWifiPassWord));
            }
          }
        }
      } else if (json.contains("\"cmd\":16")) {
        BeanCMD16 cmd16 = gson.fromJson(json, BeanCMD16.class);
        if (cmd16.getRes() == 0) {
          TCPManager.getInstance().disconnectSingleDevice(DEFAULT_DEVICE_ID);
          if (cmd16.getSsid() != null && cmd16.getPass() != null) {
            // The check is skipped when the bulb echoes no SSID or password.
            if (!cmd16.getSsid().equals(hiHomeWifiSSID) || !cmd16.getPass().equals(hiHomeWifiPassWord)) {
              showWifiInfoError();
            }
          }
        } else {
          if (connectBulbCallBack != null) {
            connectBulbCallBack.onConnectFailed(ERROR_SET_WIFI_PASSWORD_CODE);
          }
        }

      }
    }
  }


  @Override
  public void onUDPScanEnd() {
    LogUtil.d(TAG, "--onUDPScanEnd----" + scanBulb);

    // A bulb matched during the scan suppresses this failure report.
    if (scanBulb == null) {
      if (connectBulbCallBack != null) {
        connectBulbCallBack.onConnectFailed(ERROR_UNSCAN_DEVICE_CODE);
      }
      LogUtil.d(TAG, "--onUDPScanEnd-绑定失败---");
    }
  }

  @Override
  public void onUDPReceiverAllBulb(List<MyBulb> bulb) {
  }

  /**
   * Accepts only the first announced bulb whose id equals the one learned over TCP. It then stops
   * the scan and asks the server to bind that bulb to the current account.
   */
  @Override
  public void onUDPReceiverTimeBulb(final MyBulb bulb) {
    LogUtil.d(TAG, "--onUDPReceiverTimeBulb----" + bulb);

    if (scanBulb == null && bulb.getDevice_id().equals(mGetDeviceId)) {
      scanBulb = bulb;
      udpBroadcastManager.stopUDP();
      String device_id = bulb.getDevice_id();
      // The id is split at its first and last underscores. The type is the text between them and
      // the MAC is the text after the last one, and each keeps its leading underscore: "a_b_c"
      // gives "_b" and "_c".
      int firstLine = device_id.indexOf("_");
      int lastLine = device_id.lastIndexOf("_");
      String deviceType = device_id.substring(firstLine, lastLine);
      String deviceMac = device_id.substring(lastLine);
      Account account = application.getAccount();
      DeviceInfo.deviceInfo.put("deviceId", scanBulb.getDevice_id());
      BulbRequestCentre.requestBindDeviceByUser(account.getOpen_id(), account.getToken(), scanBulb.getDevice_id(),
        scanBulb.getDevice_name(), "100", deviceType, deviceMac, bulb.getDevice_key(),
        new Callback<Result>() {
          @Override
          public void onResponse(Call<Result> call, Response<Result> response) {
            // The bind succeeds only for a 2xx response with a body whose ret is "1". Anything
            // else is passed to onFailure with a null Throwable.
            if (!response.isSuccessful() || response.body() == null || !"1".equals(response.body().getRet())) {
              onFailure(call, null);
              return;
            }
            mProgressValue = 100;
            circleProgressbar.setProgress(mProgressValue);
            stageSucceed();
            LogUtil.d(TAG, "--requestBindDeviceByUser-绑定成功---");

            //发送eventbus
            BulbEvent.sendEvent(new BaseEventModel(BulbEvent.CODE_ADD_BULB_SUCCEED));
          }

          // Any bind failure shows a toast, opens RemoteSettingActivity with the scanned bulb and
          // closes the current activity.
          @Override
          public void onFailure(Call<Result> call, Throwable t) {
            LogUtil.d(TAG, "--requestBindDeviceByUser-绑定失败---");
            ToastUtil.showLongToast(mActivity.getApplicationContext(), mActivity.getString(R.string.add_bulb_bind_device_fail));
            RemoteSettingActivity.start(mActivity, bulb);
            mActivity.finish();
          }
        });
    }
  }


  /**
   * Moves the progress into the set stage, sets the flag that startUDPScan checks and registers
   * this fragment for TCP replies.
   */
  public void startSetBulb() {
    LogUtil.d(TAG, "----startSetBulb----");

    isConnectBulbWifi = true;
    stageSetBulb();
    TCPManager.getInstance().setOnTCPBulbStateListener(this);
  }

  public boolean isConnectBulbWifi() {
    return isConnectBulbWifi;
  }


  /**
   * The callback is used here without a null check, so it must be set before calling this while
   * startSetBulb has not run. Otherwise the set-stage loop is cancelled, the bind stage starts and
   * the UDP scan begins.
   */
  public void startUDPScan() {
    LogUtil.d(TAG, "----startUDPScan----");
    if (!isConnectBulbWifi) {
      connectBulbCallBack.onConnectFailed(ERROR_CONNECT_BULB_WIFI_CODE);
      return;
    }
    stageBindBulb();
    udpBroadcastManager.setListener(this);
    udpBroadcastManager.startUDPScan(mActivity, 30 * 1000, 30 * 1000);
  }

  /**
   * This dialog cannot be cancelled; its only button closes it and opens the system Wi-Fi
   * settings.
   */
  private void showSetWifi() {
    AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);
    alertDialog.setTitle("DoHome");
    alertDialog.setIcon(R.mipmap.ic_launcher);
    alertDialog.setMessage(String.format(mActivity.getResources().getString(R.string.connect_setwifi_tip), hiHomeWifiSSID.toString()));
    alertDialog.setPositiveButton(mActivity.getResources().getString(R.string.open_wifi_set), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        mActivity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
      }
    });
    alertDialog.setCancelable(false);
    alertDialog.show();

  }

  /**
   * Warns that the credentials echoed by the bulb differ from those sent; the button only closes
   * it.
   */
  private void showWifiInfoError() {
    AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);
    alertDialog.setTitle("DoHome");
    alertDialog.setIcon(R.mipmap.ic_launcher);
    alertDialog.setMessage(mActivity.getResources().getString(R.string.return_info_error));
    alertDialog.setPositiveButton(mActivity.getResources().getString(R.string.know_text), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });
    alertDialog.show();
  }


  /**
   * Implemented by the host. onConnectSucceed follows a successful bind; onConnectFailed receives
   * one of the ERROR_ codes.
   */
  public interface OnFragmentConnectBulbCallBack {
    public void onConnectSucceed();

    public void onConnectFailed(int code);
  }

  public void setOnFragmentConnectBulbCallBack(OnFragmentConnectBulbCallBack connectBulbCallBack) {
    this.connectBulbCallBack = connectBulbCallBack;
  }

  /**
   * Cancels every pending stage loop and the delayed success message, so none of them runs after
   * onDestroy.
   */
  private void removeAllMsg() {
    mProgressHandler.removeMessages(STAGE_CONNECT_WHAT);
    mProgressHandler.removeMessages(STAGE_SET_WHAT);
    mProgressHandler.removeMessages(STAGE_BIND_WHAT);
    mProgressHandler.removeMessages(STAGE_SUCCEED_WHAT);
  }

  /**
   * Returns the SSID as WifiInfo gives it, which for a named network is wrapped in double quotes.
   * The set-stage check strips them.
   */
  public String getConnectWifiSsid() {
    WifiManager wifiManager = (WifiManager) mActivity.getSystemService(Context.WIFI_SERVICE);
    WifiInfo winfo = wifiManager.getConnectionInfo();
    String connected_SSID = winfo.getSSID();

    return connected_SSID;
  }

  /**
   * After the location and Wi-Fi permissions are granted, it walks the saved Wi-Fi configurations.
   * It connects to the first one whose SSID equals the home SSID in double quotes, the form in
   * which saved SSIDs are held.
   */
  class ConnectHomeWifiRunnable implements Runnable {
    @Override
    public void run() {
      RxPermissionsUtil.requestPermissions(mActivity, new String[]{
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_WIFI_STATE,
        Manifest.permission.CHANGE_WIFI_STATE
      }, new RxPermissionsUtil.OnRequestPermissionListener() {
        @Override
        public void onPermissionsAgree(Permission permission) {
          List<WifiConfiguration> wifiConfigurationList = wifiAdmin.getConfiguration();
          for (int i = 0; i < wifiConfigurationList.size(); i++) {
            LogUtil.d(TAG, "--ConnectHomeWifiRunnable: " + wifiConfigurationList.get(i).SSID + "--hiHomeWifiSSID: " + hiHomeWifiSSID);
            if (wifiConfigurationList.get(i).SSID.equals("\""+hiHomeWifiSSID+"\"")) {
              wifiAdmin.connectConfiguration(i);
              LogUtil.d(TAG, "--connect-home: " + wifiConfigurationList.get(i).SSID);
              break;
            }
          }

        }

        @Override
        public void onShouldShowRequestPermissionRationale() {

        }

        @Override
        public void onPermissionsFailCloseAsk() {
          ToastUtil.showToast(mActivity, ConnectBulbFragment.this.getString(R.string.set_permission));
        }
      });

    }
  }

  /**
   * Teardown resets the TCP flag, destroys the UDP manager, removes this TCP listener and clears
   * pending handler messages.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    isSendTcpCMD = false;
    udpBroadcastManager.destroy();
    TCPManager.getInstance().removeListener(this);
    removeAllMsg();
  }
}
