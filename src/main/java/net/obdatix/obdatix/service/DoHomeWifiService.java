/*
 * Started, unbound service that polls the current Wi-Fi SSID once a second on a background thread.
 * When the SSID contains "DoHome_", it shows a system-window dialog with a settings tip. The poll
 * thread posts a delayed message to a main-thread Handler, which checks the Android version before
 * showing the dialog. The dialog's only button stops the service, and onDestroy interrupts the
 * thread. A start command that arrives while the thread is alive creates no second thread.
 */
package net.obdatix.obdatix.service;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.view.WindowManager;

import net.obdatix.obdatix.R;
import net.obdatix.obdatix.util.LogUtil;

public class DoHomeWifiService extends Service {
    /**
     * Message code shared between the poll thread and the handler.
     */
    private final int DOHOME = 1;
    /**
     * Kept so later start commands and onDestroy can reach the running poll thread.
     */
    private Thread pollThread;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (pollThread != null && pollThread.isAlive()) {
            return super.onStartCommand(intent, flags, startId);
        }
        pollThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Only one polling thread runs at a time. The loop ends when a matching SSID is
                // seen or the service is destroyed.
                boolean conWifi=true;
                while (conWifi){
                    LogUtil.i("----ServiceWifiInfo----",ifWifi());
                    // A contains test still matches when getSSID returns the name wrapped in
                    // double quotes, as it does for UTF-8 names.
                    if (ifWifi().contains("DoHome_")) {
                        // The dialog is requested half a second later through the main-thread
                        // handler, not from this thread. The loop then ends after its sleep.
                        handler.sendEmptyMessageDelayed(DOHOME,500);
                        conWifi=false;
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // An interrupt from onDestroy usually arrives during the sleep and ends
                        // the loop here.
                        conWifi=false;
                    }
                }
            }
        });
        pollThread.start();


        return super.onStartCommand(intent, flags, startId);
    }


    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == DOHOME) {
                //判断手机API,如果不是24,25,则弹出弹窗
                if(Build.VERSION.SDK_INT!=25&&Build.VERSION.SDK_INT!=24){
                    showDialog();
                }
            }
        }
    };




    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }


    @Override
    public void onDestroy() {
        if (pollThread != null) {
            pollThread.interrupt();
        }
        super.onDestroy();
    }


    private String ifWifi() {

        // Returns an empty string when there is no manager or no connection info, so the loop's
        // contains check fails and polling goes on.
        WifiManager wifiManager = (WifiManager) getApplication().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                return wifiInfo.getSSID();
            }
        }
        return "";
    }

    private void showDialog(){
        // Built on the application context, so the window type set below is required before show.
        AlertDialog dialog = new AlertDialog.Builder(getApplicationContext())
                .setTitle("DoHome")
                .setIcon(R.mipmap.ic_launcher)
                .setMessage(R.string.setting_tip)
                .setCancelable(false)
                .setPositiveButton(R.string.know_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelable is false, so this button is the only way to dismiss the
                        // dialog, and it stops the whole service.
                        stopSelf();
                    }
                }).create();
        // API 26 and later use type 2037, API 24 and 25 use TYPE_PHONE, and older versions use
        // TYPE_TOAST.
        if(Build.VERSION.SDK_INT>=26){
            // 2037: 系统窗口类型
            dialog.getWindow().setType(2037);
        }else{
            if(Build.VERSION.SDK_INT!=24&&Build.VERSION.SDK_INT!=25){
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
            }else{
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE);
            }
        }
        dialog.show();
    }

}
