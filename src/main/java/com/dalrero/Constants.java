package com.dalrero;

/** 公用Constants */
public class Constants {
    
    public final static int srvPort = 6093;             // 灯泡监听端口
    public static final String fwName1 = "user1.bin";   // 模组固件文件名1
    public static final String fwName2 = "user2.bin";   // 模组固件文件名2

    /** 数据包格式: f1 f1 + command[1] + payload_len[1] + payload[len] + checksum[1] + 7e */
    public static final byte CLI_SEND_NEXT_PKG = 0x02;      // 客户端POST数据包
    /**
     * Replaces CLI_SEND_NEXT_PKG in the frame that carries the final bytes of the file.
     */
    public static final byte CLI_SEND_LAST_PKG = 0x09;      // 客户端POST最后一个数据包
    public static final byte SRV_RESP_SLOT     = 0x06;      // 服务器返回用户槽信息（第一步）
    public static final byte SRV_RESP_STARTED  = 0x07;      // 服务器准备就绪可以POST
    public static final byte SRV_REQ_NEXT_PKG  = 0x08;      // 服务器要求客户端POST下一个包
    public static final byte SRV_RESP_LAST_PKG = 0x0a;      // 服务器确认收到了最后一个数据包并写入

    /**
     * 240 fits the one-byte payload_len field as 0xf0; a full frame is 240 + 6 = 246 bytes.
     */
    public static final int PAYLOAD_SIZE     = 240;     // 每个包的最大负载字节数

    public static final byte PKG_TAIL        = 0x7e;        // SERIAL_PKG 帧尾         ~
    public static final int SLOT1 = 0x01;   // 用户槽s1_link
    public static final int SLOT2 = 0x02;   // 用户槽s2_link
}
