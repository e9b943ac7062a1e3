/*
 * Discovers devices on the local Wi-Fi network by broadcasting a ping over UDP and collecting the
 * replies. startUDPScan hands off to a setup thread that opens one broadcast socket with a read
 * timeout, then starts a sender thread that repeats the ping every 200 ms and a receiver thread
 * that parses replies. The three threads share udpSocket and the isScan and isSend flags; stopUDP
 * clears both flags and closes the socket, which ends both loops. A reply carrying a STA IP is
 * reported at once, and the deduplicated list of all valid replies is posted to the Handler's
 * thread when the scan time runs out or a receive fails.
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
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import net.obdatix.obdatix.model.MyBulb;

/**
 * UDP广播帮助类
 */
public class UDPBroadcastManagerNew {

    private static final String TAG = UDPBroadcastManagerNew.class.getSimpleName();

    /**
     * Created by the setup thread and shared by both workers; when stopUDP closes it, a receive
     * that is blocked on it throws, which ends the receiver.
     */
    private DatagramSocket udpSocket;

    /**
     * Built with the no-argument constructor, so it binds to the Looper of the thread that
     * constructs this manager; posted callbacks run on that thread.
     */
    private Handler mHandler = new Handler();
    private Thread sendThread;
    private Thread receiverThread;

    private OnUDPReceiverBulbListener receiverBulbListener;

    private static final String DEFAULT_DEVICE_ID = "connect_bulb_001";
    /**
     * Payload of every broadcast: the ping command ended by carriage return and line feed.
     */
    private static final String PING_COMMAND = "cmd=ping" + (char) 13 + (char) 10;

    /**
     * Cleared by stopUDP to end the worker loops; while either flag is true, generateSocket
     * refuses a new scan.
     */
    private boolean isScan = false;
    private boolean isSend = false;

    /**
     * Set by destroy so that no result is posted after teardown; each new scan resets it.
     */
    private boolean isDestroy = false;

    public interface OnUDPReceiverBulbListener{
        void onUDPReceiverAllBulb(List<MyBulb> bulbs);
        void onUDPReceiverTimeBulb(MyBulb bulb);
        void onUDPScanEnd();
    }

    /**
     * 停止udp
     */
    public void stopUDP(){
        // Can be called from any of the threads and may run more than once per scan, since both
        // workers call it. Clearing the flags ends each loop at its next check.
        isScan = false;
        isSend = false;
        if (udpSocket != null) {
            udpSocket.disconnect();
            udpSocket.close();
        }
        if(sendThread != null && !sendThread.isInterrupted()){
            sendThread.interrupt();
        }
        if(receiverThread != null && !receiverThread.isInterrupted()){
            receiverThread.interrupt();
        }
        LogUtil.d(TAG,"-----stopUDP----");
    }

    public void destroy(){
        // Stops the scan, then drops pending posted callbacks and the listener. A later
        // startUDPScan clears isDestroy and can run again, but the listener has to be set again.
        stopUDP();
        isDestroy = true;
        if(mHandler != null){
            mHandler.removeCallbacksAndMessages(null);
        }
        receiverBulbListener = null;
        LogUtil.d(TAG,"-----destroy----");
    }

    public DatagramSocket getUdpSocket() {
        return udpSocket;
    }

    public void setListener(OnUDPReceiverBulbListener listener){
        this.receiverBulbListener = listener;
    }

    /**
     * 发送UDP广播并监听返回数据
     * @param scanTime 扫描时间
     * @param outTime 单次时间超时时间
     */
    public void startUDPScan(final Context context, final int scanTime, final int outTime){
        // Reset so that a scan started after destroy reports its results again.
        isDestroy = false;
        generateSocket(context,scanTime,outTime);
    }

    /**
     * Synchronized so that two callers cannot both see the flags clear and start two scans.
     */
    private synchronized void generateSocket(final Context context,final int scanTime,final int outTime){
        // isScan is set here before the worker threads start, and they set isSend and isScan once
        // they run. A call while a scan is running is ignored.
        if(!isSend && !isScan){
            isScan = true;
            new Thread(new GenerateSocketRunnable(context,scanTime,outTime)).start();
        }else{
            LogUtil.d(TAG,"---already--generateSocket------");
        }
    }

    /**
     * Opens the socket and starts both workers on that one socket. If opening fails, stopUDP
     * clears isScan so that a later scan can start.
     */
    class GenerateSocketRunnable implements Runnable{
        int scanTime;
        Context context;
        int timeOut;

        private GenerateSocketRunnable(Context context,int scanTime,int timeOut) {
            this.scanTime = scanTime;
            this.context = context;
            this.timeOut = timeOut;
        }

        @Override
        public void run() {
            try {
                udpSocket = new DatagramSocket();
                udpSocket.setBroadcast(true);
                // timeOut bounds every receive. A receive that waits longer throws, and the
                // receiver's catch block then ends the whole scan, not just that read.
                udpSocket.setSoTimeout(timeOut);
                sendThread = new Thread(new SendDataPacketRunnable(udpSocket,context,scanTime));
                sendThread.start();
                receiverThread = new Thread(new ReceiverDataPacketRunnable(scanTime));
                receiverThread.start();
            } catch (SocketException e) {
                e.printStackTrace();
                stopUDP();
            }
        }
    }

    /**
     * 获取wifi广播地址
     * @throws UnknownHostException
     */
    private InetAddress getBroadcastAddress(Context context) throws UnknownHostException {
        WifiManager myWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo myDhcpInfo = myWifiManager.getDhcpInfo();
        if (myDhcpInfo == null){
            return InetAddress.getByName("255.255.255.255");
        }else {
            // Keeps the network bits of the IP and sets every host bit. For example, with a /24
            // mask only the last octet becomes 255.
            int broadcast = (myDhcpInfo.ipAddress & myDhcpInfo.netmask) | ~myDhcpInfo.netmask;
            byte[] quads = new byte[4];
            for (int k = 0; k < 4; k++) {
                // The lowest byte is taken as the first octet, so shifts of 0, 8, 16 and 24 give
                // the octets in address order.
                quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
            }
            return InetAddress.getByAddress(quads);
        }
    }

    class SendDataPacketRunnable implements Runnable {

        DatagramSocket socket;
        Context context;
        int scanTime;

        private SendDataPacketRunnable(DatagramSocket socket, Context context,int scanTime) {
            this.socket = socket;
            this.context = context;
            this.scanTime = scanTime;
        }

        @Override
        public void run() {
            final byte[] data = PING_COMMAND.getBytes();
            try {
                DatagramPacket packet = new DatagramPacket(data, data.length,InetAddress.getByName(getBroadcastAddress(context).getHostAddress()), 6091);
                // isSend turns true only once the packet is built. Until then, isScan alone makes
                // generateSocket refuse a second scan.
                isSend = true;
                udpSocket.send(packet);
                long startTime = System.currentTimeMillis();
                long sendTime = System.currentTimeMillis();
                while (isSend){
                    // Upper bound only. With scanTime 5000, pings would stop after about 6000 ms,
                    // but the receiver normally calls stopUDP first, which clears isSend.
                    if((System.currentTimeMillis() - startTime) >= (scanTime + 1000)){
                        isSend = false;
                        return;
                    }
                    // Re-sends the same packet every 200 ms by polling the clock.
                    if((System.currentTimeMillis() - sendTime) >= 200){
                        sendTime = System.currentTimeMillis();
                        udpSocket.send(packet);
                        LogUtil.d(TAG,"----send-data--");
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
                LogUtil.d(TAG,"----send--IOException-");
                // A send failure ends the whole scan: the socket is closed and the receiver's
                // blocked read throws.
                stopUDP();
            }
        }
    }

    /**
     * Collects one scan's replies into bulbList, which is handed to the listener once, either at
     * the deadline or on an IOException.
     */
    class ReceiverDataPacketRunnable implements Runnable{

        List<MyBulb> bulbList = new ArrayList<>();
        int scanTime;

        private ReceiverDataPacketRunnable(int scanTime) {
            this.scanTime = scanTime;
        }

        @Override
        public void run() {
            try {
                LogUtil.d(TAG,"-----receiverDataPacket-----"+Thread.currentThread());
                isScan = true;
                // 5 KB buffer; a longer datagram is cut to this size.
                byte[] buffer = new byte[1024*5];
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                long startTime = System.currentTimeMillis();
                while (isScan){
                    LogUtil.d(TAG,"--time--"+(System.currentTimeMillis() - startTime));
                    // The deadline is checked only between receives. The scan therefore ends at
                    // scanTime only while replies keep arriving; otherwise the receive timeout
                    // ends it.
                    if((System.currentTimeMillis() - startTime) >= scanTime){
                        // After destroy nothing is posted, but stopUDP below still closes the
                        // socket.
                        if(!isDestroy) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (receiverBulbListener != null) {
                                        // The device list comes first and then the end signal; the
                                        // IOException path uses the opposite order.
                                        receiverBulbListener.onUDPReceiverAllBulb(bulbList);
                                        receiverBulbListener.onUDPScanEnd();
                                        LogUtil.d(TAG, "---udp-end---" + Thread.currentThread());
                                    }
                                }
                            });
                        }
                        stopUDP();
                        return;
                    }
                    if(udpSocket != null && !udpSocket.isClosed()) {
                        udpSocket.receive(packet);
                        String hostAddress = packet.getAddress().getHostAddress();
                        // Decoded with the platform default charset.
                        String data = new String(packet.getData(), packet.getOffset(), packet.getLength());
                        LogUtil.i(TAG, "---receiveData: " + data + "---"+Thread.currentThread());
                        // This callback runs on the receiver thread, not on the Handler's thread.
                        // A device that replies twice is reported here twice but listed only once
                        // below.
                        if (receiverBulbListener != null && !isDestroy) {
                            handlerTimeDeviceData(data, receiverBulbListener);
                        }
                        addBulbToDataPool(data,bulbList);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                LogUtil.i(TAG, "---receiveData---time---out----");
                // Reached on a receive timeout, on a read error, or when stopUDP on another thread
                // closes the socket.
                stopUDP();
                if(isDestroy){
                    return;
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.i(TAG,"---receiveData---IOException--"+Thread.currentThread());
                        if(receiverBulbListener != null){
                            receiverBulbListener.onUDPScanEnd();
                            receiverBulbListener.onUDPReceiverAllBulb(bulbList);
                        }
                    }
                });
            }
        }
    }

    /**
     * Returns the text between the first and second '=' of a field, or null when there is none.
     * For example, "id=ab" gives ab, while "id=" and "id" give null.
     */
    private static String fieldValue(String field){
        String[] pair = field.split("=");
        return pair.length > 1 ? pair[1] : null;
    }

    /**
     * A reply must have exactly eight '&'-separated fields in fixed order, with the STA IP third.
     * type and ver are only checked for presence and are not stored. Only the first reply seen for
     * each device id is kept.
     */
    private void addBulbToDataPool(String data,List<MyBulb> dataList){
        String[] result = data.split("&");
        if(result.length != 8){
            return;
        }
        String time = fieldValue(result[0]);
        String HostIP = fieldValue(result[1]);
        String deviceID = fieldValue(result[3]);
        String deviceKey = fieldValue(result[4]);
        String deviceName = fieldValue(result[5]);
        String type = fieldValue(result[6]);
        String ver = fieldValue(result[7]);
        if(time == null || HostIP == null || deviceID == null || deviceKey == null
                || deviceName == null || type == null || ver == null){
            return;
        }
        // Unlike fieldValue, a STA field with extra '=' parts fails this check, so "sta=a=b" takes
        // the fallback branch.
        if(result[2].split("=").length == 2) {
            String STAIP = result[2].split("=")[1];
            MyBulb bulb = new MyBulb();
            bulb.setHost_ip(HostIP);
            bulb.setSta_ip(STAIP);
            bulb.setDevice_id(deviceID);
            bulb.setDevice_key(deviceKey);
            bulb.setDevice_name(deviceName);
            bulb.setLan(true);
            boolean isExist = false;
            if (dataList.size() > 0) {
                for(MyBulb b : dataList){
                    if(b.getDevice_id().equals(bulb.getDevice_id())){
                        isExist = true;
                    }
                }
                if(!isExist) {
                    dataList.add(bulb);
                }
            } else {
                dataList.add(bulb);
            }
        }else{
            LogUtil.d(TAG,"----handlerTimeDeviceData--staIP-null-");
            MyBulb bulb = new MyBulb();
            bulb.setHost_ip(HostIP);
            // A reply without a usable STA IP is still listed, with a fixed fallback address.
            bulb.setSta_ip("192.168.4.1");
            bulb.setDevice_id(deviceID);
            bulb.setDevice_key(deviceKey);
            bulb.setDevice_name(deviceName);
            bulb.setLan(true);
            boolean isExist = false;
            if (dataList.size() > 0) {
                for(MyBulb b : dataList){
                    if(b.getDevice_id().equals(bulb.getDevice_id())){
                        isExist = true;
                    }
                }
                if(!isExist) {
                    dataList.add(bulb);
                }
            } else {
                dataList.add(bulb);
            }
        }
    }

    /*处理发现的单个device信息并以bulb对象回调*/
    private void handlerTimeDeviceData(String data,OnUDPReceiverBulbListener listener){
        // Uses the same parsing and checks as addBulbToDataPool, but without deduplication; a
        // reply without a STA IP is only logged and not reported.
        String[] result = data.split("&");
        if(result.length != 8){
            return;
        }
        String time = fieldValue(result[0]);
        String HostIP = fieldValue(result[1]);
        String deviceID = fieldValue(result[3]);
        String deviceKey = fieldValue(result[4]);
        String deviceName = fieldValue(result[5]);
        String type = fieldValue(result[6]);
        String ver = fieldValue(result[7]);
        if(time == null || HostIP == null || deviceID == null || deviceKey == null
                || deviceName == null || type == null || ver == null){
            return;
        }
        if(result[2].split("=").length == 2) {
            String STAIP = result[2].split("=")[1];
            MyBulb bulb = new MyBulb();
            bulb.setHost_ip(HostIP);
            bulb.setSta_ip(STAIP);
            bulb.setDevice_id(deviceID);
            bulb.setDevice_key(deviceKey);
            bulb.setDevice_name(deviceName);
            bulb.setLan(true);
            listener.onUDPReceiverTimeBulb(bulb);
        }else{
            LogUtil.d(TAG,"----handlerTimeDeviceData--staIP-null-");
        }
    }

}
