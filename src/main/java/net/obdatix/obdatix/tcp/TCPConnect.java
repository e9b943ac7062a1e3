/*
 * Manages one TCP socket to a bulb on port 5555. connect queues socket creation on the supplied
 * executor. Once connected, the listener is told, a read task is queued on the same executor, and
 * a heartbeat command is sent every 3 seconds. Each line received goes to the listener with the
 * device id, and read or write errors tear the connection down and reconnect unless release was
 * called. The read loop occupies an executor thread for the life of the connection, so sends need
 * another free thread.
 */
package net.obdatix.obdatix.tcp;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.net.Socket;
import java.util.concurrent.ExecutorService;

import net.obdatix.obdatix.util.LogUtil;

public class TCPConnect {
    private static final String TAG = "TCPConnect";
    //TCP Socket 端口号==>5555
    private static final int PORT = 5555;
    //心跳JSON指令
    private static final String CMD_BULB_HEART_BEAT = "{\"cmd\":4}\r\n";

    private Socket socket;
    //编码读缓冲
    private InputStreamReader isRead;
    private BufferedReader bRead = null;
    //编码写缓冲
    private OutputStreamWriter osWriter;
    private BufferedWriter bWriter = null;
    private String deviceId;
    private String bulbIp;
    private ExecutorService executorService;
    private OnTCPConnectListener tcpConnectListener;
    private ReadRunnable readRunnable;
    /**
     * Set by release and cleared by both connect overloads; checked before socket creation and
     * before any reconnect.
     */
    private boolean isRelease = false;

    /**
     * 1.0 构造函数
     *
     * @param deviceId    设备id
     * @param bulbIp      设备IP
     * @param executor    socket从线程池创建线程执行
     * @param connectLisn 接口回调
     */
    public TCPConnect(String deviceId, String bulbIp, ExecutorService executor, OnTCPConnectListener connectLisn) {
        this.bulbIp = bulbIp;
        this.deviceId = deviceId;
        executorService = executor;
        tcpConnectListener = connectLisn;
    }

    /**
     * 2.0 构建socket通信
     */
    private void createSocket() {
        try {
            // connect() clears this flag before queuing, so a reconnect still queued when
            // release() runs does not open a new socket.
            if (isRelease) {
                return;
            }
            Log.i("bulbIp","---"+bulbIp);
            // Blocks until the connection succeeds or fails, which is fine because this runs on an
            // executor thread.
            socket = new Socket(bulbIp, PORT);
            // A read that waits 10 seconds without data throws SocketTimeoutException, an
            // IOException, so the read loop then disconnects and reconnects.
            socket.setSoTimeout(10000);
            isRead = new InputStreamReader(socket.getInputStream());
            bRead = new BufferedReader(isRead);
            osWriter = new OutputStreamWriter(socket.getOutputStream());
            bWriter = new BufferedWriter(osWriter);
            // The listener hears of the connection before the reader and heartbeat start.
            tcpConnectListener.onTCPConnectSucceed(deviceId, this);

            /**开启接收线程处理接收的数据*/
            startReceiver();
            startHeartBeat();
        } catch (IOException | NullPointerException e) {
            // A failed connect is only printed; no retry is scheduled from here.
            e.printStackTrace();
        }
    }

    /**
     * 3.0 开启心跳任务线程
     */
    @SuppressLint("HandlerLeak")
    private Handler heartBeatHandler = new Handler();

    private void startHeartBeat() {
        LogUtil.d(TAG, "---startHeartBeat---");
        heartBeatHandler.post(hearBeatRunnable);
    }

    private Runnable hearBeatRunnable = new Runnable() {
        @Override
        public void run() {
            sendCMD(CMD_BULB_HEART_BEAT);
            // Reposts itself every 3000 ms until disConnect removes it. Each run only queues the
            // write on the executor, so the handler thread never blocks on the socket.
            heartBeatHandler.postDelayed(hearBeatRunnable, 3000);
        }
    };

    /**
     * 4.1 开启socket连接
     */
    public void connect() {
        isRelease = false;
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                createSocket();
            }
        });
    }

    /**
     * 4.2 socket连接后发送一条指令
     *
     * @param cmd String
     */
    public void connect(final String cmd) {
        isRelease = false;
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                createSocket();
                // Queued after createSocket returns. If connecting failed, sendCMD finds no socket
                // and drops the command.
                sendCMD(cmd);
            }
        });
    }

    /**
     * 5.0 开启接收线程
     */
    private void startReceiver() {
        LogUtil.d(TAG, "---startReceiver---");
        readRunnable = new ReadRunnable(socket, tcpConnectListener);
        executorService.execute(readRunnable);
    }

    /**
     * 5.1 接收socket数据
     */
    private class ReadRunnable implements Runnable {
        boolean isStart = true;
        /**
         * Weak references to the socket and listener; if either has been cleared when run starts,
         * the task ends at once.
         */
        WeakReference socketReference, listenerReference;

        public ReadRunnable(Socket s, OnTCPConnectListener l) {
            socketReference = new WeakReference(s);
            listenerReference = new WeakReference(l);
        }

        public void stopRead() {
            isStart = false;
            try {
                if (socketReference != null) {
                    Socket s = (Socket) socketReference.get();
                    if (!s.isClosed()) {
                        s.close();
                    }
                    socketReference = null;
                }
                if (listenerReference != null) {
                    listenerReference = null;
                }
            } catch (IOException e) {
            }
        }

        @Override
        public void run() {
            try {
                String content;
                Socket s = null;
                OnTCPConnectListener l = null;
                if (socketReference != null) {
                    s = (Socket) socketReference.get();
                }
                if (listenerReference != null) {
                    l = (OnTCPConnectListener) listenerReference.get();
                }
                if (s == null || l == null) {
                    return;
                }
                while (isStart) {

                    if (!s.isClosed() && !s.isInputShutdown() && bRead != null) {
                        // readLine returns null at end of stream. Turning that into an IOException
                        // sends it down the same reconnect path as a read error.
                        if ((content = bRead.readLine()) == null) {
                            throw new IOException("Connection closed by peer");
                        }
                        if (l != null) {
                            l.onTCPReceiverListener(content, deviceId);
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                // stopRead clears isStart before closing the socket, so the exception caused by
                // disConnect or release does not trigger a reconnect.
                if (!isRelease && isStart) {
                    disConnect();
                    connect();
                }
            }
        }
    }

    /**
     * 6.0 给socket发送数据
     *
     * @param cmd String
     */
    public void sendCMD(final String cmd) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Commands sent while no socket is open are dropped without notice.
                    if (socket != null && !socket.isClosed() && !socket.isOutputShutdown()) {
                        if (cmd != null && !cmd.equals("")) {
                            LogUtil.d(TAG, "--sendCMD--" + cmd);
                            bWriter.write(cmd);
                            bWriter.flush();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // After a write error the same command is sent again once the new connection
                    // is made, unless release was called.
                    if (!isRelease) {
                        disConnect();
                        connect(cmd);
                    }
                }
            }
        });


    }

    /**
     * 7.0 检测连接状态
     *
     * @return boolean
     */
    public boolean isConnect() {
        if (socket != null) {
            // Socket.isConnected stays true after a successful connect even once the socket is
            // closed. This only turns false when disConnect sets the field to null.
            return socket.isConnected();
        }
        return false;
    }

    /**
     * 8.0 断开连接，不释放线程
     */
    public void disConnect() {
        // The heartbeat is stopped first so it does not queue writes against streams that are
        // being closed.
        heartBeatHandler.removeCallbacks(hearBeatRunnable);
        if (readRunnable != null) {
            readRunnable.stopRead();
        }
        try {
            if (bRead != null) {
                bRead.close();
                bRead = null;
            }
            if (bWriter != null) {
                bWriter.close();
                bWriter = null;
            }
            if (socket != null) {
                socket.close();
                socket = null;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        LogUtil.d(TAG, "--disConnect--");
    }

    public void release() {
        // Set before disConnect so a pending reconnect finds isRelease true and does not open a
        // new socket.
        isRelease = true;
        disConnect();
        LogUtil.d(TAG, "--release--");
    }

    /**
     * 接口回调
     */
    public interface OnTCPConnectListener {
        void onTCPConnectSucceed(String bulbID, TCPConnect tcpConnect);

        void onTCPReceiverListener(String message, String deviceId);
    }

}
