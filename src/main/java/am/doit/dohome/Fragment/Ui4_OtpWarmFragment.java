/*
 * Drives the white channel of an OTP light through brightness and colour-temperature seek bars, an
 * on/off switch, pairing, a timer dialog, five preset effects and four mode tiles. The seek bars,
 * effect buttons and mode tiles each build a hex command string ending in the device's group ID
 * and "0000", and pass it to the device's doAction with the parent activity. Seek-bar drags are
 * throttled through the shared LastSendTime, and releasing a bar sends one final command.
 * onActivityCreated must run before any listener fires, because it sets parent and device and
 * wires the views. onBackPressed saves both progress values, and initView restores them.
 */
package am.doit.dohome.Fragment;

import am.doit.dohome.Activity.Ui4_OTPControlActivity;
import am.doit.dohome.Device.BaseDevice;
import am.doit.dohome.Device.OTPLight;
import am.doit.dohome.MyView.ViewExpand.BaseView;
import am.doit.dohome.MyView.ViewExpand.MySwitch;
import am.doit.dohome.MyView.ViewExpand.OtpTouchView;
import am.doit.dohome.MyView.ViewExpand.ViewHolder;
import am.doit.dohome.R;
import am.doit.dohome.Utilities.Conversion;
import am.doit.dohome.Utilities.LogUtil;
import am.doit.dohome.Utilities.MySpUtil;
import am.doit.dohome.Utilities.ToastUtil;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

/**
 * UI4,OTP白光的控制界面.
 */
public class Ui4_OtpWarmFragment extends Fragment implements OnSeekBarChangeListener, OnClickListener {

    /**
     * Minimum gap in milliseconds between throttled seek-bar commands.
     */
    public static final int CMD_INTERVAL = 50;
    /**
     * Temperature bounds: progress 0 to 100 maps linearly onto 2000 to 9000, a span of 7000.
     */
    public static final int TEMP_MIN = 2000;
    public static final int TEMP_MAX = 9000;
    public static final int TEMP_RANG = TEMP_MAX - TEMP_MIN;

    private Ui4_OTPControlActivity parent;
    private View rootView;// 主布局
    private BaseDevice device;// 单个设备

    private AppCompatSeekBar seekBar_br, seekBar_temp;
    private AppCompatTextView br_percent;// 亮度的百分比
    private MySwitch mSwitch;
    private OtpTouchView mLampNight, mModeTemp, mModeRead, mLampAssist;

    private int progress_br = 100;// 进度条白光亮度
    private int progress_temp = 50;// 进度白光色温
    /**
     * Time of the last throttled send from either seek bar, so dragging one bar can hold back a
     * send from the other; 0 lets the next check pass.
     */
    private long LastSendTime = 0;

    /**
     * Colour-temperature bar listener; it stores progress_temp and reuses the throttled builder
     * while dragging.
     */
    private final OnSeekBarChangeListener TEMP_LISTENER = new OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            progress_temp = progress;
            handleWarmColorChanged();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            progress_temp = seekBar.getProgress();
            // Zeroing the timestamp makes the following call pass the throttle, so the value at
            // release is always sent.
            LastSendTime = 0;
            handleWarmColorChanged();
            device.setCurrOperation(1);
        }
    };

    /**
     * 白光亮度/色温变更.
     */
    private void handleWarmColorChanged() {
        // Sends only when more than CMD_INTERVAL ms have passed; otherwise the change is dropped
        // until a later move or the release.
        if ((System.currentTimeMillis() - LastSendTime) > CMD_INTERVAL) {
            OTPLight otpLight = (OTPLight) device;
            // The cast gives null when device is null, so this returns before any command is
            // built.
            if (otpLight == null) {
                return;
            }
            String group = Conversion.intToHexStr(otpLight.getGroupID(), 2);
            // Integer arithmetic with multiplication first; for example progress 50 gives 2000 +
            // 7000 * 50 / 100 = 5500, and progress 0 gives 2000.
            int getTemp = TEMP_MIN + TEMP_RANG * progress_temp / 100;
            String temp = Conversion.intToHexStr(getTemp, 4);
            // This command never carries brightness below 10, so a brightness of 5 is sent as 10,
            // while the brightness command itself allows down to 1.
            int br = progress_br < 10 ? 10 : progress_br;// 计算亮度值
            String brS = Conversion.intToHexStr(br, 2);
            // Layout: "81", four hex digits of temperature, two of brightness, "00", the group,
            // then "0000".
            String cmd = "81" + temp + brS + "00" + group + "0000";
            otpLight.doAction(parent, cmd, true);
            LogUtil.e(LogUtil.OTP, "=== handleWarmColor: Temp= " + getTemp + "(" + temp + "), Br=" + progress_br);
            LastSendTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The bar may report 0, but the label, the stored value and the command all use 1.
        if (progress < 1) {
            progress = 1;// 最低亮度为1
        }
        progress_br = progress;
        // 更新亮度百分比
        br_percent.setText(progress_br + "%");
        // Same shared throttle as the temperature bar; the label above is updated even when no
        // command is sent.
        if ((System.currentTimeMillis() - LastSendTime) > CMD_INTERVAL) {
            OTPLight otpLight = (OTPLight) device;
            String group = Conversion.intToHexStr(otpLight.getGroupID(), 2);
            StringBuilder command = new StringBuilder();
            // Brightness command prefix; the frame is "8A", brightness, "000000", group, "0000".
            command.append("8A");
            // 两个字节的亮度值
            String brightStr = Conversion.intToHexStr(progress, 2);
            command.append(brightStr);
            // 拼接6个字节"0"+2个字节的组+"0000"
            command.append("000000");
            command.append(group);
            command.append("0000");
            String cmd = command.toString();
            otpLight.doAction(parent, cmd, true);
            LastSendTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Unlike the drag handler, this send is not throttled, so the last position always reaches
        // the device.
        int progress = seekBar.getProgress();
        if (progress < 1) {
            progress = 1;// 最低亮度为1
        }
        progress_br = progress;
        // 更新亮度百分比
        br_percent.setText(progress_br + "%");
        // 最终的进度值,发一次命令
        OTPLight otpLight = (OTPLight) device;
        String group = Conversion.intToHexStr(otpLight.getGroupID(), 2);
        StringBuilder command = new StringBuilder();
        command.append("8A");
        // 两个字节的亮度值
        String brightStr = Conversion.intToHexStr(progress, 2);
        command.append(brightStr);
        // 拼接6个字节"0"+2个字节的组+"0000"
        command.append("000000");
        command.append(group);
        command.append("0000");
        String cmd = command.toString();
        // The release send passes false as the last argument, while the drag sends pass true.
        otpLight.doAction(parent, cmd, false);
        LogUtil.e(LogUtil.OTP, "============================== Stop_Progress: " + progress);
    }

    /**
     * Writes both values under the "Otp" store with the keys that initView reads back; the hosting
     * activity has to call this, as it is not a Fragment callback.
     */
    public void onBackPressed() {
        // 保存变量值
        MySpUtil.putInt(parent, "Otp", "key_warm_otp_progress_br", progress_br);
        MySpUtil.putInt(parent, "Otp", "key_warm_otp_progress_temp", progress_temp);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Tells the parent activity on every show or hide of this fragment.
        parent.handleFragShow();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is kept in rootView so that initView can find the controls later.
        rootView = inflater.inflate(R.layout.ui4_fragment_otp_warm, null);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 初始化变量
        parent = (Ui4_OTPControlActivity) getActivity();
        device = parent.getDevice();
        // 初始化界面
        initView();
    }

    private void initView() {
        // 初始化监听器
        rootView.findViewById(R.id.ui4_otp_warm_pairing).setOnClickListener(this);
        rootView.findViewById(R.id.ui4_otp_warm_timer).setOnClickListener(this);
        rootView.findViewById(R.id.ui4_otp_warm_effect_white).setOnClickListener(this);
        rootView.findViewById(R.id.ui4_otp_warm_effect_dawn).setOnClickListener(this);
        rootView.findViewById(R.id.ui4_otp_warm_effect_neutral).setOnClickListener(this);
        rootView.findViewById(R.id.ui4_otp_warm_effect_sunset).setOnClickListener(this);
        rootView.findViewById(R.id.ui4_otp_warm_effect_yellow).setOnClickListener(this);
        // 开关按钮
        mSwitch = (MySwitch) rootView.findViewById(R.id.ui4_otp_warm_switch);
        mSwitch.setNewStyle(true);
        mSwitch.setOnClickListener(this);
        // 亮度条
        progress_br = MySpUtil.getInt(parent, "Otp", "key_warm_otp_progress_br", 100);
        br_percent = (AppCompatTextView) rootView.findViewById(R.id.ui4_otp_warm_br_rate);
        seekBar_br = (AppCompatSeekBar) rootView.findViewById(R.id.ui4_otp_warm_brightness_seekbar);
        // The progress is set before the listener is attached, so restoring the saved value does
        // not send a command.
        seekBar_br.setProgress(progress_br);
        br_percent.setText(progress_br + "%");
        seekBar_br.setOnSeekBarChangeListener(this);
        // 白光色温
        seekBar_temp = (AppCompatSeekBar) rootView.findViewById(R.id.ui4_otp_warm_temp_seekbar);
        // Defaults to 50, which maps to 5500 through handleWarmColorChanged.
        progress_temp = MySpUtil.getInt(parent, "Otp", "key_warm_otp_progress_temp", 50);
        // As with brightness, the listener is attached after the restore, so no command goes out
        // at start.
        seekBar_temp.setProgress(progress_temp);
        seekBar_temp.setOnSeekBarChangeListener(TEMP_LISTENER);
        // 夜灯
        mLampNight = (OtpTouchView) rootView.findViewById(R.id.ui4_otp_warm_lamp_night);
        mLampNight.setDatas(getString(R.string.night_light), "一", parent.getResources().getDrawable(R.drawable.ui4_otp_lamp_night));
        mLampNight.setListener(mTouchViewListener);
        // 色温
        mModeTemp = (OtpTouchView) rootView.findViewById(R.id.ui4_otp_warm_mode_temp);
        mModeTemp.setDatas(getString(R.string.warm_color), "一", parent.getResources().getDrawable(R.drawable.ui4_otp_temp));
        mModeTemp.setListener(mTouchViewListener);
        // 阅读
        mModeRead = (OtpTouchView) rootView.findViewById(R.id.ui4_otp_warm_mode_read);
        mModeRead.setDatas(getString(R.string.mode_read), "一", parent.getResources().getDrawable(R.drawable.ui4_otp_read));
        mModeRead.setListener(mTouchViewListener);
        // 辅灯
        mLampAssist = (OtpTouchView) rootView.findViewById(R.id.ui4_otp_warm_lamp_assist);
        mLampAssist.setDatas(getString(R.string.auxiliary_light), "一", parent.getResources().getDrawable(R.drawable.ui4_otp_lamp_assist));
        mLampAssist.setListener(mTouchViewListener);
    }

    /**
     * Handles the timer, pairing, switch and the five effect buttons.
     */
    @Override
    public void onClick(View v) {
        OTPLight otpLight = (OTPLight) device;
        // The group string is built for every click, including the timer and switch, which do not
        // use it.
        String group = Conversion.intToHexStr(otpLight.getGroupID(), 2);
        switch (v.getId()) {
            case R.id.ui4_otp_warm_timer:// 定时开关
                parent.showDelayerSetDialog();
                break;
            case R.id.ui4_otp_warm_pairing:// 对码
                otpLight.doPairing(true);
                LogUtil.e(LogUtil.OTP, "操作: 对码--> ");
                ToastUtil.showToast(getActivity(), getActivity().getString(R.string.otp_pairing));
                break;
            case R.id.ui4_otp_warm_switch:
                // Touch block 1 turns the light on and 2 turns it off; any other id does nothing.
                int id = mSwitch.getTouchBlockId();
                if (id == 1) {
                    LogUtil.e(LogUtil.OTP, "操作: 开关--> 打开");
                    otpLight.turnOn(parent, true, true);
                } else if (id == 2) {
                    LogUtil.e(LogUtil.OTP, "操作: 开关--> 关闭");
                    otpLight.turnOn(parent, true, false);
                }
                break;
            case R.id.ui4_otp_warm_effect_white:// 白光
                // Effect commands share one layout: "88", an effect number from 01 to 05,
                // "000000", group, "0000".
                String cmdW = "8801" + "000000" + group + "0000";
                otpLight.doAction(parent, cmdW, true);
                LogUtil.e(LogUtil.OTP, "操作: 灯效---> 白光");
                break;
            case R.id.ui4_otp_warm_effect_dawn:// 晨光
                String cmdDawn = "8802" + "000000" + group + "0000";
                otpLight.doAction(parent, cmdDawn, true);
                LogUtil.e(LogUtil.OTP, "操作: 灯效---> 晨光");
                break;
            case R.id.ui4_otp_warm_effect_neutral:// 中性
                String cmdNeutral = "8803" + "000000" + group + "0000";
                otpLight.doAction(parent, cmdNeutral, true);
                LogUtil.e(LogUtil.OTP, "操作: 灯效---> 中性光");
                break;
            case R.id.ui4_otp_warm_effect_sunset:// 落日
                String cmdSunset = "8804" + "000000" + group + "0000";
                otpLight.doAction(parent, cmdSunset, true);
                LogUtil.e(LogUtil.OTP, "操作: 灯效---> 夕阳");
                break;
            case R.id.ui4_otp_warm_effect_yellow:// 黄光
                String cmdYellow = "8805" + "000000" + group + "0000";
                otpLight.doAction(parent, cmdYellow, true);
                LogUtil.e(LogUtil.OTP, "操作: 灯效---> 黄光");
                break;
        }
    }

    /**
     * Mode-tile listener: touch down switches the tile to the touch colour and border, and touch
     * up restores white and sends the tile's command, picked by comparing the view with the four
     * tile fields.
     */
    private BaseView.Listener mTouchViewListener = new BaseView.SimpleListener() {
        @Override
        public void onTouchDown(BaseView view, ViewHolder holder) {
            holder.setTextViewColor(R.id.otp_touch_view_title, parent.getResources().getColor(R.color.myTouchColor));
            holder.setTextViewColor(R.id.otp_touch_view_des, parent.getResources().getColor(R.color.myTouchColor));
            holder.setViewBackgroundResource(R.id.otp_touch_view_root, R.drawable.my_corner05_border_touch_down);
        }

        @Override
        public void onTouchUp(BaseView view, ViewHolder holder) {
            holder.setTextViewColor(R.id.otp_touch_view_title, parent.getResources().getColor(R.color.White));
            holder.setTextViewColor(R.id.otp_touch_view_des, parent.getResources().getColor(R.color.White));
            holder.setViewBackgroundResource(R.id.otp_touch_view_root, R.drawable.my_corner05_border_touch_up);
            // 发命令控制灯
            OTPLight otpLight = (OTPLight) device;
            String group = Conversion.intToHexStr(otpLight.getGroupID(), 2);
            if (view == mLampNight) {
                String cmdN = "8404" + "0000" + "00" + group + "0000";
                otpLight.doAction(parent, cmdN, true);
                LogUtil.e(LogUtil.OTP, "操作: 模式---> 夜灯");
            } else if (view == mModeTemp) {
                String cmdT = "8700" + "0000" + "00" + group + "0000";
                otpLight.doAction(parent, cmdT, true);
                LogUtil.e(LogUtil.OTP, "操作: 模式---> 色温");
            } else if (view == mModeRead) {
                // Same "81" prefix and length as the temperature command, with fixed digits in the
                // temperature and brightness slots; unlike the other tiles it writes no log line.
                String cmdR = "8123" + "2864" + "00" + group + "0000";
                otpLight.doAction(parent, cmdR, true);
            } else if (view == mLampAssist) {
                // The only tile command with no high first byte; it is built in the same frame as
                // the other tiles.
                String cmdA = "0500" + "0000" + "00" + group + "0000";
                otpLight.doAction(parent, cmdA, true);
                LogUtil.e(LogUtil.OTP, "操作: 模式---> 辅灯");
            }
        }
    };
}
