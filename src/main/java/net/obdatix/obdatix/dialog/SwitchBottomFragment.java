/*
 * Shows a bottom sheet for one bulb, with four panels: a delay-off timer, a list of timing clocks,
 * a default switch status setting and a synchronisation of the bulb's clock. show() stores the
 * bulb in the arguments. onCreateDialog then binds the views, wires the listeners and runs
 * initData, which loads the bulb's saved delay config and sends the phone's time and time zone.
 * Every command goes through sendBulbCMD, which picks direct TCP or the server path in the
 * presenter. Replies arrive through the TCP listener or the presenter callbacks, and they update
 * the shared bulb time, the delay countdown and the clock list. A Handler-posted runnable ticks
 * both counters once a second until a new time reply or onDestroy cancels it.
 */
package net.obdatix.obdatix.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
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
import net.obdatix.obdatix.ui.bulb.SwitchStudioActivity;
import net.obdatix.obdatix.util.LogUtil;
import net.obdatix.obdatix.util.NetWorkUtils;
import net.obdatix.obdatix.util.TimeCalculator;
import net.obdatix.obdatix.util.ToastUtil;
import net.obdatix.obdatix.view.BulbSwitchCompat;
import net.obdatix.obdatix.view.EasyPickerView;

import org.json.JSONException;
import org.json.JSONObject;

// 灯泡工作室 底部弹出 Fragment

public class SwitchBottomFragment extends BottomSheetDialogFragment implements View.OnClickListener,
        WheelView.OnWheelItemSelectedListener, ClockListener, TCPManager.OnTCPBulbReceiverListener, BulbStudioBottomPresenter.OnBottomSendCmdBulbListener, BulbSwitchCompat.OnSwitchCompatClickListener {

    private static final String TAG = "SwitchBottomFragment";
    /**
     * Bundle key written by show() and read back in initData; both must use the same constant or
     * mBulb stays null.
     */
    private static final String DEVICE_KEY = "bulb_list";

    private BulbStudioBottomPresenter bottomStudioPresenter;
    private ClockAdapter clockAdapter;

    private Gson mGson;
    private MyBulb mBulb;
    private HiBulbApplication application;
    private SwitchStudioActivity mBulbActivity;
    @SuppressLint("HandlerLeak")
    private Handler mPollingHandler;
    /**
     * A single instance is kept so removeCallbacks can find and cancel the exact Runnable that was
     * posted.
     */
    private PollBulbTimeRunnable3 pollTimeRunnable;

    /**
     * Backs clockAdapter, which is built with this same instance, so the list is cleared and
     * mutated in place and each change is followed by notifyDataSetChanged.
     */
    private List<TimersBean> timersBeans;
    /**
     * Wheel labels "5" to "120" in steps of 5; position p stands for p*5+5 minutes everywhere the
     * wheel is read.
     */
    private List<String> pickerTimeList;

    /**
     * Main menu panel; the other layouts are sub-panels shown by swapping visibility with it.
     */
    private LinearLayout llBottomLayout;
    private LinearLayout llTimingClockLayout;
    private LinearLayout llSetClockLayout;

    private RelativeLayout rlItemDelay;
    private RelativeLayout rlDelayLayout;
    private RelativeLayout rlSetStatusLayout;

    private ImageView ivTimingClockBack, ivTimingClockAdd;
    private RecyclerView rVTimingClockList;

    private ImageView ivSetClockBack, icSetClockDone;
    private EasyPickerView epvH;
    private EasyPickerView epvM;
    private SwitchCompat scSetClockRepeat, scSetClockPower;
    private TextView tvSetClockTime, tvBulbTime, tvSetClockStat;
    private WheelView wvWheelPicker;
    private ImageView ivSyncTime, ivDelayBack, ivDelayOk, ivSetStatusBack;
    private TextView tvItemSetStatus, tvItemTiming;
    private TextView tvSleepTitleText, tvDelay;
    private BulbSwitchCompat scSwitchDelay;
    private SwitchCompat scStatusDefault, scStatusDefaultSave;

    /**
     * Seconds value produced by TimeCalculator.getTimeSeconds on each time reply, then advanced by
     * one per tick so the display keeps running between replies.
     */
    private long mCurrentBulbTime;                  // 灯泡时间
    /**
     * Remaining seconds of the delay-off countdown; at zero or below the tick treats the delay as
     * off and unchecks the switch.
     */
    private long mCurrentBulbDelayTime;             // 灯泡延时
    /**
     * Per-bulb delay minutes and on flag, loaded in initData and written back to the database in
     * onDestroy when a bulb is set.
     */
    private Config delayConfig;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mBulbActivity = ((SwitchStudioActivity) context);
    }

    public void show(FragmentManager fragmentManager, MyBulb bulb) {
        // The bulb travels in the arguments so initData can read it back when the dialog is built.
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
        View contentView = LayoutInflater.from(mBulbActivity).inflate(R.layout.fragment_bulb_studio_bottom, null, false);
        dialog.setContentView(contentView);

        initHolder(contentView);
        initListener();
        initData();

        try {
            // Reaches the dialog's private "mBehavior" field by reflection; if the field is absent
            // or inaccessible, the exception is printed and the dialog is returned without the
            // drag callback.
            Class<?> clazz = dialog.getClass();
            Field mBehaviorField = clazz.getDeclaredField("mBehavior");
            mBehaviorField.setAccessible(true);
            final BottomSheetBehavior behavior = (BottomSheetBehavior) mBehaviorField.get(dialog);
            behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View view, int state) {
                    //拖动时将dialog状态置为展开的 STATE_EXPANDED，防止被拖动收起
                    if (state == BottomSheetBehavior.STATE_DRAGGING) {
                        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                }

                // Required by the callback type; sliding needs no handling here.
                @Override
                public void onSlide(@NonNull View view, float v) {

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
        // Binds every view field; any id missing from the layout leaves its field null and fails
        // later in initListener or initData.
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

        llTimingClockLayout = (LinearLayout) view.findViewById(R.id.clock_layout);
        llSetClockLayout = (LinearLayout) view.findViewById(R.id.setclock_layout);
        ivTimingClockBack = (ImageView) view.findViewById(R.id.clock_back);
        ivTimingClockAdd = (ImageView) view.findViewById(R.id.clock_add);
        rVTimingClockList = (RecyclerView) view.findViewById(R.id.clock_list);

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

        rlSetStatusLayout = (RelativeLayout) view.findViewById(R.id.rl_set_status_layout);
        ivSetStatusBack = (ImageView) view.findViewById(R.id.iv_set_status_back);
        scStatusDefault = (SwitchCompat) view.findViewById(R.id.sc_default);
        scStatusDefaultSave = (SwitchCompat) view.findViewById(R.id.sc_default_save);
    }

    private void initListener() {
        // Registers this fragment on the TCPManager singleton so replies reach
        // onTCPBulbReceiverResponse; onDestroy removes it again.
        TCPManager.getInstance().setOnTCPBulbStateListener(this);

        // One onClick handles all these views and tells them apart by id.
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

        // Both callbacks render "HH:mm" from the two picker indices; the indices equal the hour
        // and minute because the lists start at "00", e.g. hour index 7 and minute index 5 give
        // "07:05".
        epvH.setOnScrollChangedListener(new EasyPickerView.OnScrollChangedListener() {
            @SuppressLint("DefaultLocale")
            @Override
            public void onScrollChanged(int curIndex) {
                String time = String.format("%02d", curIndex) + ":" + String.format("%02d", epvM.getCurIndex());
                tvSetClockTime.setText(time);
            }

            @SuppressLint("DefaultLocale")
            @Override
            public void onScrollFinished(int curIndex) {
                String time = String.format("%02d", curIndex) + ":" + String.format("%02d", epvM.getCurIndex());
                tvSetClockTime.setText(time);
            }
        });

        // Mirror of the hour listener: the minute comes from the scroll index and the hour is read
        // from epvH.
        epvM.setOnScrollChangedListener(new EasyPickerView.OnScrollChangedListener() {
            @SuppressLint("DefaultLocale")
            @Override
            public void onScrollChanged(int curIndex) {
                String time = String.format("%02d", epvH.getCurIndex()) + ":" + String.format("%02d", curIndex);
                tvSetClockTime.setText(time);
            }

            @SuppressLint("DefaultLocale")
            @Override
            public void onScrollFinished(int curIndex) {
                String time = String.format("%02d", epvH.getCurIndex()) + ":" + String.format("%02d", curIndex);
                tvSetClockTime.setText(time);
            }
        });

        // The power switch click only swaps the on/off label in the set-clock panel.
        scSetClockPower.setOnClickListener(this);
        ivDelayBack.setOnClickListener(this);
        ivSetStatusBack.setOnClickListener(this);
        scStatusDefault.setOnClickListener(this);
        scStatusDefaultSave.setOnClickListener(this);
    }

    private void initData() {
        // Must run after initHolder; it also sets mBulb, which getDelayTimeConfigByBulbId and
        // sendBulbCMD depend on.
        application = (HiBulbApplication) mBulbActivity.getApplication();
        bottomStudioPresenter = new BulbStudioBottomPresenter(this);
        mGson = new Gson();

        Bundle arguments = getArguments();
        // With no arguments mBulb stays null, sendBulbCMD then sends nothing, and the delay config
        // gets defaults without a device id.
        if (arguments != null) {
            mBulb = arguments.getParcelable(DEVICE_KEY);
        }

        pickerTimeList = new ArrayList<>();
        // i runs 1 to 24, giving "5", "10", ... "120"; position p therefore maps to p*5+5 minutes
        // in iv_delay_ok and onWheelItemSelected.
        for (int i = 1; i < 25; i++) {
            pickerTimeList.add(String.valueOf(5 * i));
        }

        wvWheelPicker.setItems(pickerTimeList);

        rVTimingClockList.setLayoutManager(new LinearLayoutManager(getActivity()));
        DividerItemDecoration divider = new DividerItemDecoration(mBulbActivity, DividerItemDecoration.VERTICAL);
        divider.setDrawable(ContextCompat.getDrawable(mBulbActivity, R.drawable.shape_divider2));
        rVTimingClockList.addItemDecoration(divider);

        timersBeans = new ArrayList<>();
        // The adapter also gets this fragment as its ClockListener, so deletions come back through
        // onClockOff.
        clockAdapter = new ClockAdapter(this, timersBeans);
        rVTimingClockList.setAdapter(clockAdapter);

        // Builds "00" to "23" so that a picker index equals the hour; handlerTimingData reads
        // getCurIndex directly as the hour.
        ArrayList<String> dataHour = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            dataHour.add("0" + i);
        }
        for (int i = 10; i < 24; i++) {
            dataHour.add(i + "");
        }

        epvH.setDataList(dataHour);

        // Builds "00" to "59"; as with hours, the index is the minute value.
        ArrayList<String> dataMin = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            dataMin.add("0" + i);
        }
        for (int i = 10; i < 60; i++) {
            dataMin.add(i + "");
        }

        epvM.setDataList(dataMin);

        // Must come after mBulb is read, because the lookup uses its device id.
        delayConfig = getDelayTimeConfigByBulbId();
        // A no-argument Handler binds to the calling thread's Looper, so ticks run on the thread
        // that built the dialog and may touch views.
        mPollingHandler = new Handler();
        pollTimeRunnable = new PollBulbTimeRunnable3();
        // Sends the time and time zone on every opening; the bulb's clock display starts only when
        // a time reply reaches handlerResponseCMD9.
        syncBulbTime();
    }

    /**
     * One-second ticker for both the delay countdown and the bulb clock display.
     */
    private class PollBulbTimeRunnable3 implements Runnable {

        @SuppressLint({"SetTextI18n", "DefaultLocale"})
        @Override
        public void run() {
            // Reposts itself before doing any work, so the loop continues until
            // handlerResponseCMD9 or onDestroy removes it.
            mPollingHandler.postDelayed(pollTimeRunnable, 1000);

            //计算倒计时时间
            if (mCurrentBulbDelayTime > 0) {
                // Decrements, then formats as minutes and zero-padded seconds, e.g. 125 becomes
                // 124 and shows "2:04"; the switch is kept checked while time remains.
                mCurrentBulbDelayTime--;
                String countDown = mCurrentBulbDelayTime / 60 + ":" + String.format("%02d", mCurrentBulbDelayTime % 60);
                tvDelay.setText(mBulbActivity.getString(R.string.delay) + countDown);
                if (!scSwitchDelay.isChecked()) scSwitchDelay.setChecked(true);
            } else {
                // Once the count reaches zero, the switch and the label return to the no-delay
                // state.
                if (scSwitchDelay.isChecked()) scSwitchDelay.setChecked(false);
                tvDelay.setText(mBulbActivity.getString(R.string.delay));
            }

            //更新灯泡上的时间
            mCurrentBulbTime++;
            // The bulb time is advanced even without a delay, so the displayed clock moves between
            // replies.
            tvBulbTime.setText(TimeCalculator.getDate(mCurrentBulbTime));
        }
    }

    private Config getDelayTimeConfigByBulbId() {
        // Uses the stored config for this bulb if present; otherwise a default of 15 minutes, off,
        // which the wheel shows at index 2.
        Config bulbDelayConfig;
        if (mBulb != null) {
            bulbDelayConfig = DBManager.getInstance(mBulbActivity).queryConfig(mBulb.getDevice_id());
        } else {
            bulbDelayConfig = null;
        }

        if (bulbDelayConfig == null) {
            bulbDelayConfig = new Config();
            if (mBulb != null) {
                bulbDelayConfig.setDevice_id(mBulb.getDevice_id());
            }
            bulbDelayConfig.setDelay_time(15);
            bulbDelayConfig.setDelay_on(false);
        }
        return bulbDelayConfig;
    }

    @Override
    public void onSwitchDelayClickListener(BulbSwitchCompat bulbSwitchCompat) {
        if (scSwitchDelay.isChecked()) {
            // The delay timer is addressed with the value 1, the same value passed as the last
            // argument of cmd_delayoff.
            sendBulbCMD(CMD.cmd_removedelay(1));
            delayConfig.setDelay_on(false);
            mCurrentBulbDelayTime = 0;
            tvDelay.setText(mBulbActivity.getString(R.string.delay));
        } else {
            // The countdown is not started here; it starts when a remote cmd 17 succeeds or when
            // the TCP cmd 17 reply triggers a delay query.
            sendBulbCMD(CMD.cmd_delayoff(delayConfig.getDelay_time(), 1));
            delayConfig.setDelay_on(true);
        }
    }

    @Override
    public void onClick(View v) {
        // Most cases only swap which panel is visible; the others send a command or change local
        // state.
        switch (v.getId()) {
            case R.id.btn_synctime:
                syncBulbTime();
                break;
            case R.id.clock_add:
                // Limits the local list to six clocks; a seventh add shows a snackbar and stays on
                // the list panel.
                if (timersBeans.size() >= 6) {
                    Snackbar.make(llBottomLayout, getText(R.string.tip_clock), Snackbar.LENGTH_LONG).show();
                    break;
                }
                llSetClockLayout.setVisibility(View.VISIBLE);
                llTimingClockLayout.setVisibility(View.GONE);
                break;
            case R.id.clock_back:
                llBottomLayout.setVisibility(View.VISIBLE);
                llTimingClockLayout.setVisibility(View.GONE);
                break;
            case R.id.iv_delay_back:
                llBottomLayout.setVisibility(View.VISIBLE);
                rlDelayLayout.setVisibility(View.GONE);
                break;
            case R.id.iv_delay_ok:
                int selectedPosition = wvWheelPicker.getSelectedPosition();
                // Wheel position p means p*5+5 minutes, e.g. p=3 gives 20; the value is stored in
                // the config before the command is sent.
                int minute = selectedPosition * 5 + 5;

                tvSleepTitleText.setText(getString(R.string.delayoff, minute));
                delayConfig.setDelay_time(minute);
                delayConfig.setDelay_on(true);
                sendBulbCMD(CMD.cmd_delayoff(minute, 1));

                rlDelayLayout.setVisibility(View.GONE);
                llBottomLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_set_status_back:
                llBottomLayout.setVisibility(View.VISIBLE);
                rlSetStatusLayout.setVisibility(View.GONE);
                break;
            case R.id.rl_item_delay:
                llBottomLayout.setVisibility(View.GONE);
                rlDelayLayout.setVisibility(View.VISIBLE);

                // Entry p is p*5+5 minutes, so the wheel shows the saved delay, like the title below.
                wvWheelPicker.selectIndex(delayConfig.getDelay_time() / 5 - 1);
                tvSleepTitleText.setText(getString(R.string.delayoff, delayConfig.getDelay_time()));
                break;
            case R.id.sc_default:
                // Sends remember-status 1 or 0 from the new checked state and unchecks the save
                // switch, so at most one of the two stays on.
                int open = scStatusDefault.isChecked() ? 1 : 0;
                sendBulbCMD(CMD.cmd_openstatremember(open));
                if (scStatusDefaultSave.isChecked()) {
                    scStatusDefaultSave.setChecked(false);
                }
                break;
            case R.id.sc_default_save:
                // This switch sends no command; it only unchecks the other switch.
                if (scStatusDefault.isChecked()) {
                    scStatusDefault.setChecked(false);
                }
                break;
            case R.id.setclock_back:
                llSetClockLayout.setVisibility(View.GONE);
                llTimingClockLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.setclock_done:
                // Builds, sends and lists a new clock from the pickers and switches.
                handlerTimingData();
                break;
            case R.id.setclock_power:
                if (scSetClockPower.isChecked()) {
                    tvSetClockStat.setText(mBulbActivity.getString(R.string.clock_on));
                } else {
                    tvSetClockStat.setText(mBulbActivity.getString(R.string.clock_off));
                }
                break;
            case R.id.tv_item_timing:
                llTimingClockLayout.setVisibility(View.VISIBLE);
                llBottomLayout.setVisibility(View.GONE);
                // Opens the clock panel and asks for the timer list; on mobile data sendBulbCMD
                // drops this request, so the list keeps its local contents.
                sendBulbCMD(CMD.cmd_getclock());
                break;
            case R.id.tv_set_status_item:
                llBottomLayout.setVisibility(View.GONE);
                rlSetStatusLayout.setVisibility(View.VISIBLE);
                // Opens the status panel and asks the bulb for its info.
                sendBulbCMD(CMD.cmd_getinfo());
                break;
            default:
                break;
        }
    }

    // 发送命令：局域网走 TCP，否则走服务器远程控制
    private void sendBulbCMD(String cmd) {
        // Without a bulb nothing is sent. On Wi-Fi, a LAN bulb gets TCP and otherwise a WAN bulb
        // with remote control 1 goes through the server; on mobile data only the server path
        // exists. Any other combination drops the command silently.
        if (mBulb == null) return;
        if (NetWorkUtils.isWifiConnected(mBulbActivity)) {
            if (mBulb.getLan()) {
                TCPManager.getInstance().sendBulbCMD(mBulb.getDevice_id(), cmd);
                LogUtil.d(TAG, "-lan-cmd--" + cmd);
            } else if (mBulb.getWan()) {
                //不在局域网内，并且开启远程控制，将用远程控制方式向Server发命令
                if (mBulb.getRemote_control() == 1) {
                    // Without a logged-in account the remote command is skipped, yet the log line
                    // below still runs.
                    if (application.getAccount() != null)
                        bottomStudioPresenter.sendRemoteCMD(mBulb.getDevice_id(), mBulb.getDevice_key(), application.getAccount().getEmail(), cmd);
                    LogUtil.d(TAG, "-wan-cmd--" + cmd);
                }
            }
        } else if (NetWorkUtils.isMobileConnected(mBulbActivity)) {
            if (mBulb.getWan()) {
                if (mBulb.getRemote_control() == 1) {

                    // 移动网络下不通过服务器发送 cmd 4
                    if (cmd.contains("\"cmd\":4")) {
                        return;
                    }

                    // 移动网络下不通过服务器发送 获取定时列表
                    if (cmd.contains("\"cmd\":21")) {
                        return;
                    }

                    LogUtil.d(TAG, "-wan-cmd--" + cmd);
                    if (application.getAccount() != null)
                        bottomStudioPresenter.sendRemoteCMD(mBulb.getDevice_id(), mBulb.getDevice_key(), application.getAccount().getEmail(), cmd);
                }
            }
        }
    }

    private void syncBulbTime() {
        //给灯泡设置的时间，和时区
        RotateAnimation rotate = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator li = new LinearInterpolator();
        rotate.setInterpolator(li);
        rotate.setDuration(500);
        rotate.setRepeatCount(0);
        rotate.setFillAfter(false);
        ivSyncTime.startAnimation(rotate);

        Calendar calendar = Calendar.getInstance();
        // Calendar months are 0-based, so 1 is added before sending the local wall-clock date and
        // time.
        sendBulbCMD(CMD.cmd_settime(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND)));

        // Whole hours of raw UTC offset plus 11, clamped into 0 to 23: UTC+8 gives 19, UTC-5 gives
        // 6, UTC+13 gives 24 and becomes 0. Raw offset ignores daylight saving, and integer
        // division truncates UTC+5:30 to 5 (giving 16).
        int timeZone = TimeZone.getDefault().getRawOffset() / (1000 * 60 * 60) + 11;
        int realZoom;
        if (timeZone > 23) {
            realZoom = 0;
        } else if (timeZone < 0) {
            realZoom = 23;
        } else {
            realZoom = timeZone;
        }
        sendBulbCMD(CMD.cmd_timezone(realZoom));
    }

    private void handlerTimingData() {
        // The current Unix time in seconds serves as the new clock's ts; onClockOff later finds
        // and removes the clock by this value.
        int timestamp = (int) (System.currentTimeMillis() / 1000);
        Calendar curDate = Calendar.getInstance();
        int curHour = curDate.get(Calendar.HOUR_OF_DAY);
        int curMin = curDate.get(Calendar.MINUTE);

        int pickerHour = epvH.getCurIndex();
        int pickerMin = epvM.getCurIndex();

        // If the picked time is now or earlier today, the clock moves to tomorrow: at 14:30, a
        // pick of 14:30 goes to the next day and 14:31 stays today. The non-short-circuit |
        // evaluates both sides with the same result.
        if ((curHour > pickerHour) | ((curHour == pickerHour) && (curMin >= pickerMin))) {
            curDate.add(Calendar.DATE, 1);
        }

        // The date is read after the possible day shift; the hour and minute set below only change
        // the logged value, and the command uses the picker values directly.
        int year = curDate.get(Calendar.YEAR);
        int month = curDate.get(Calendar.MONTH) + 1;
        int day = curDate.get(Calendar.DATE);

        curDate.set(Calendar.HOUR_OF_DAY, pickerHour);
        curDate.set(Calendar.MINUTE, pickerMin);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        LogUtil.d(TAG, simpleDateFormat.format(curDate.getTime()));

        int loop;
        // Repeat switch on means loop 1, off means 0.
        if (scSetClockRepeat.isChecked()) {
            loop = 1;
        } else {
            loop = 0;
        }
        if (scSetClockPower.isChecked()) {
            // An on-clock is sent with fixed colour and level arguments and recorded locally as
            // type 1, while an off-clock is type 0. The local list is updated at once, without
            // waiting for a reply.
            sendBulbCMD(CMD.cmd_addonclockRGB(timestamp, year, month, day, pickerHour, pickerMin, 0, 0, 0, 0, 5000, 0, loop));
            TimersBean timersBean = new TimersBean(0, timestamp, 1, loop, year, month, day, pickerHour, pickerMin, 0);
            timersBeans.add(timersBean);

        } else {
            sendBulbCMD(CMD.cmd_addoffclock(timestamp, year, month, day, pickerHour, pickerMin, 0, loop));
            TimersBean timersBean = new TimersBean(0, timestamp, 0, loop, year, month, day, pickerHour, pickerMin, 0);
            timersBeans.add(timersBean);
        }
        llSetClockLayout.setVisibility(View.GONE);
        clockAdapter.notifyDataSetChanged();
        llTimingClockLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onWheelItemSelected(WheelView parent, int position) {
        // Updates only the title while scrolling; the config changes only when iv_delay_ok is
        // pressed.
        int minute = position * 5 + 5;
        tvSleepTitleText.setText(getString(R.string.delayoff, minute));
    }

    @Override
    public void onWheelItemChanged(WheelView parent, int position) {

    }

    // 删除定时回调
    @Override
    public void onClockOff(int position, int ts) {
        // Sends the removal for this ts, then drops only the first local clock with that ts;
        // position is not used.
        sendBulbCMD(CMD.cmd_removedelay(ts));
        for (int i = 0; i < timersBeans.size(); i++) {
            if (timersBeans.get(i).getTs() == ts) {
                timersBeans.remove(i);
                break;
            }
        }
        clockAdapter.notifyDataSetChanged();
    }

    // 获取灯泡扩展状态成功的回调
    @SuppressLint("DefaultLocale")
    @Override
    public void onGetBulbExtStateSucceed(BeanExtStat beanExtStat) {
        // 开关默认状态
        BeanCMD4 beanCMD4 = new BeanCMD4();
        beanCMD4.setSave_off_stat(beanExtStat.getSave_off_stat());
        handlerResponseCMD4(beanCMD4);

        // 获取时间
        BeanCMD9 beanCMD9 = new BeanCMD9();
        beanCMD9.setYear(beanExtStat.getYear());
        beanCMD9.setMon(beanExtStat.getMon());
        beanCMD9.setDay(beanExtStat.getDay());
        beanCMD9.setHour(beanExtStat.getHour());
        beanCMD9.setMin(beanExtStat.getMin());
        beanCMD9.setSec(beanExtStat.getSec());
        handlerResponseCMD9(beanCMD9);

        timersBeans.clear();
        List<TimersBean> timers = beanExtStat.getTimers();

        List<TimersBean> timerList = new ArrayList<>();
        if (timers != null) {
            for (int i = 0; i < timers.size(); i++) {
                if (timers.get(i).getType() == 4) {
                    // timerList keeps growing, but handlerResponseCMD22 reads only element 0, so
                    // the first type-4 timer sets the countdown each time.
                    BeanCMD21 beanCMD21 = new BeanCMD21();
                    timerList.add(timers.get(i));
                    beanCMD21.setTimers(timerList);
                    handlerResponseCMD22(beanCMD21);
                } else {
                    timersBeans.add(timers.get(i));
                }
            }
        }
        clockAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSendRemoteCMDSucceed(String response, String cmd) {
        // 用服务器去同步灯泡时间，主动查询灯泡时间
        if ("1".equals(response)) {
            // A successful cmd 10 shows the time-correction toast and then requests the extended
            // state, so the bulb's time is read back through the presenter.
            if (cmd.contains("\"cmd\":10")) {
                ToastUtil.showToast(mBulbActivity, getString(R.string.bulb_studio_time_correction_success));
                bottomStudioPresenter.getBulbExtState("get_ext_stat", mBulb, "0");
            } else if (cmd.contains("\"cmd\":17")) {
                // A successful delay-off starts the local countdown from the saved minutes, e.g.
                // 15 gives 900 seconds.
                mCurrentBulbDelayTime = delayConfig.getDelay_time() * 60;
            }
        }
    }

    @Override
    public void onTCPBulbReceiverResponse(String response, String deviceId) {
        int responseCMD;
        try {
            JSONObject jsonResponseMsg = new JSONObject(response);
            responseCMD = jsonResponseMsg.optInt("cmd");
            int responseRES = jsonResponseMsg.optInt("res");
            if (responseRES != 0) return;
            if (mBulb != null && mBulb.getDevice_id().equals(deviceId)) {
                switch (responseCMD) {
                    case 4:
                        BeanCMD4 beanCMD4 = mGson.fromJson(response, BeanCMD4.class);
                        handlerResponseCMD4(beanCMD4);
                        break;
                    case 9:
                        BeanCMD9 beanCMD9 = mGson.fromJson(response, BeanCMD9.class);
                        handlerResponseCMD9(beanCMD9);
                        break;
                    case 10:
                        ToastUtil.showToast(mBulbActivity, getString(R.string.bulb_studio_time_correction_success));
                        // After a time-setting reply, the bulb is asked for its time so the
                        // display can be corrected.
                        sendBulbCMD(CMD.cmd_gettime());
                        break;
                    case 17:
                        // After a delay-off reply, the delay is queried so the countdown can be
                        // derived from the bulb's own values.
                        sendBulbCMD(CMD.cmd_getdelay());
                        break;
                    case 21:
                        BeanCMD21 beanCMD21 = mGson.fromJson(response, BeanCMD21.class);
                        handlerResponseCMD21(beanCMD21);
                        break;
                    case 22:
                        BeanCMD21 beanCMD22 = mGson.fromJson(response, BeanCMD21.class);
                        handlerResponseCMD22(beanCMD22);
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //开关默认
    private void handlerResponseCMD4(BeanCMD4 cmd) {
        // Only ever checks the switch; any other value leaves it as it was.
        if (cmd.getSave_off_stat() == 1)
            scStatusDefault.setChecked(true);
    }

    @SuppressLint("DefaultLocale")
    private void handlerResponseCMD9(BeanCMD9 cmd) {
        if (cmd == null) return;
        // Cancels the pending tick before reposting, so only one one-second loop runs. The post
        // runs a tick at once, which adds 1 to the time just set.
        mPollingHandler.removeCallbacks(pollTimeRunnable);
        // Builds "year/MM/dd HH:mm:ss" with zero padding, e.g. month 3 and day 7 become "03" and
        // "07", then converts it to seconds for the ticker.
        String time = cmd.getYear() + "/" + String.format("%02d", cmd.getMon()) + "/" + String.format("%02d", cmd.getDay()) + " " +
                String.format("%02d", cmd.getHour()) + ":" + String.format("%02d", cmd.getMin()) + ":" + String.format("%02d", cmd.getSec());
        tvBulbTime.setText(time);
        mCurrentBulbTime = TimeCalculator.getTimeSeconds(time);
        mPollingHandler.post(pollTimeRunnable);
    }

    private void handlerResponseCMD21(BeanCMD21 cmd) {
        // Replaces the whole clock list with the reply, skipping type-4 entries; a null or empty
        // timer list leaves the list empty.
        if (cmd == null) {
            return;
        }
        timersBeans.clear();
        if (cmd.getTimers() != null && cmd.getTimers().size() > 0) {
            for (int i = 0; i < cmd.getTimers().size(); i++) {
                if (cmd.getTimers().get(i).getType() != 4) {
                    //过滤延时定时
                    timersBeans.add(cmd.getTimers().get(i));
                }
            }
        }
        clockAdapter.notifyDataSetChanged();
    }

    @SuppressLint({"DefaultLocale", "SetTextI18n"})
    private void handlerResponseCMD22(BeanCMD21 cmd) {
        if (cmd == null) {
            return;
        }

        if (cmd.getTimers() != null && cmd.getTimers().size() > 0) {
            String delay = cmd.getTimers().get(0).getYear() + "/" + String.format("%02d", cmd.getTimers().get(0).getMon()) + "/" +
                    String.format("%02d", cmd.getTimers().get(0).getDay()) + " " + String.format("%02d", cmd.getTimers().get(0).getHour()) + ":" +
                    String.format("%02d", cmd.getTimers().get(0).getMin()) + ":" + String.format("%02d", cmd.getTimers().get(0).getSec());
            long delayTime = TimeCalculator.getTimeSeconds(delay);
            mCurrentBulbDelayTime = delayTime - mCurrentBulbTime;
            String countDown = mCurrentBulbDelayTime / 60 + ":" + String.format("%02d", mCurrentBulbDelayTime % 60);
            tvDelay.setText(mBulbActivity.getString(R.string.delay) + countDown);
            if (!scSwitchDelay.isChecked()) scSwitchDelay.setChecked(true);
        }
    }

    @Override
    public void onDestroy() {
        // Saves the delay config only when a bulb is known, unregisters from TCPManager, detaches
        // the presenter, stops the ticker and drops the activity reference.
        super.onDestroy();
        if (mBulb != null) {
            DBManager.getInstance(mBulbActivity).saveConfig(delayConfig);
        }
        TCPManager.getInstance().removeListener(this);
        if (bottomStudioPresenter != null) {
            bottomStudioPresenter.onDetach();
        }
        mPollingHandler.removeCallbacks(pollTimeRunnable);
        mBulbActivity = null;
    }
}
