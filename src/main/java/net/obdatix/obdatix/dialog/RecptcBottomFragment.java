/*
 * Runs a bottom-sheet panel for one bulb with four views: delay-off countdown, a list of clock
 * timers, a form to add a timer, and a default-state setting. It also shows the bulb's clock and
 * lets the user resync it. Each user action becomes a command string from CMD and goes through
 * sendBulbCMD, which sends it over LAN TCP or through the remote presenter. Replies come back
 * through onTCPBulbReceiverResponse, onSendRemoteCMDSucceed or onGetBulbExtStateSucceed. These
 * replies update the shared timer list, the bulb time and the countdown seconds. A Handler
 * runnable then ticks those last two values once per second on screen until onDestroy removes it.
 */
package net.obdatix.obdatix.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lantouzi.wheelview.WheelView;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import net.obdatix.obdatix.HiBulbApplication;
import net.obdatix.obdatix.R;
import net.obdatix.obdatix.adapter.ClockAdapter;
import net.obdatix.obdatix.bean.BeanCMD21;
import net.obdatix.obdatix.bean.BeanCMD4;
import net.obdatix.obdatix.bean.BeanCMD9;
import net.obdatix.obdatix.bean.BeanExtStat;
import net.obdatix.obdatix.bean.TimersBean;
import net.obdatix.obdatix.database.DBManager;
import net.obdatix.obdatix.listener.ClockListener;
import net.obdatix.obdatix.model.CMD;
import net.obdatix.obdatix.model.Config;
import net.obdatix.obdatix.model.MyBulb;
import net.obdatix.obdatix.tcp.TCPManager;
import net.obdatix.obdatix.ui.bulb.RecptcStudioActivity;
import net.obdatix.obdatix.util.LogUtil;
import net.obdatix.obdatix.util.NetWorkUtils;
import net.obdatix.obdatix.util.TimeCalculator;
import net.obdatix.obdatix.util.ToastUtil;
import net.obdatix.obdatix.view.BulbSwitchCompat;
import net.obdatix.obdatix.view.EasyPickerView;

import org.json.JSONException;
import org.json.JSONObject;

public class RecptcBottomFragment extends BottomSheetDialogFragment implements View.OnClickListener, WheelView.OnWheelItemSelectedListener, ClockListener, TCPManager.OnTCPBulbReceiverListener, BulbStudioBottomPresenter.OnBottomSendCmdBulbListener, BulbSwitchCompat.OnSwitchCompatClickListener {


    /**
     * Bundle key under which show() stores the bulb parcelable and initData reads it back.
     */
    private static final String DEVICE_KEY = "bulb_list";
    private static final String TAG = "RecptcBottomFragment";

    private LinearLayout llBottomLayout;
    private RelativeLayout rlItemDelay,rlDelayLayout;
    private BulbSwitchCompat scSwitchDelay;
    private TextView tvItemTiming;
    private TextView tvItemSetStatus;
    private RelativeLayout rlSetStatusLayout;
    private ImageView ivSetStatusBack;
    private LinearLayout llTimingClockLayout, llSetClockLayout;
    private ImageView ivTimingClockBack, ivTimingClockAdd;
    // 定时
    private RecyclerView rVTimingClockList;
    // 设置
    private ImageView ivSetClockBack, icSetClockDone;
    private SwitchCompat scSetClockRepeat, scSetClockPower;
    private TextView tvSetClockStat;
    private EasyPickerView epvH, epvM;
    // 设置设备的状态
    private SwitchCompat scStatusDefault;
    private SwitchCompat scStatusDefaultSave;
    private ImageView ivDelayBack,ivDelayOk;
    private WheelView wvWheelPicker;
    private TextView tvSleepTitleText,tvDelay;
    private TextView tvSetClockTime;
    private TextView tvBulbTime;
    private ImageView ivSyncTime;

    private HiBulbApplication application;

    /**
     * Stays null when no arguments were set; sendBulbCMD then drops every command and onDestroy
     * skips saving the config.
     */
    private MyBulb mBulb;

    /**
     * Backing list handed to ClockAdapter, so it is only cleared and refilled in place, never
     * reassigned; replacing it would detach the adapter from the data.
     */
    private List<TimersBean> timersBeans;

    private ClockAdapter clockAdapter;

    private BulbStudioBottomPresenter bottomStudioPresenter;

    private List<String> pickerTimeList;

    private RecptcStudioActivity mBulbActivity;

    private Gson mGson;
    /**
     * Loaded or defaulted in initData, changed by the delay controls, and written back to the
     * database in onDestroy.
     */
    private Config delayConfig;
    /**
     * Remaining countdown in seconds; the poll runnable lowers it by one per tick and shows
     * value/60, then value%60 as two digits, so 125 is shown as 2:05.
     */
    private long mCurrentBulbDelayTime;

    @SuppressLint("HandlerLeak")
    private Handler mPollingHandler;
    private PollBulbTimeRunnable4 pollTimeRunnable;
    /**
     * Bulb clock as a seconds value from TimeCalculator, set from each time reply and advanced one
     * per poll tick; handlerResponseCMD22 subtracts it from a timer's end time.
     */
    private long mCurrentBulbTime;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be RecptcStudioActivity, otherwise this cast throws ClassCastException on
        // attach.
        mBulbActivity = (RecptcStudioActivity) context;
    }

    /**
     * Arguments are set before showing so that initData, called from onCreateDialog, can read the
     * bulb.
     */
    public void show(FragmentManager fragmentManager, MyBulb bulb) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(DEVICE_KEY, bulb);
        setArguments(bundle);
        show(fragmentManager, "bulb_fragment");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LogUtil.d(TAG, "----onCreateDialog----");
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        final View view = LayoutInflater.from(mBulbActivity).inflate(R.layout.fragment_bulb_studio_bottom, null, false);
        dialog.setContentView(view);
        // Order matters: the view is attached first, initHolder fills every view field, and only
        // then can initListener and initData use them.
        initHolder(view);
        initListener();
        initData();
        try {
            // Reads the dialog's private behavior field by reflection; if the field is missing or
            // inaccessible the exception is printed and the dialog is returned without the
            // callback.
            Field behaviorField = dialog.getClass().getDeclaredField("mBehavior");
            behaviorField.setAccessible(true);
            final BottomSheetBehavior behavior = (BottomSheetBehavior) behaviorField.get(dialog);
            behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    // Any drag puts the sheet straight back to expanded, so the user cannot drag
                    // it down to a collapsed state.
                    if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {

                }
            });
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return dialog;
    }

    private void initHolder(View view) {
        llBottomLayout = (LinearLayout) view.findViewById(R.id.ll_bottom_layout);
        rlItemDelay = (RelativeLayout) view.findViewById(R.id.rl_item_delay);
        tvItemTiming = (TextView) view.findViewById(R.id.tv_item_timing);
        tvItemSetStatus = (TextView) view.findViewById(R.id.tv_set_status_item);
        scSwitchDelay = (BulbSwitchCompat) view.findViewById(R.id.sc_switch_delay);
        rlDelayLayout = (RelativeLayout) view.findViewById(R.id.rl_delay_layout);
        ivDelayBack = (ImageView) view.findViewById(R.id.iv_delay_back);
        ivDelayOk = (ImageView) view.findViewById(R.id.iv_delay_ok);
        tvSleepTitleText = (TextView) view.findViewById(R.id.tv_sleep_title_text);
        wvWheelPicker = (WheelView) view.findViewById(R.id.wv_wheelPicker);
        tvDelay = (TextView) view.findViewById(R.id.tv_delay);
        //clock(定时)界面
        llTimingClockLayout = (LinearLayout) view.findViewById(R.id.clock_layout);
        llSetClockLayout = (LinearLayout) view.findViewById(R.id.setclock_layout);
        ivTimingClockBack = (ImageView) view.findViewById(R.id.clock_back);
        ivTimingClockAdd = (ImageView) view.findViewById(R.id.clock_add);
        rVTimingClockList = (RecyclerView) view.findViewById(R.id.clock_list);
        //setclock(新增定时)界面
        ivSetClockBack = (ImageView) view.findViewById(R.id.setclock_back);
        icSetClockDone = (ImageView) view.findViewById(R.id.setclock_done);
        epvH = (EasyPickerView) view.findViewById(R.id.epv_h);
        epvM = (EasyPickerView) view.findViewById(R.id.epv_m);
        scSetClockRepeat = (SwitchCompat) view.findViewById(R.id.setclock_repeat);
        scSetClockPower = (SwitchCompat) view.findViewById(R.id.setclock_power);
        tvSetClockTime = (TextView) view.findViewById(R.id.setclock_time);
        tvBulbTime = (TextView) view.findViewById(R.id.bulbtime);
        ivSyncTime = (ImageView) view.findViewById(R.id.btn_synctime);
        tvSetClockStat = (TextView) view.findViewById(R.id.setclock_stat);

        //设置设备状态
        rlSetStatusLayout = (RelativeLayout) view.findViewById(R.id.rl_set_status_layout);
        ivSetStatusBack = (ImageView) view.findViewById(R.id.iv_set_status_back);
        scStatusDefault = (SwitchCompat) view.findViewById(R.id.sc_default);
        scStatusDefaultSave = (SwitchCompat) view.findViewById(R.id.sc_default_save);

    }

    private void initListener() {
        // Registers for TCP replies; onDestroy removes the listener again.
        TCPManager.getInstance().setOnTCPBulbStateListener(this);
        rlItemDelay.setOnClickListener(this);
        tvItemTiming.setOnClickListener(this);
        tvItemSetStatus.setOnClickListener(this);
        scSwitchDelay.setOnBulbCompatClickListener(this);
        ivDelayOk.setOnClickListener(this);
        wvWheelPicker.setOnWheelItemSelectedListener(this);
        ivTimingClockBack.setOnClickListener(this);
        ivSetClockBack.setOnClickListener(this);
        ivTimingClockAdd.setOnClickListener(this);
        icSetClockDone.setOnClickListener(this);
        ivSyncTime.setOnClickListener(this);
        epvH.setOnScrollChangedListener(new EasyPickerView.OnScrollChangedListener() {
            @Override
            @SuppressLint("DefaultLocale")
            public void onScrollChanged(int curIndex) {
                // Picker index equals the value because the lists run 00..23 and 00..59, so
                // indices 7 and 5 give "07:05".
                String time = String.format("%02d", curIndex) + ":" + String.format("%02d", epvM.getCurIndex());
                tvSetClockTime.setText(time);
            }

            @Override
            @SuppressLint("DefaultLocale")
            public void onScrollFinished(int curIndex) {
                String time = String.format("%02d", curIndex) + ":" + String.format("%02d", epvM.getCurIndex());
                tvSetClockTime.setText(time);
            }
        });
        epvM.setOnScrollChangedListener(new EasyPickerView.OnScrollChangedListener() {
            @Override
            @SuppressLint("DefaultLocale")
            public void onScrollChanged(int curIndex) {
                String time = String.format("%02d", epvH.getCurIndex()) + ":" + String.format("%02d", curIndex);
                tvSetClockTime.setText(time);
            }

            @Override
            @SuppressLint("DefaultLocale")
            public void onScrollFinished(int curIndex) {
                String time = String.format("%02d", epvH.getCurIndex()) + ":" + String.format("%02d", curIndex);
                tvSetClockTime.setText(time);
            }
        });
        scSetClockPower.setOnClickListener(this);
        ivDelayBack.setOnClickListener(this);
        ivSetStatusBack.setOnClickListener(this);
        scStatusDefault.setOnClickListener(this);
        scStatusDefaultSave.setOnClickListener(this);
    }

    private void initData() {
        application = (HiBulbApplication) mBulbActivity.getApplication();
        bottomStudioPresenter = new BulbStudioBottomPresenter(this);
        mGson = new Gson();
        Bundle bundle = getArguments();
        if (bundle != null) {
            mBulb = bundle.getParcelable(DEVICE_KEY);
        }
        // 初始化WheelPickerView(延迟关灯)数据
        pickerTimeList = new ArrayList<>();
        // 24 entries from "5" to "120" in steps of 5, so position p stands for p*5+5 minutes.
        for (int i = 1; i < 25; i++) {
            pickerTimeList.add(String.valueOf(i * 5));
        }
        wvWheelPicker.setItems(pickerTimeList);
        
        //定时
        rVTimingClockList.setLayoutManager(new LinearLayoutManager(getActivity()));

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mBulbActivity,DividerItemDecoration.VERTICAL);
        Drawable drawable = ContextCompat.getDrawable(mBulbActivity,R.drawable.shape_divider2);
        dividerItemDecoration.setDrawable(drawable);
        rVTimingClockList.addItemDecoration(dividerItemDecoration);

        timersBeans = new ArrayList<>();
        clockAdapter = new ClockAdapter(this, timersBeans);
        rVTimingClockList.setAdapter(clockAdapter);

        // 设置
        List<String> hList = new ArrayList<>();
        // Hour labels "00" to "23"; handlerTimingData reads the picker index as the hour, which
        // only works because index and label match.
        for (int i = 0; i < 10; i++) {
            hList.add("0" + i);
        }
        for (int i = 10; i < 24; i++) {
            hList.add(i + "");
        }
        epvH.setDataList(hList);

        List<String> mList = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            mList.add("0" + i);
        }
        for (int i = 10; i < 60; i++) {
            mList.add(i + "");
        }
        epvM.setDataList(mList);


        // Must run after mBulb is read from the arguments, since the lookup uses its device id.
        delayConfig = getDelayTimeConfigByBulbId();

        //轮询更改时间
        mPollingHandler = new Handler();
        pollTimeRunnable = new PollBulbTimeRunnable4();

        // Opening the panel pushes the phone's time and time zone to the bulb straight away.
        syncBulbTime();


    }

    /**
     * Returns the stored config for this bulb, or a new one with a 15-minute delay switched off
     * when there is none or no bulb.
     */
    private Config getDelayTimeConfigByBulbId() {
        Config config = null;
        if (mBulb != null) {
            config = DBManager.getInstance(mBulbActivity).queryConfig(mBulb.getDevice_id());
        }

        if (config == null) {
            config = new Config();
            if (mBulb != null) {
                config.setDevice_id(mBulb.getDevice_id());
            }
            // This default must match one of the picker entries (5, 10, ... 120).
            config.setDelay_time(15);
            config.setDelay_on(false);
        }
        return config;
    }

    @Override
    public void onSwitchDelayClickListener(BulbSwitchCompat compat) {
        // Checked branch cancels the delay and zeroes the countdown, so the next poll tick
        // unchecks the switch and shows the plain label. The other branch starts a delay with the
        // stored minutes. Its countdown value is filled in later from the reply path, not here.
        if (scSwitchDelay.isChecked()) {
            sendBulbCMD(CMD.cmd_removedelay(1));
            delayConfig.setDelay_on(false);
            mCurrentBulbDelayTime = 0;
            tvDelay.setText(mBulbActivity.getString(R.string.delay));
        }else {
            sendBulbCMD(CMD.cmd_delayoff(delayConfig.getDelay_time(),1));
            delayConfig.setDelay_on(true);

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_item_delay:
                llBottomLayout.setVisibility(View.GONE);
                rlDelayLayout.setVisibility(View.VISIBLE);
                // Entry p is p*5+5 minutes, so the stored delay is shown.
                wvWheelPicker.selectIndex(delayConfig.getDelay_time() / 5 - 1);
                tvSleepTitleText.setText(getString(R.string.delayoff, delayConfig.getDelay_time()));
                break;
            case R.id.tv_item_timing:
                llTimingClockLayout.setVisibility(View.VISIBLE);
                llBottomLayout.setVisibility(View.GONE);
                // The request is sent every time this view opens; handlerResponseCMD21 replaces
                // the list when a timer list reply arrives.
                sendBulbCMD(CMD.cmd_getclock());
                break;
            case R.id.tv_set_status_item:
                llBottomLayout.setVisibility(View.GONE);
                rlSetStatusLayout.setVisibility(View.VISIBLE);
                sendBulbCMD(CMD.cmd_getinfo());
                break;
            case R.id.clock_add:
                // Caps the list at 6 entries; countdown timers (type 4) are filtered out of this
                // list, so they do not count toward the cap.
                if (timersBeans.size() >= 6) {
                    Snackbar.make(llBottomLayout, getText(R.string.tip_clock), Snackbar.LENGTH_LONG).show();
                    return;
                }
                llSetClockLayout.setVisibility(View.VISIBLE);
                llTimingClockLayout.setVisibility(View.GONE);
                break;
            case R.id.clock_back:
                llBottomLayout.setVisibility(View.VISIBLE);
                llTimingClockLayout.setVisibility(View.GONE);
                break;
            case R.id.setclock_back:
                llSetClockLayout.setVisibility(View.GONE);
                llTimingClockLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.setclock_done:
                handlerTimingData();
                break;
            case R.id.setclock_power:
                if (scSetClockPower.isChecked()) {
                    tvSetClockStat.setText(mBulbActivity.getString(R.string.clock_on));
                } else {
                    tvSetClockStat.setText(mBulbActivity.getString(R.string.clock_off));
                }
                break;
            case R.id.iv_delay_back:
                llBottomLayout.setVisibility(View.VISIBLE);
                rlDelayLayout.setVisibility(View.GONE);
                break;
            case R.id.iv_delay_ok:
                // Position 0 gives 5 minutes and position 23 gives 120.
                int value = (wvWheelPicker.getSelectedPosition()) * 5 + 5;
                tvSleepTitleText.setText(getString(R.string.delayoff, value));
                delayConfig.setDelay_time(value);
                delayConfig.setDelay_on(true);
                sendBulbCMD(CMD.cmd_delayoff(value, 1));
                rlDelayLayout.setVisibility(View.GONE);
                llBottomLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_set_status_back:
                llBottomLayout.setVisibility(View.VISIBLE);
                rlSetStatusLayout.setVisibility(View.GONE);
                break;
            case R.id.sc_default:
                // Sends 1 or 0 from the switch's current state; the two default switches are kept
                // mutually exclusive, but only this one sends a command.
                sendBulbCMD(CMD.cmd_openstatremember(scStatusDefault.isChecked() ? 1 : 0));
                if (scStatusDefaultSave.isChecked()) {
                    scStatusDefaultSave.setChecked(false);
                }
                break;
            case R.id.sc_default_save:
                if (scStatusDefault.isChecked()) {
                    scStatusDefault.setChecked(false);
                }
                break;
            case R.id.btn_synctime:
                syncBulbTime();
                break;
            default:
                break;
        }
    }

    
    /**
     * 发送指令前的验证
     * @param cmd
     */
    private void sendBulbCMD(String cmd) {
        // Without a bulb the command is dropped silently.
        if (mBulb == null) return;

        // Routing: on Wi-Fi, a LAN bulb gets TCP. On Wi-Fi or mobile data, a WAN bulb with
        // remote_control 1 goes through the presenter, but only if an account is logged in. In
        // every other case nothing is sent.
        if (NetWorkUtils.isWifiConnected(mBulbActivity)) {
            if (mBulb.getLan()) {
                TCPManager.getInstance().sendBulbCMD(mBulb.getDevice_id(), cmd);
                LogUtil.d(TAG, "-lan-cmd--" + cmd);
            } else if (mBulb.getWan() && mBulb.getRemote_control() == 1) {
                if (application.getAccount() != null) {
                    bottomStudioPresenter.sendRemoteCMD(mBulb.getDevice_id(), mBulb.getDevice_key(), application.getAccount().getEmail(), cmd);
                }
                LogUtil.d(TAG, "-wan-cmd--" + cmd);
            }
        } else if (NetWorkUtils.isMobileConnected(mBulbActivity) && mBulb.getWan() && mBulb.getRemote_control() == 1) {
            // On mobile data, commands whose JSON contains "cmd":4 or "cmd":21 are dropped, so the
            // state and timer-list queries are not sent remotely.
            if (cmd.contains("\"cmd\":4")){
                return;
            }else if(cmd.contains("\"cmd\":21")){
                return;
            }
            LogUtil.d(TAG, "-wan-cmd--" + cmd);
            if (application.getAccount() != null) {
                bottomStudioPresenter.sendRemoteCMD(mBulb.getDevice_id(), mBulb.getDevice_key(), application.getAccount().getEmail(), cmd);
            }
        }
    }



    private void syncBulbTime() {
        // One 500 ms spin of the sync icon as visual feedback; with fillAfter false it ends at its
        // starting angle.
        final RotateAnimation rotateAnimation = new RotateAnimation(0f, 360f,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,0.5f);
        //设置匀速
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(500);
        //0 表示只执行一次
        rotateAnimation.setRepeatCount(0);
        //如果为true  表示执行完成后 停留在最后执行的状态  false 回到开始状态
        rotateAnimation.setFillAfter(false);
        //开启动画
        ivSyncTime.startAnimation(rotateAnimation);
        Calendar calendar = Calendar.getInstance();
        // Calendar months are zero-based, hence the +1 before sending.
        sendBulbCMD(CMD.cmd_settime(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DATE), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND)));
        // Zone index is the raw offset in whole hours plus 11. UTC+8 gives 19 and UTC gives 11.
        // UTC-12 gives -1, which wraps to 23, and UTC+13 gives 24, which wraps to 0. Raw offset
        // ignores daylight saving, and integer division drops half hours, so +5:30 becomes 5,
        // giving 16.
        int value = (int) (TimeZone.getDefault().getRawOffset() / (3600 * 1000) + 12 - 1);
        if (value > 23) {
            value = 0;
        }
        if (value < 0) {
            value = 23;
        }
        sendBulbCMD(CMD.cmd_timezone(value));

    }

    private void handlerTimingData() {
        // Seconds since the epoch serve as this timer's ts; onClockOff later finds the timer by
        // this value.
        int ts = (int) (System.currentTimeMillis() / 1000);
        Calendar calendar = Calendar.getInstance();
        int startHour = calendar.get(Calendar.HOUR_OF_DAY);
        int startMinute = calendar.get(Calendar.MINUTE);
        int hour = epvH.getCurIndex();
        int minute = epvM.getCurIndex();
        // A chosen time at or before now moves the date to tomorrow. At 14:30, picking 14:30 or
        // 09:00 gives tomorrow, and picking 15:00 gives today.
        if (startHour > hour) {
            calendar.add(Calendar.DATE, 1);
        } else if (startHour == hour) {
            if (startMinute >= minute) {
                calendar.add(Calendar.DATE, 1);
            }
        }
        // Date parts are read after the possible day shift; the hour and minute set below only
        // affect the logged string.
        int year = calendar.get(Calendar.YEAR);
        int mon = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        LogUtil.d(TAG, format.format(calendar.getTime()));
        int repeat = scSetClockRepeat.isChecked() ? 1 : 0;
        // The timer is added to the local list right after sending, without waiting for a reply;
        // the third constructor argument mirrors the power switch, 1 for on and 0 for off.
        if (scSetClockPower.isChecked()) {
            sendBulbCMD(CMD.cmd_addonclockRGB(ts, year, mon, day, hour, minute, 0, 0, 0, 0, 5000, 0, repeat));
            TimersBean timer = new TimersBean(0, ts, 1, repeat, year, mon, day, hour, minute, 0);
            timersBeans.add(timer);
        } else {
            sendBulbCMD(CMD.cmd_addoffclock(ts, year, mon, day, hour, minute, 0, repeat));
            TimersBean timer = new TimersBean(0, ts, 0, repeat, year, mon, day, hour, minute, 0);
            timersBeans.add(timer);
        }
        llSetClockLayout.setVisibility(View.GONE);
        clockAdapter.notifyDataSetChanged();
        llTimingClockLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onWheelItemChanged(WheelView wheelView, int position) {

    }

    @Override
    public void onWheelItemSelected(WheelView wheelView, int position) {
        // Same position-to-minutes mapping as the OK button, so the title previews the value that
        // will be sent.
        tvSleepTitleText.setText(getString(R.string.delayoff, (position * 5 + 5)));
    }

    @Override
    public void onClockOff(int position, int ts) {
        // Removes only the first list entry with a matching ts, then redraws.
        sendBulbCMD(CMD.cmd_removedelay(ts));
        for (int i = 0; i < timersBeans.size(); i++) {
            if (timersBeans.get(i).getTs() == ts) {
                timersBeans.remove(i);
                break;
            }
        }
        clockAdapter.notifyDataSetChanged();
    }

    @Override
    @SuppressLint("DefaultLocale")
    public void onGetBulbExtStateSucceed(BeanExtStat extStat) {
        // The remote extended state is split into the same handlers used for TCP replies.
        // handlerResponseCMD9 runs first, so mCurrentBulbTime is current before
        // handlerResponseCMD22 subtracts it.
        BeanCMD4 cmd4 = new BeanCMD4();
        cmd4.setSave_off_stat(extStat.getSave_off_stat());
        handlerResponseCMD4(cmd4);
        BeanCMD9 cmd9 = new BeanCMD9();
        cmd9.setYear(extStat.getYear());
        cmd9.setMon(extStat.getMon());
        cmd9.setDay(extStat.getDay());
        cmd9.setHour(extStat.getHour());
        cmd9.setMin(extStat.getMin());
        cmd9.setSec(extStat.getSec());
        handlerResponseCMD9(cmd9);
        timersBeans.clear();
        List<TimersBean> timers = extStat.getTimers();
        List<TimersBean> delay = new ArrayList<>();
        if (timers != null) {
            for (int i = 0; i < timers.size(); i++) {
                // Type 4 entries are countdowns. They are collected in a list whose first element
                // is the one handlerResponseCMD22 reads, so the first countdown found sets the
                // display.
                if (timers.get(i).getType() == 4) {
                    //当倒计时时间
                    BeanCMD21 cmd22 = new BeanCMD21();
                    delay.add(timers.get(i));
                    cmd22.setTimers(delay);
                    handlerResponseCMD22(cmd22);
                } else {
                    timersBeans.add(timers.get(i));
                }

            }
        }
        clockAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSendRemoteCMDSucceed(String result, String cmd) {
        // Only result "1" is acted on. A time-set reply triggers a full state refresh instead of a
        // time query.
        if ("1".equals(result)) {
            if (cmd.contains("\"cmd\":10")) {
                ToastUtil.showToast(mBulbActivity, getString(R.string.bulb_studio_time_correction_success));
                bottomStudioPresenter.getBulbExtState("get_ext_stat", mBulb, "0");
            } else if (cmd.contains("\"cmd\":17")) {
                // The countdown is set directly from the stored minutes, for example 15 minutes
                // becomes 900 seconds, because this path asks for no delay reply.
                mCurrentBulbDelayTime = delayConfig.getDelay_time()*60;
            }
        }
    }

    @Override
    public void onTCPBulbReceiverResponse(String responseCMD, String did) {
        try {
            JSONObject responseJson = new JSONObject(responseCMD);
            int cmd = responseJson.optInt("cmd");
            int res = responseJson.optInt("res");
            if (res == 0) {
                if (mBulb == null || !mBulb.getDevice_id().equals(did)) return;
                switch (cmd) {
                    case 4:
                        BeanCMD4 cmd4 = mGson.fromJson(responseCMD, BeanCMD4.class);
                        handlerResponseCMD4(cmd4);
                        break;
                    case 9:
                        BeanCMD9 cmd9 = mGson.fromJson(responseCMD, BeanCMD9.class);
                        handlerResponseCMD9(cmd9);
                        break;
                    case 10:
                        ToastUtil.showToast(mBulbActivity, getString(R.string.bulb_studio_time_correction_success));
                        // After a time set succeeds, the bulb's time is read back so the displayed
                        // clock is refreshed.
                        sendBulbCMD(CMD.cmd_gettime());
                        break;
                    case 17:
                        // After a delay command, the delay is queried; a cmd 22 reply then sets
                        // the countdown through handlerResponseCMD22.
                        sendBulbCMD(CMD.cmd_getdelay());
                        break;
                    case 21:
                        BeanCMD21 cmd21 = mGson.fromJson(responseCMD, BeanCMD21.class);
                        handlerResponseCMD21(cmd21);
                        break;
                    case 22:
                        BeanCMD21 cmd22 = mGson.fromJson(responseCMD, BeanCMD21.class);
                        handlerResponseCMD22(cmd22);
                        break;
                    default:
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only turns the switch on; a value other than 1 leaves the current state untouched.
     */
    private void handlerResponseCMD4(BeanCMD4 cmd4) {
        if (cmd4.getSave_off_stat() == 1) {
            scStatusDefault.setChecked(true);
        }
    }
    
    @SuppressLint("DefaultLocale")
    private void handlerResponseCMD9(BeanCMD9 cmd9) {
        if (cmd9 == null) return;
        // Removing before posting keeps a single tick chain; without it each time reply would
        // start another chain and the clock would advance faster.
        mPollingHandler.removeCallbacks(pollTimeRunnable);
        // Builds a "yyyy/MM/dd HH:mm:ss" string, using the same layout as the string
        // handlerResponseCMD22 builds, so both convert through getTimeSeconds the same way.
        String time = cmd9.getYear() + "/" + String.format("%02d", (cmd9.getMon())) + "/" + String.format("%02d", (cmd9.getDay())) + " "
                + String.format("%02d", (cmd9.getHour())) + ":" + String.format("%02d", (cmd9.getMin())) + ":" + String.format("%02d", (cmd9.getSec()));
        tvBulbTime.setText(time);
        mCurrentBulbTime = TimeCalculator.getTimeSeconds(time);
        mPollingHandler.post(pollTimeRunnable);
    }

    private void handlerResponseCMD21(BeanCMD21 cmd21) {
        if (cmd21 == null) return;
        // The list is cleared even when the reply has no timers, which empties the shown list.
        timersBeans.clear();
        if (cmd21.getTimers() != null && cmd21.getTimers().size() > 0) {
            for (int i = 0; i < cmd21.getTimers().size(); i++) {
                if (cmd21.getTimers().get(i).getType() != 4) { //筛选 倒计时时间 不展示
                    timersBeans.add(cmd21.getTimers().get(i));
                }
            }
        }
        clockAdapter.notifyDataSetChanged();
    }

    @SuppressLint({"DefaultLocale", "SetTextI18n"})
    private void handlerResponseCMD22(BeanCMD21 cmd22) {
        if (cmd22 == null) return;
        if (cmd22.getTimers() != null && cmd22.getTimers().size() > 0) {
            // Remaining seconds equal the first timer's end time minus the current bulb time. An
            // end time 125 seconds ahead gives 125, shown as 2:05.
            mCurrentBulbDelayTime = TimeCalculator.getTimeSeconds(cmd22.getTimers().get(0).getYear() + "/" + String.format("%02d", cmd22.getTimers().get(0).getMon()) + "/" + String.format("%02d", cmd22.getTimers().get(0).getDay()) + " "
                    + String.format("%02d", cmd22.getTimers().get(0).getHour())+ ":" + String.format("%02d", cmd22.getTimers().get(0).getMin())+ ":" + String.format("%02d", cmd22.getTimers().get(0).getSec()))
                    - mCurrentBulbTime;
            String hour = (mCurrentBulbDelayTime/60)+"";
            String minute = String.format("%02d",mCurrentBulbDelayTime%60);
            tvDelay.setText(mBulbActivity.getString(R.string.delay)+hour+":"+minute);
            if (!scSwitchDelay.isChecked()){
                scSwitchDelay.setChecked(true);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBulb != null) {
            // The delay settings are saved only when a bulb was given, since the config's device
            // id comes from it.
            DBManager.getInstance(mBulbActivity).saveConfig(delayConfig);
        }
        TCPManager.getInstance().removeListener(this);
        if (bottomStudioPresenter != null) {
            bottomStudioPresenter.onDetach();
        }
        // Stops the tick chain so no further runs touch the views or the activity after teardown.
        mPollingHandler.removeCallbacks(pollTimeRunnable);
        mBulbActivity = null;
    }

    private class PollBulbTimeRunnable4 implements Runnable {
        @Override
        @SuppressLint({"SetTextI18n", "DefaultLocale"})
        public void run() {
            // The next tick is queued first, so the runnable keeps rescheduling itself every
            // second until removeCallbacks is called.
            mPollingHandler.postDelayed(pollTimeRunnable, 1000);
            // A positive countdown is shown and the switch is forced on; once it reaches 0 the
            // switch is forced off and the plain label shown.
            if (mCurrentBulbDelayTime > 0){
                mCurrentBulbDelayTime--;
                String hour = (mCurrentBulbDelayTime/60)+"";
                String minute = String.format("%02d",mCurrentBulbDelayTime%60);
                tvDelay.setText(mBulbActivity.getString(R.string.delay)+hour+":"+minute);
                if (!scSwitchDelay.isChecked()){
                    scSwitchDelay.setChecked(true);
                }
            }else{
                if (scSwitchDelay.isChecked()){
                    scSwitchDelay.setChecked(false);
                }
                tvDelay.setText(mBulbActivity.getString(R.string.delay));
            }
            // Between time replies, the bulb clock is advanced locally by one second per tick.
            mCurrentBulbTime++;
            tvBulbTime.setText(TimeCalculator.getDate(mCurrentBulbTime));
        }
    }

}
