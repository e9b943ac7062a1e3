/*
 * Wraps a connectivity broadcast receiver that reports network changes to one OnNetWorkListener as
 * Wi-Fi, mobile or no network. begin stores the listener and registers the receiver on the context
 * given to the constructor, and unregisterReceiver undoes both. Every connectivity broadcast first
 * destroys the TCPManager instance, so socket connections are dropped on any network change.
 * getNetWorkType lets a caller query the current state on demand through the same callbacks.
 */
package net.obdatix.obdatix.tcp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import net.obdatix.obdatix.R;
import net.obdatix.obdatix.util.NetWorkUtils;
import net.obdatix.obdatix.util.ToastUtil;

public class NetWorkListener {


    public Context mContext;
    public BulbNetworkReceiver bulbNetworkReceiver;
    public OnNetWorkListener netWorkListener;
    private String mCurrentWifiSSID;


    public NetWorkListener(Context context) {
        mContext = context;
        bulbNetworkReceiver = new BulbNetworkReceiver();
    }

    /**
     * Call this before getNetWorkType, which invokes the listener without a null check.
     */
    public void begin(OnNetWorkListener listener) {
        netWorkListener = listener;
        registerNetListener();
    }

    private void registerNetListener() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mContext.registerReceiver(bulbNetworkReceiver, intentFilter);
    }

    /**
     * 获取当前网络类型
     */
    public void getNetWorkType() {
        if (!NetWorkUtils.isNetworkConnected(mContext)) {
            netWorkListener.onNoNetWork();
        } else {
            if (NetWorkUtils.isWifiConnected(mContext)) {
                netWorkListener.onNetWifi();
            } else if (NetWorkUtils.isMobileConnected(mContext)) {
                // A connection that is neither Wi-Fi nor mobile produces no callback.
                netWorkListener.onNetMobile();
            }
        }
    }


    /**
     * 监听系统网络广播
     */
    class BulbNetworkReceiver extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {
            //网络状态出现改变，立即退出当前socket
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // Runs before the listener check, so sockets are torn down even when no listener is
            // set.
            TCPManager.getInstance().destroy();
            if (netWorkListener == null) {
                return;
            }
            // An available network of any other type produces neither a callback nor a toast.
            if (info != null && info.isAvailable()) {
                int type = info.getType();
                if (type == ConnectivityManager.TYPE_WIFI) {
                    netWorkListener.onNetWifi();
                } else if (type == ConnectivityManager.TYPE_MOBILE) {
                    netWorkListener.onNetMobile();
                }

            } else {
                netWorkListener.onNoNetWork();
                ToastUtil.showToast(context, context.getString(R.string.no_network));
            }
        }
    }

    /**
     * 注销广播，避免内存泄露
     **/
    public void unregisterReceiver() {
        // Calling this without a prior begin, or a second time, makes Context.unregisterReceiver
        // throw IllegalArgumentException.
        mContext.unregisterReceiver(bulbNetworkReceiver);
        netWorkListener = null;
    }

    /***
     * 回调接口
     */
    public interface OnNetWorkListener {

        void onNetWifi();

        void onNetMobile();

        void onNoNetWork();

    }
}
