/*
 * Pushes a firmware image to a bulb over a TCP connection on srvPort, using a framed request and
 * reply protocol. OTA_start drives the exchange. It asks the bulb which slot it runs from, then
 * opens the firmware file for the other slot. After that it sends one frame built by getOnePkg
 * each time the bulb asks for the next one, until the bulb confirms the last frame. targetFileSize
 * and currSendLen are shared between OTA_start and getOnePkg, which uses them to decide which
 * frame is the final one. Progress, completion and failure go to the optional OTAListener.
 */
package com.dalrero;

import static com.dalrero.Constants.CLI_SEND_LAST_PKG;
import static com.dalrero.Constants.CLI_SEND_NEXT_PKG;
import static com.dalrero.Constants.PAYLOAD_SIZE;
import static com.dalrero.Constants.PKG_TAIL;
import static com.dalrero.Constants.SLOT1;
import static com.dalrero.Constants.SLOT2;
import static com.dalrero.Constants.SRV_REQ_NEXT_PKG;
import static com.dalrero.Constants.SRV_RESP_LAST_PKG;
import static com.dalrero.Constants.SRV_RESP_SLOT;
import static com.dalrero.Constants.SRV_RESP_STARTED;
import static com.dalrero.Constants.srvPort;

import android.content.Context;

import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import net.obdatix.obdatix.bean.BeanFirmware;
import net.obdatix.obdatix.util.LogUtil;

/** 固件升级 */
public class OTAAndroid {

    private String device_id;       // 设备ID
    private String srvIp;           // ip地址
    private BeanFirmware firmware;  // 固件信息
    private OTAListener otaListener;
    private Context context;
    // 客户端包头标志为0xF1
    private final static byte[] reqSlotPkg  = new byte[]{-15,-15,    0x05,  0x0, 0x05, 0x7e};
    private final static byte[] startPkg    = new byte[]{-15,-15,    0x01,  0x0, 0x01, 0x7e};
    private final static byte[] endPkg      = new byte[]{-15,-15,    0x03,  0x0, 0x03, 0x7e};  // 告知灯泡最后ACK n

    /**
     * Set from the chosen firmware file each time the bulb reports its slot; OTA_start divides by
     * it for the progress percent.
     */
    private long targetFileSize = 0;    // 目标升级固件总字节数
    /**
     * Running total of payload bytes already written; getOnePkg adds the bytes it just read to
     * this total and marks the frame as last when the sum equals targetFileSize.
     */
    private int currSendLen = 0;        // 当前已经发送的固件字节数

    public OTAAndroid(String device_id, String ip, BeanFirmware firmware, OTAListener listener, Context context) {
        this.device_id = device_id;
        this.srvIp = ip;
        this.firmware = firmware;
        this.otaListener = listener;
        this.context = context;
    }

    /** 读取文件 */
    public long getFileSize(String fileName){
        long size = 0;
        File file = new File(fileName);

        // Yields the length in bytes, or -1 when the path is missing or is not a regular file, so
        // 0 means an existing empty file.
        if(file.exists() && file.isFile()){
            size = file.length();
        }else{
            System.out.println("file not exists");
            size = -1;
        }

        return  size;
    }

    /** 计算校验和：从指令字节开始，累加指令、负载长度和负载，取低8位 */
    public byte getChksum(byte[] onePkg){

        int payload_len = (onePkg[3]  & 0XFF);

        int checksum = 0;
        // Sums 2 + payload_len bytes from index 2, that is the command, the length byte and the
        // payload; the byte cast keeps only the low 8 bits, e.g. a sum of 0x1F3 gives 0xF3.
        for(int i=0;i<(2+payload_len);i++){
            checksum += (onePkg[2+i]  & 0XFF);
        }

        return (byte) checksum;
    }

    /** 从文件中获取一组小数据包：f1 f1 + command[1] + payload_len[1] + payload[len] + checksum[1] + 7e */
    public byte[] getOnePkg(InputStream is){

        byte[] retByte = new byte[PAYLOAD_SIZE + 6];     // 固定6个，包头标志2bytes、指令1byte、负载长度1byte、校验和1byte、包尾1byte

        retByte[0] = (byte)(0xf1);
        retByte[1] = (byte)(0xf1);
        retByte[2] = (byte)(CLI_SEND_NEXT_PKG);

        int i = 0;
        // Reads one byte at a time until PAYLOAD_SIZE bytes are taken, the stream ends or a read
        // throws; afterwards i is the count of payload bytes stored from index 4.
        do{
            try {
                int read_byte = is.read();
                if (read_byte == -1){
                    break;
                }
                retByte[4+i] = (byte)read_byte;
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }while(++i < PAYLOAD_SIZE);

        // Checked before the size branches, so a short or a full frame can be marked last; e.g.
        // for a 480-byte file the second frame gives 240 + 240 = 480 and is sent as
        // CLI_SEND_LAST_PKG.
        if((currSendLen + i) == (int) targetFileSize){     // 这次发送数据就是最后的有效字节数据
            retByte[2] = (byte)(CLI_SEND_LAST_PKG);
        }

        // A short frame is cut to exactly i + 6 bytes, e.g. a 500-byte file's third frame has i =
        // 20, checksum at 24, tail at 25, 26 bytes in all; the length byte is stored first because
        // getChksum reads it.
        if(i < PAYLOAD_SIZE){   	// 负载不满的包
            byte[] tempByte = new byte[i+3+1+1+1];
            retByte[3] = (byte)(i);     //计算payload_len
            retByte[4+i+1] = (byte)(PKG_TAIL);  // 包尾
            retByte[4+i] = getChksum(retByte);	// 计算checksum

            for(int j = 0 ;j < tempByte.length;j++) {
                tempByte[j] = retByte[j];
            }

            System.out.printf("pkg[0]=%02x, pkg[1]=%02x\r\n",tempByte[0],tempByte[1]);

            return tempByte;
        } else if(i == PAYLOAD_SIZE){
            // A full frame returns the 246-byte buffer unchanged, with the checksum at index 244
            // and the tail at 245.
            retByte[3] = (byte)(PAYLOAD_SIZE);  // 计算payload_len( 240 )
            retByte[PAYLOAD_SIZE+4+1] = (byte)(PKG_TAIL);
            retByte[PAYLOAD_SIZE+4] = getChksum(retByte);
            return retByte;
        }else{		// payload_len  > 240字节
            System.out.println("panic: read byte > PAYLOAD_SIZE");

            return null;
        }
    }

    public void OTA_start(){
        int recvSlot = -1;  //接收到的灯泡当前所在的slot：1或2

        FileInputStream is = null;
        Socket socket = null;

        try {
            socket = new Socket(srvIp, srvPort);

            OutputStream ouPutStream = socket.getOutputStream();
            DataOutputStream out = new DataOutputStream(ouPutStream);

            InputStream inPutStream = socket.getInputStream();

            out.write(reqSlotPkg);
            System.out.println("reading recv");
            while (true) {
                byte[] serverMessage = new byte[128];
                // Each reply is read into a fresh 128-byte buffer and only its first bytes are
                // examined; replies start with 0xF2 0xF2 and a command byte.
                if (inPutStream.read(serverMessage) == -1) throw new EOFException();  // device closed
                if ((serverMessage[0] == (byte)0xf2) && (serverMessage[1] == (byte)0xf2) && (serverMessage[2]) == (byte)SRV_RESP_SLOT) {	 // 判断起始标志,跳过0x0
                    recvSlot = serverMessage[4];
                    System.out.println("current slot is " + recvSlot);

                    File file;
                    // Picks the image for the slot the bulb is not running: slot 1 loads getUrl2's
                    // file and slot 2 loads getUrl1's. Any other value ends the session without
                    // calling the listener.
                    if(recvSlot == SLOT1)
                        file = new File(firmware.getUrl2());
                    else if(recvSlot == SLOT2)
                        file = new File(firmware.getUrl1());
                    else
                    {
                        System.out.println("error slot index");
                        socket.close();
                        return;
                    }
                    if (is != null) is.close();
                    is = new FileInputStream(file);
                    targetFileSize = file.length();
                    System.out.printf("target file size: %d\r\n",targetFileSize);

                    out.write(startPkg);
                } else if((serverMessage[0] == (byte)0xf2) && (serverMessage[1] == (byte)0xf2) && (serverMessage[2]  == (byte)SRV_RESP_STARTED || serverMessage[2] == (byte)SRV_REQ_NEXT_PKG)){  // 接收到 f2f2 07/08 ，开始发送一个包

                    byte[] newpkg = null;

                    newpkg = getOnePkg(is);
                    out.write(newpkg);
                    // Advances by the length byte of the frame just sent; getOnePkg compared
                    // against the total before this update.
                    currSendLen += (newpkg[3] & 0xff);
                    System.out.println("already sent: %" + currSendLen * 100 / targetFileSize);

                    if (otaListener != null) {
                        // Uses long division, e.g. 480 of 500 bytes gives 96.
                        otaListener.otaProgress(device_id, (100 * currSendLen) / targetFileSize);
                    }

                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else if ((serverMessage[0] == (byte)0xf2) && (serverMessage[1] == (byte)0xf2) && (serverMessage[2] == (byte)SRV_RESP_LAST_PKG)) {
                    ouPutStream.write(endPkg);
                    System.out.println("send file end");
                    if (otaListener != null) {
                        otaListener.otaEnd(device_id);
                    }

                    socket.close();
                    return;
                } else {
                    // Reports otaFail but stays in the loop, so reading goes on.
                    if (otaListener != null) {
                        otaListener.otaFail();
                    }
                    LogUtil.d("ota","---unknown response type---");
                    System.out.println("unknown response type");
                }
            }
        } catch (Exception e) {
            if (otaListener != null) {
                otaListener.otaFail();
            }
            LogUtil.d("ota","---SOCKET-Exception--");
            e.printStackTrace();
        } finally {
            // Runs on every exit, including the early returns, and ignores errors while closing.
            try { if (is != null) is.close(); } catch (Exception ignored) {}
            try { if (socket != null) socket.close(); } catch (Exception ignored) {}
        }

    }
}
