/*
 * Keeps one TCP connection per device id and passes each response from those connections to every
 * registered listener. connect releases any old entry and starts a new TCPConnect, but the new
 * connection enters the map only when it calls back onTCPConnectSucceed. Both callbacks are posted
 * to bulbHandler, so map updates from them and listener delivery run on the thread whose Looper
 * the singleton was built on. The send and state methods look up the map and do nothing for ids
 * that are not in it.
 */
package net.obdatix.obdatix.tcp;

import android.annotation.SuppressLint;
import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.obdatix.obdatix.model.CMD;
import net.obdatix.obdatix.util.LogUtil;

public class TCPManager implements TCPConnect.OnTCPConnectListener {

    private static final String TAG = "TCPManager";

    private static TCPManager manager;
    /**
     * Static and keyed by device id; new entries are added only by onTCPConnectSucceed.
     */
    private static Map<String, TCPConnect> tcpConnectMap;
    private List<OnTCPBulbReceiverListener> bulbReceiverListenerList;

    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that first
     * calls getInstance.
     */
    @SuppressLint("HandlerLeak")
    private Handler bulbHandler = new Handler();

    /**
     * Shared by every TCPConnect this manager creates.
     */
    private ExecutorService executorService = Executors.newCachedThreadPool();

    private TCPManager() {
        tcpConnectMap = new HashMap<>();
        bulbReceiverListenerList = new ArrayList<>();
    }


    public static TCPManager getInstance() {
        if (manager == null) {
            synchronized (TCPManager.class) {
                if (manager == null) {
                    manager = new TCPManager();
                    return manager;
                }
            }
        }
        return manager;
    }

    /**
     * 灯状态监听
     *
     * @param listener 监听接口
     */
    public void setOnTCPBulbStateListener(OnTCPBulbReceiverListener listener) {
        // A listener already in the list, by equals, is not added again, so it is not called twice
        // for one response.
        if (!bulbReceiverListenerList.contains(listener)) {
            bulbReceiverListenerList.add(listener);
        }
    }

    /**
     * 连接一个设备
     *
     * @param device_id
     * @param ip
     */
    public void connect(String device_id, String ip) {
        // Any existing connection for the id is released and dropped first, so until the new one
        // succeeds, isConnect(device_id) returns false and commands for that id are ignored.
        if (tcpConnectMap.containsKey(device_id)) {
            tcpConnectMap.get(device_id).release();
            tcpConnectMap.remove(device_id);
            new TCPConnect(device_id, ip, executorService, this).connect();

        } else {
            new TCPConnect(device_id, ip, executorService, this).connect();
        }
    }

    public boolean isConnect(String device_id) {
        boolean isConnect = false;

        if (tcpConnectMap.containsKey(device_id)) {
            isConnect = tcpConnectMap.get(device_id).isConnect();
        }

        return isConnect;
    }

    /**
     * Returns true only when at least one connection is stored and every stored one reports
     * connected; an empty map gives false.
     */
    public boolean isConnect() {
        boolean is = false;
        if (tcpConnectMap != null && tcpConnectMap.size() > 0) {
            LogUtil.e(TAG, "---reconnectionAll----" + tcpConnectMap.size());
            is = true;
            for (String name : tcpConnectMap.keySet()) {
                if (!tcpConnectMap.get(name).isConnect()) {
                    LogUtil.e(TAG, "---reconnectionAll--bulb--");
                    is = false;
                }
            }

        }
        LogUtil.e(TAG, "---reconnectionAll----" + is);
        return is;
    }

    /**
     * The entry stays in the map, so later sends still reach this TCPConnect, and the next connect
     * for the id releases it.
     */
    public void disconnectSingleDevice(String device_id) {
        if (tcpConnectMap.containsKey(device_id)) {
            tcpConnectMap.get(device_id).disConnect();
        }
    }

    /**
     * 向单个设备发送命令
     *
     * @param device_id
     * @param cmd
     */
    public void sendBulbCMD(String device_id, String cmd) {
        // Unlike sendBulbStateCMD, this passes the command even when the stored connection reports
        // that it is not connected.
        TCPConnect tcpConnect = tcpConnectMap.get(device_id);
        if (tcpConnect != null) {
            tcpConnect.sendCMD(cmd);
        }
    }

    /**
     * get bulb state
     */
    public void sendBulbStateCMD(String device_id) {
        TCPConnect tcpConnect = tcpConnectMap.get(device_id);
        // Two queries are sent in this order, and only to a connection that reports connected.
        if (tcpConnect != null && tcpConnect.isConnect()) {
            tcpConnect.sendCMD(CMD.cmd_getstat());
            tcpConnect.sendCMD(CMD.cmd_getstate_wind());
        }
    }

    @Override
    public void onTCPReceiverListener(final String response, final String deviceId) {
        // Delivered through bulbHandler, so listeners run on its thread in the order they were
        // registered.
        bulbHandler.post(new Runnable() {
            @Override
            public void run() {
                if (bulbReceiverListenerList.size() > 0) {
                    for (OnTCPBulbReceiverListener tcpBulbStateListener : bulbReceiverListenerList) {
                        tcpBulbStateListener.onTCPBulbReceiverResponse(response, deviceId);
                        LogUtil.d(TAG, "---tcpBulbStateListener: " + tcpBulbStateListener);
                    }
                }
                LogUtil.i(TAG, "-onTCPReceiverListener: " + response + "-bulbMapSize: " + tcpConnectMap.size() + "-deviceId: " + deviceId);
            }
        });
    }


    @Override
    public void onTCPConnectSucceed(final String device_id, final TCPConnect tcpConnect) {
        bulbHandler.post(new Runnable() {
            @Override
            public void run() {
                // If a different connection was already stored for the id, it is released, so at
                // most one stays in the map per id; storing the same object again releases
                // nothing.
                TCPConnect previous = tcpConnectMap.put(device_id, tcpConnect);
                if (previous != null && previous != tcpConnect) {
                    previous.release();
                }
                LogUtil.d(TAG, "--onTCPConnectSucceed--" + tcpConnectMap.size());
            }
        });

    }

    /**
     * Releases and forgets every connection but keeps the listeners and the singleton, so connect
     * can be used again afterwards.
     */
    public void destroy() {
        for (String name : tcpConnectMap.keySet()) {
            tcpConnectMap.get(name).release();
        }
        tcpConnectMap.clear();
    }

    public void removeListener(OnTCPBulbReceiverListener onTCPBulb) {
        if (bulbReceiverListenerList != null && bulbReceiverListenerList.size() > 0) {
            bulbReceiverListenerList.remove(onTCPBulb);
        }
    }

    /**
     * receiver listener
     */
    public interface OnTCPBulbReceiverListener {
        void onTCPBulbReceiverResponse(String message, String deviceId);
    }

}
