/*
 * Control panel for a device with a power switch and four toggles: wind motor, fog, shake and
 * two-level heat. initData reads the starting state from the first entry of
 * WindStudioActivity.bulbList, and getDeviceStat mirrors it in the buttons and status images. Each
 * click vibrates briefly, sends a CMD through the host activity and flips the button's selected
 * state, so the selected flag and the heat button's tag are the only record of the current state.
 * setVisiable and setUnVisiable enable or disable the toggles and change the host's background
 * color. Heat cycles off, level 1, level 2, off.
 */
package net.obdatix.obdatix.ui.bulb.wind;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.obdatix.obdatix.R;
import net.obdatix.obdatix.model.CMD;
import net.obdatix.obdatix.model.MyBulb;
import net.obdatix.obdatix.mvp.base.BaseFragment;
import net.obdatix.obdatix.ui.bulb.OnFrag2ActInteraction;
import net.obdatix.obdatix.ui.bulb.WindStudioActivity;
import net.obdatix.obdatix.util.LogUtil;

public class WindFragment extends BaseFragment implements View.OnClickListener {
    private static String TAG = "WindFragment";

    private ImageView ibSwitch;                                //开关图标
    private ImageView ibWind, ibFog, ibShake, ibWarmed;         //风扇,加湿，振动,加热图标
    /**
     * Status images shown over the background for each active function; ivWindBg only changes its
     * selected state.
     */
    private ImageView ivWindBg, ivWind, ivFog, ivShake, ivWarmed;         //状态图标/背景
    private TextView tv_temp;                                     //显示温度值

    /**
     * Taken from the device in getDeviceStat and shown only once, in initData; it is not updated
     * on later commands.
     */
    private int temp;  //温度值

    private OnFrag2ActInteraction actInteraction;

    private Vibrator vibrator; //振动器实例

    /**
     * First device in the activity's list; the fragment reads it only once, at setup.
     */
    private MyBulb mWind;//加湿器设备实例


    @Override
    public View getCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wind, container, false);
    }

    @Override
    public void initHolder(View view) {
        super.initHolder(view);
        //开关
        ibSwitch = view.findViewById(R.id.ib_wind_switch);
        //加湿/风扇/加热/振动
        ibWind = view.findViewById(R.id.ib_wind_wind);
        ibFog = view.findViewById(R.id.ib_wind_fog);
        ibShake = view.findViewById(R.id.ib_wind_shake);
        ibWarmed = view.findViewById(R.id.ib_wind_warmed);

        ivWindBg = view.findViewById(R.id.iv_warm_wind); //背景
        //加湿器状态图片
        ivFog = view.findViewById(R.id.iv_fog);
        ivWind = view.findViewById(R.id.iv_wind);
        ivShake = view.findViewById(R.id.iv_shake);
        ivWarmed = view.findViewById(R.id.iv_warmed);
        //温度值
        tv_temp = view.findViewById(R.id.tv_wind_temp);
        //传接口实例给fragment（activity给fragment传实例）
        actInteraction = (OnFrag2ActInteraction) mActivity;
    }

    @Override
    public void bindListener(View view) {
        ibSwitch.setOnClickListener(this);
        ibWind.setOnClickListener(this);
        ibShake.setOnClickListener(this);
        ibFog.setOnClickListener(this);
        ibWarmed.setOnClickListener(this);
    }

    @Override
    public void initData() {
        if (WindStudioActivity.bulbList != null && WindStudioActivity.bulbList.size() > 0) {          //列表不为空,取出第一个设备
            mWind = WindStudioActivity.bulbList.get(0);
            getDeviceStat(mWind);

            // Without a device the temperature text keeps whatever the layout sets.
            tv_temp.setText(String.valueOf(temp));
        }

        // onClick calls vibrate on this field, so it must be set before any click is handled.
        vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
    }
    /**
     * 初始化设备状态
     *
     * @param bulb :当前状态实例
     */
    private void getDeviceStat(MyBulb bulb) {
        LogUtil.d(TAG, "--------------getDeviceStat=" + bulb.getPower());
        if (bulb != null) {
            // The temperature is read even when the power is off, so the display still shows it.
            temp = bulb.getTemp();
            if (bulb.getPower() == 0)          //关闭过风扇
            {
                // A powered-off device leaves every toggle disabled and cleared, whatever its
                // other flags say.
                setUnVisiable();
            } else {
                setVisiable();
                if (bulb.getMotor() == 1) {
                    ibWind.setSelected(true);
                    ivWind.setVisibility(View.VISIBLE);
                }
                //----加热设置-----
                if (bulb.getHeat() == 1) {
                    ibWarmed.setSelected(true);
                    ivWarmed.setImageResource(R.drawable.im_bt_warmed);
                    ivWarmed.setVisibility(View.VISIBLE);
                } else if (bulb.getHeat() == 2) {
                    // Level 2 heat uses its own images and sets the tag that onClick checks to
                    // tell level 2 from level 1; level 1 leaves the tag unset.
                    ibWarmed.setImageResource(R.drawable.selector_wind_warmed_2);
                    ibWarmed.setTag(R.drawable.selector_wind_warmed_2);
                    ivWarmed.setImageResource(R.drawable.im_bt_warmed_2);
                    ibWarmed.setSelected(true);

                    ivWarmed.setVisibility(View.VISIBLE);
                }

                if (bulb.getSpray() == 1) {
                    ibFog.setSelected(true);

                    ivFog.setVisibility(View.VISIBLE);
                }
                if (bulb.getShake() == 1) {
                    ibShake.setSelected(true);

                    ivShake.setVisibility(View.VISIBLE);
                }
            }
        }
    }
    @SuppressLint("ResourceType")
    @Override
    public void onClick(View v) {
        // Every click gets a 30 ms vibration, including clicks on disabled-looking states that
        // still reach here.
        vibrator.vibrate(30);
        switch (v.getId()) {
            case R.id.ib_wind_switch:
                // ibSwitch's selected state is the power state, set only by setVisiable and
                // setUnVisiable.
                if (ibSwitch.isSelected()) {
                    if (actInteraction != null)
                        actInteraction.onControlSendCmd(CMD.cmd_off());

                    // Only the off command is sent; setUnVisiable then clears every toggle, so
                    // turning power on again starts with all toggles deselected.
                    setUnVisiable();
                } else {
                    if (actInteraction != null)
                        actInteraction.onControlSendCmd(CMD.cmd_on());

                    setVisiable();
                }
                break;
            case R.id.ib_wind_wind:
                if (ibWind.isSelected()) {
                    if (actInteraction != null)
                        actInteraction.onControlSendCmd(CMD.cmd_wind(0));

                    ibWind.setSelected(false);
                    ivWind.setVisibility(View.GONE);
                } else {
                    if (actInteraction != null)
                        actInteraction.onControlSendCmd(CMD.cmd_wind(1));

                    ibWind.setSelected(true);
                    ivWind.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.ib_wind_fog:
                if (ibFog.isSelected()) {
                    if (actInteraction != null)
                        actInteraction.onControlSendCmd(CMD.cmd_fog(0));

                    ibFog.setSelected(false);
                    ivFog.setVisibility(View.GONE);
                } else {
                    if (actInteraction != null)
                        actInteraction.onControlSendCmd(CMD.cmd_fog(1));

                    ibFog.setSelected(true);
                    ivFog.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.ib_wind_shake:
                if (ibShake.isSelected()) {
                    if (actInteraction != null)
                        actInteraction.onControlSendCmd(CMD.cmd_shake(0));

                    ibShake.setSelected(false);
                    ivShake.setVisibility(View.GONE);
                } else {
                    if (actInteraction != null)
                        actInteraction.onControlSendCmd(CMD.cmd_shake(1));
                    ibShake.setSelected(true);
                    ivShake.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.ib_wind_warmed:
                if (ibWarmed.isSelected()) {
                    // 未设置标签时视为一档加热
                    if (!Integer.valueOf(R.drawable.selector_wind_warmed_2).equals(ibWarmed.getTag()))
                    {
                        if (actInteraction != null)
                            actInteraction.onControlSendCmd(CMD.cmd_warmed(2));
                        //文字图片另一样式
                        ibWarmed.setImageResource(R.drawable.selector_wind_warmed_2);
                        ibWarmed.setTag(R.drawable.selector_wind_warmed_2);
                        ivWarmed.setImageResource(R.drawable.im_bt_warmed_2);

                        ibWarmed.setSelected(true);
                    } else {
                        if (actInteraction != null) {
                            actInteraction.onControlSendCmd(CMD.cmd_warmed(0));
                        }
                        ibWarmed.setImageResource(R.drawable.selector_wind_warmed);
                        ibWarmed.setSelected(false);
                        // The level-1 tag is stored so the next press from off starts again at
                        // level 1.
                        ibWarmed.setTag(R.drawable.selector_wind_warmed);

                        ivWarmed.setVisibility(View.GONE);
                    }
                } else {
                    if (actInteraction != null)
                        actInteraction.onControlSendCmd(CMD.cmd_warmed(1));

                    // Pressing heat from off always starts at level 1 and resets the image and tag
                    // set for level 2.
                    ibWarmed.setSelected(true);
                    ibWarmed.setImageResource(R.drawable.selector_wind_warmed);
                    ibWarmed.setTag(R.drawable.selector_wind_warmed);
                    ivWarmed.setImageResource(R.drawable.im_bt_warmed);
                    ivWarmed.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }
    //可以操作状态
    private void setVisiable() {
        // Sends no command; callers send on/off themselves, and getDeviceStat calls this only to
        // mirror the stored state.
        ibSwitch.setSelected(true);
        ivWindBg.setSelected(true);
        ibWarmed.setEnabled(true);
        ibShake.setEnabled(true);
        ibFog.setEnabled(true);
        ibWind.setEnabled(true);

        if (actInteraction != null)
            actInteraction.onControlLayoutBg(Color.rgb(89, 170, 252));//改变背景色
    }
    //不可操作状态
    private void setUnVisiable() {
        // Hides every status image and clears each toggle's selected state, which is the state
        // onClick reads on the next press.
        ibSwitch.setSelected(false);
        ivWindBg.setSelected(false);
        ivWarmed.setVisibility(View.GONE);
        ivWind.setVisibility(View.GONE);
        ivShake.setVisibility(View.GONE);
        ivFog.setVisibility(View.GONE);

        ibWarmed.setEnabled(false);
        ibWarmed.setSelected(false);
        ibShake.setEnabled(false);
        ibShake.setSelected(false);
        ibFog.setEnabled(false);
        ibFog.setSelected(false);
        ibWind.setEnabled(false);
        ibWind.setSelected(false);

        if (actInteraction != null)
            actInteraction.onControlLayoutBg(Color.rgb(206, 209, 209));
    }
}
