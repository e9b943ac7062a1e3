/*
 * Defines integer event codes and thin static wrappers over the default EventBus instance. Senders
 * post a BaseEventModel through sendEvent or sendStickyEvent. Receivers subscribe and leave
 * through register and unregister, which check isRegistered first.
 */
package net.obdatix.obdatix.event;

import org.greenrobot.eventbus.EventBus;

public class BulbEvent {
    /**
     * 登录成功
     */
    public final static int CODE_LOGIN_SUCCEED = 0x333333;
    /**
     * 添加新灯泡
     */
    public final static int CODE_ADD_BULB_SUCCEED = 0x666666;
    /**
     * 更换设备信号 - 灯的颜色
     */
    public final static int CODE_COLOR = 0x151515;
    /**
     * 更换设备信号 - 设备的电源
     */
    public final static int CODE_FLOW = 0x161616;
    /**
     * 更换设备信号 - MyLightFragment
     */
    public final static int CODE_MY_LIGHT = 0x888888;
    /**
     * 灯泡绑定成功
     */
    public final static int CODE_BULB_BIND_SUCCEED = 0x777777;
    /**
     * 灯泡重命名了
     */
    public final static int CODE_BULB_RENAME = 0x111111;
    /**
     * These undescribed codes, like the ones above, each hold a value distinct from every other
     * constant here.
     */
    public final static int CODE_BULB_DELETE = 0x222222;
    public final static int CODE_TIP_NEXT_STEP = 0x555555;

    public final static int CODE_MUSIC = 0x121212;
    public final static int CODE_CAMERA = 0x131313;
    public final static int CODE_MICROPHONE = 0x999999;
    public final static int CODE_SUN = 0x141414;

    public static void sendEvent(BaseEventModel eventModel) {
        EventBus.getDefault().post(eventModel);
    }

    /**
     * EventBus keeps a sticky post, so a subscriber registered later still receives the latest
     * model.
     */
    public static void sendStickyEvent(BaseEventModel eventModel) {
        EventBus.getDefault().postSticky(eventModel);
    }

    public static void register(Object register) {
        // The guard skips a second registration, which EventBus itself would reject with an
        // exception.
        if (!EventBus.getDefault().isRegistered(register))
            EventBus.getDefault().register(register);
    }

    public static void unregister(Object register) {
        if (EventBus.getDefault().isRegistered(register))
            EventBus.getDefault().unregister(register);
    }
}
