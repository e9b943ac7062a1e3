/*
 * Finds devices on the local Wi-Fi network by broadcasting a "cmd=ping" UDP datagram to port 6091
 * and collecting replies for scanTime milliseconds. A sender thread opens the shared udpSocket,
 * sends once, starts a receiver thread on the same socket, then resends every 200 ms until the
 * time is up. The receiver checks each reply, reports it at once, keeps a list with one entry per
 * device_id, and at the end delivers that list and a scan-end event. Listener callbacks are posted
 * to mHandler, and the volatile flags coordinate both threads with stopUDP and destroy.
 */
package net.obdatix.obdatix.util;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import net.obdatix.obdatix.model.MyBulb;

public class UDPBroadcastManager {
    private static final String TAG = "UDPBroadcastManager";
    private static final int UDP_TIMEOUT = 32000;
    private static final String data = "cmd=ping\r\n";
    private OnUDPReceiverBulbListener receiverBulbListener;

    private volatile DatagramSocket udpSocket;
    /**
     * isScan is true while a receiver thread runs and isSend while the sender runs; each blocks a
     * second thread of its kind, and clearing them ends the loops.
     */
    private volatile boolean isScan = false;
    private volatile boolean isSend = false;
    /**
     * Built without a Looper argument, so it is bound to the thread that constructs the manager,
     * and every listener callback runs on that thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Set by destroy so threads still running stop posting results; getUDPData clears it again.
     */
    private volatile boolean isDestroy = false;


    /**
     * Closing the socket also unblocks a pending receive, which then throws and ends the receiver
     * through its IOException path.
     */
    public void stopUDP() {
        isScan = false;
        isSend = false;
        if (udpSocket != null) {
            udpSocket.disconnect();
            udpSocket.close();
        }
        LogUtil.d(TAG, "-----stopUDP----");
    }


    /**
     * Pending posts are removed first, so callbacks already queued never run; the listener is then
     * nulled for anything posted later.
     */
    public void destroy() {
        isDestroy = true;
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        stopUDP();
        receiverBulbListener = null;
        LogUtil.d(TAG, "-----destroy----");
    }


    public void setListener(OnUDPReceiverBulbListener listener) {
        this.receiverBulbListener = listener;
    }

    /**
     * scanTime is in milliseconds; a call made while a sender is still running is ignored.
     */
    public void getUDPData(Context context, int scanTime) {
        isDestroy = false;
        sendDataPacket(context, scanTime);
    }

    private void sendDataPacket(final Context context, final int scanTime) {
        if (isSend) {
            LogUtil.d(TAG, "-----Send-ing----");
            return;
        }
        isSend = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    LogUtil.d(TAG, "----send-data--" + Thread.currentThread());
                    udpSocket = new DatagramSocket();
                    udpSocket.setBroadcast(true);
                    // The read timeout is 500 ms longer than the scan, so a receive with no reply
                    // throws SocketTimeoutException only after the scan period has passed.
                    udpSocket.setSoTimeout(scanTime + 500);
                    byte[] buffer = data.getBytes();
                    DatagramPacket sendPacket = new DatagramPacket(buffer, buffer.length, InetAddress.getByName(getBroadcastAddress(context).getHostAddress()), 6091);
                    isSend = true;
                    udpSocket.send(sendPacket);
                    // The receiver starts right after the first send and reads replies from this
                    // same socket.
                    receiverDataPacket(context, scanTime);
                    // 在扫描时间内每200ms重发一次udp包
                    long nextSendTime = System.currentTimeMillis();
                    long startTime = System.currentTimeMillis();
                    // Checks the clock continuously without sleeping and leaves with isSend false
                    // once scanTime ms have passed; the socket stays open for the receiver.
                    while (isSend) {
                        long timerTemp = System.currentTimeMillis() - startTime;
                        if (timerTemp >= scanTime) {
                            isSend = false;
                            break;
                        } else {
                            long timerSendTemp = System.currentTimeMillis() - nextSendTime;
                            if (timerSendTemp >= 200) {
                                nextSendTime = System.currentTimeMillis();
                                udpSocket.send(sendPacket);
                                LogUtil.d(TAG, "----send-data--");
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    LogUtil.d(TAG, "----send--IOException-");
                    // Closing the socket on a send failure also ends a running receiver through
                    // its own exception path.
                    stopUDP();
                }
            }
        }).start();

    }


    private void receiverDataPacket(final Context context, final int scanTime) {
        if (isScan) {
            LogUtil.d(TAG, "-----Scan-ing----");
            return;
        }
        final List<MyBulb> bulbList = new ArrayList<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    LogUtil.d(TAG, "-----receiverDataPacket-----" + Thread.currentThread());
                    isScan = true;
                    byte[] buffer = new byte[5120];
                    DatagramPacket receivePacket = new DatagramPacket(buffer, buffer.length);
                    long startTimeMillis = System.currentTimeMillis();
                    // receive blocks, so the elapsed time is checked only after a datagram
                    // arrives; with no replies the loop ends in the catch block instead.
                    while (isScan) {
                        long scanTimeMillis = System.currentTimeMillis();
                        long byteLong = scanTimeMillis - startTimeMillis;
                        // When time is up, the list is posted and then the scan-end event, unless
                        // destroyed; stopUDP then closes the socket the sender also uses.
                        if (byteLong > scanTime) {
                            if (!isDestroy) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (receiverBulbListener != null) {
                                            receiverBulbListener.onUDPReceiverAllBulb(bulbList);
                                            receiverBulbListener.onUDPScanEnd();
                                            LogUtil.d(TAG, "---udp-end---" + Thread.currentThread());
                                        }
                                    }
                                });
                            }
                            stopUDP();
                            break;
                        }
                        if (udpSocket != null && !udpSocket.isClosed()) {
                            udpSocket.receive(receivePacket);
                            String deviceIpAddress = receivePacket.getAddress().getHostAddress();
                            String byteData = new String(receivePacket.getData(), receivePacket.getOffset(), receivePacket.getLength());
                            LogUtil.i(TAG, "---receiveData: " + byteData + "---" + Thread.currentThread());
                            // Replies that are not at least eight key=value fields, such as the
                            // ping text itself, are dropped before any callback.
                            if (!isBulbData(byteData)) {
                                continue;
                            }
                            // Every valid reply is reported at once, repeats included, while the
                            // list below keeps only the first reply per device.
                            if (receiverBulbListener != null&&!isDestroy) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The local copy makes the null check and the call use the
                                        // same reference even if destroy clears the field in
                                        // between.
                                        OnUDPReceiverBulbListener listener = receiverBulbListener;
                                        if (listener != null) {
                                            handlerTimeDeviceData(byteData, listener);
                                        }
                                    }
                                });
                            }
                            addBulbToDataPool(byteData, bulbList);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    stopUDP();
                    // Reached on a read timeout or when stopUDP or destroy closes the socket;
                    // after destroy nothing is posted, and otherwise scan-end comes before the
                    // list, the reverse of the time-up branch.
                    if (isDestroy) {
                        return;
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.i(TAG, "---receiveData---IOException--" + Thread.currentThread());
                            if (receiverBulbListener != null) {
                                receiverBulbListener.onUDPScanEnd();
                                receiverBulbListener.onUDPReceiverAllBulb(bulbList);
                            }
                        }
                    });
                }
            }
        }).start();

    }


    /**
     * 计算广播地址
     */
    private InetAddress getBroadcastAddress(Context context) throws UnknownHostException {
        WifiManager wmanager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = wmanager.getDhcpInfo();
        if (dhcp == null) {
            return InetAddress.getByName("255.255.255.255");
        }

        int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
        byte[] quads = new byte[4];
        for (int k = 0; k < 4; k++) {
            // Byte k of the int becomes octet k, so the int's lowest byte is written as the first
            // octet.
            quads[k] = (byte) ((broadcast >> k * 8) & 0xff);
        }
        return InetAddress.getByAddress(quads);
    }

    /**
     * Needs at least eight '&'-separated fields, each of the first eight splitting on '=' into two
     * or more parts; "ip=" fails because split drops the trailing empty string, and fields past
     * the eighth are not checked.
     */
    private static boolean isBulbData(String byteData) {
        String[] phone = byteData.split("&");
        if (phone.length < 8) {
            return false;
        }
        for (int i = 0; i < 8; i++) {
            if (phone[i].split("=").length < 2) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only call this after isBulbData passes, since each of the first eight fields is indexed at
     * [1]; a value containing '=' is cut at that '='.
     */
    private void addBulbToDataPool(String byteData, List<MyBulb> bulbList) {
        // 以&分隔的key=value：cmd、ip、sta_ip、device_id、device_key、device_name、版本、product key
        String[] phone = byteData.split("&");
        String tempCmd = phone[0].split("=")[1];
        String tempClientIp = phone[1].split("=")[1];
        String tempStaIp = phone[2].split("=")[1];
        String tempDeviceId = phone[3].split("=")[1];
        String tempDeviceKey = phone[4].split("=")[1];
        String tempDeviceName = phone[5].split("=")[1];
        String tempVersion = phone[6].split("=")[1];
        String tempProductKey = phone[7].split("=")[1];
        MyBulb myBulb = new MyBulb();
        myBulb.setHost_ip(tempClientIp);
        myBulb.setSta_ip(tempStaIp);
        myBulb.setDevice_id(tempDeviceId);
        myBulb.setDevice_key(tempDeviceKey);
        myBulb.setDevice_name(tempDeviceName);
        myBulb.setLan(true);

        // A bulb is added only if no entry already has its device_id, so the first reply from each
        // device is the one kept.
        if (bulbList.size() > 0) {
            boolean isSameData = false;
            for (MyBulb tempBulb : bulbList) {
                if (tempBulb.getDevice_id().equals(myBulb.getDevice_id()))
                    isSameData = true;
            }
            if (!isSameData)
                bulbList.add(myBulb);
        } else {
            bulbList.add(myBulb);
        }
    }


    /**
     * Builds the same MyBulb as addBulbToDataPool but hands it straight to the listener, with no
     * check for repeats.
     */
    private void handlerTimeDeviceData(String byteData, OnUDPReceiverBulbListener onUDPFindBulbListener) {
        // 以&分隔的key=value：cmd、ip、sta_ip、device_id、device_key、device_name、版本、product key
        String[] phone = byteData.split("&");
        String tempCmd = phone[0].split("=")[1];
        String tempClientIp = phone[1].split("=")[1];
        String tempStaIp = phone[2].split("=")[1];
        String tempDeviceId = phone[3].split("=")[1];
        String tempDeviceKey = phone[4].split("=")[1];
        String tempDeviceName = phone[5].split("=")[1];
        String tempVersion = phone[6].split("=")[1];
        String tempProductKey = phone[7].split("=")[1];
        MyBulb myBulb = new MyBulb();
        myBulb.setHost_ip(tempClientIp);
        myBulb.setSta_ip(tempStaIp);
        myBulb.setDevice_id(tempDeviceId);
        myBulb.setDevice_key(tempDeviceKey);
        myBulb.setDevice_name(tempDeviceName);
        myBulb.setLan(true);
        onUDPFindBulbListener.onUDPReceiverTimeBulb(myBulb);
    }

    /**
     * onUDPReceiverTimeBulb fires once per valid reply; onUDPReceiverAllBulb and onUDPScanEnd fire
     * once when a scan ends, unless destroy was called.
     */
    public interface OnUDPReceiverBulbListener {
        void onUDPReceiverAllBulb(List<MyBulb> deviceList);

        void onUDPScanEnd();

        void onUDPReceiverTimeBulb(MyBulb myBulb);
    }


}
