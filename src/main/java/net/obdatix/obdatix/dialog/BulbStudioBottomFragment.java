/*
 * Shows a bottom sheet for one bulb, passed in at show time, with panels for a delayed switch-off,
 * bulb clock sync, on/off schedules and power-loss memory. Each panel is swapped in over the main
 * layout by toggling visibility. User actions become command strings that sendBulbCMD routes
 * either straight over the LAN TCP link or through the presenter to the remote service, depending
 * on the phone's network and the bulb's flags. Replies come back through
 * onTCPBulbReceiverResponse, onGetBulbExtStateSucceed and onSendRemoteCMDSucceed, and they update
 * the shared timersBeans list, the delay countdown and the bulb clock. A Handler-posted runnable
 * ticks the bulb clock and the remaining delay once a second, and the delay setting is loaded from
 * and saved to the database per device.
 */
package net.obdatix.obdatix.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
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
import net.obdatix.obdatix.ui.bulb.BulbStudioActivity;
import net.obdatix.obdatix.util.LogUtil;
import net.obdatix.obdatix.util.NetWorkUtils;
import net.obdatix.obdatix.util.TimeCalculator;
import net.obdatix.obdatix.util.ToastUtil;
import net.obdatix.obdatix.view.BulbSwitchCompat;
import net.obdatix.obdatix.view.EasyPickerView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * aibulb底部弹窗小部件 BulbStudioBottomFragment
 *
 * 底部弹窗功能：
 * 1.设置延时关灯；
 * 2.校正bulb时间-与当前手机时间同步；
 * 3.bulb开关机定时设置；
 * 4.灯的掉电记忆功能
 *
 */
public class BulbStudioBottomFragment extends BottomSheetDialogFragment implements View.OnClickListener, WheelView.OnWheelItemSelectedListener
        , ClockListener, TCPManager.OnTCPBulbReceiverListener, BulbStudioBottomPresenter.OnBottomSendCmdBulbListener, BulbSwitchCompat.OnSwitchCompatClickListener {
    private static final String TAG = "BulbStudioBottomFragment";
    /**
     * Bundle key under which show stores the bulb and initData reads it back; if the two disagree,
     * mBulb stays null and sendBulbCMD drops every command.
     */
    private static final String DEVICE_KEY = "bulb_list";

    // 内部view控件
    private BulbSwitchCompat scSwitchDelay;//延时开关
    private ImageView ivDelayBack;//返回上一级按钮
    private ImageView ivDelayOk;//确认按钮
    private TextView tvSleepTitleText;//设置延迟关灯显示文本控件
    private WheelView wvWheelPicker;//设置延迟关灯时长控件
    private TextView tvDelay;//延时关灯时间长度
    //设置灯时间定时
    private LinearLayout llBottomLayout;//显示主布局
    private RelativeLayout rlItemDelay;//显示设置延迟关灯布局
    private LinearLayout llTimingClockLayout;//显示设置灯定时计划列表的布局
    private RelativeLayout rlDelayLayout;//显示设置延迟关灯的布局
    private ImageView ivTimingClockBack;//返回上一级按钮
    private ImageView ivTimingClockAdd;//添加定时计划按钮
    private RecyclerView rVTimingClockList;//显示定时计划列表

    private LinearLayout llSetClockLayout;//显示设置定时计划布局
    private ImageView ivSetClockBack;//返回上一级按钮
    private ImageView icSetClockDone;//确认设置计划
    private EasyPickerView epvH;//定时的小时选择控件
    private EasyPickerView epvM;//定时的分钟选择控件
    private SwitchCompat scSetClockRepeat;//每天重复闹钟按钮
    private SwitchCompat scSetClockPower;//闹钟开关按钮
    private TextView tvSetClockTime;//闹钟时间
    private TextView tvItemTiming;//灯定时显示及按钮控件
    private TextView tvItemSetStatus;//设置掉电记忆按钮

    private TextView tvBulbTime;//bulb的时间
    private ImageView ivSyncTime;//同步bulb与手机的时间

    private TextView tvSetClockStat;//闹钟状态
    //设置灯的掉电记忆
    private RelativeLayout rlSetStatusLayout;//显示设置掉电记忆布局
    private ImageView ivSetStatusBack;//返回上一级按钮
    private SwitchCompat scStatusDefault;//恢复上一次状态
    private SwitchCompat scStatusDefaultSave;//默认最后颜色

    // 延迟关灯时间选择控件数据集合
    private List<String> pickerTimeList;//延迟关灯时间滚轮数据集合
    
    // 定时计划
    private List<TimersBean> timersBeans;//定时计划数据集合
    private ClockAdapter clockAdapter;//定时计划适配器

    // 数据反序列化
    private Gson mGson;//json反序列化

    /**
     * Read from the arguments in initData; when it is null, sendBulbCMD sends nothing and
     * onDestroy skips saving the delay config.
     */
    private MyBulb mBulb;
    private BulbStudioBottomPresenter bottomStudioPresenter;//底部弹窗中间逻辑类

    /**
     * Set in onAttach and cleared at the end of onDestroy; it is the Context for inflating,
     * strings, the database and network checks, so those calls must fall between the two.
     */
    private BulbStudioActivity mStudioActivity;

    //延时关灯持久化数据
    private Config delayConfig;

    /**
     * Used only to get the signed-in account whose email goes with remote commands.
     */
    private HiBulbApplication application;
    // 轮询bulb时间
    @SuppressLint("HandlerLeak")
    private Handler mPollingHandler;
    /**
     * A single instance is kept so that handlerResponseCMD9 and onDestroy can remove exactly the
     * callback that was posted before posting again.
     */
    private PollBulbTimeRunnable pollTimeRunnable;
    /**
     * Bulb clock in seconds as produced by TimeCalculator.getTimeSeconds; it is reseeded by each
     * time reply, advanced by one on each tick, and subtracted from the delay end time in
     * handlerResponseCMD22.
     */
    private long mCurrentBulbTime;//灯的当前时间戳
    /**
     * Zero or less means no delay is running; in that case the tick shows the plain label and
     * unchecks the delay switch.
     */
    private long mCurrentBulbDelayTime;//灯剩余的延迟关灯时间，单位：s

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The cast ties this fragment to BulbStudioActivity; any other host throws
        // ClassCastException here.
        mStudioActivity = (BulbStudioActivity) context;
    }

    /**
     * 打开该BottomSheet
     */
    public void show(FragmentManager fragmentManager, MyBulb bulb) {
        // Arguments are set before show commits the fragment, so they are already present when
        // onCreateDialog runs initData.
        Bundle bundle = new Bundle();
        bundle.putParcelable(DEVICE_KEY, bulb);
        setArguments(bundle);
        show(fragmentManager,"bulb_fragment");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LogUtil.d(TAG,"----onCreateDialog----");

        // The layout is inflated with the activity and set directly on the dialog, so all views
        // are bound here rather than in onCreateView.
        final BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        View view = LayoutInflater.from(mStudioActivity).inflate(R.layout.fragment_bulb_studio_bottom, null, false);
        dialog.setContentView(view);

        // The order matters: views must be bound before listeners attach to them, and initData
        // sends the first time sync, so views and listeners are ready before any reply can arrive.
        initHolder(view);
        initListener();
        initData();

        // 设置底部sheet高度不可改变
        try {
            // Reads the dialog's private behavior field by reflection; if the field is absent or
            // inaccessible, the exception is printed and the sheet keeps its normal drag behavior.
            Field behaviorField = dialog.getClass().getDeclaredField("mBehavior");
            behaviorField.setAccessible(true);
            final BottomSheetBehavior behavior = (BottomSheetBehavior) behaviorField.get(dialog);
            behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    // Any drag is snapped back to expanded, so the user cannot resize the sheet or
                    // drag it closed.
                    if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {}
            });
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return dialog;
    }

    /**
     * 初始化view控件
     */
    private void initHolder(View view) {
        llBottomLayout = (LinearLayout) view.findViewById(R.id.ll_bottom_layout);
        rlItemDelay = (RelativeLayout) view.findViewById(R.id.rl_item_delay);
        tvItemTiming = (TextView) view.findViewById(R.id.tv_item_timing);
        tvItemSetStatus = (TextView) view.findViewById(R.id.tv_set_status_item);
        scSwitchDelay = (BulbSwitchCompat) view.findViewById(R.id.sc_switch_delay);
        //设置延迟关灯
        rlDelayLayout = (RelativeLayout) view.findViewById(R.id.rl_delay_layout);
        ivDelayBack = (ImageView) view.findViewById(R.id.iv_delay_back);
        ivDelayOk = (ImageView) view.findViewById(R.id.iv_delay_ok);
        tvSleepTitleText = (TextView) view.findViewById(R.id.tv_sleep_title_text);
        wvWheelPicker = (WheelView) view.findViewById(R.id.wv_wheelPicker);
        tvDelay = (TextView) view.findViewById(R.id.tv_delay);
        //设置灯时间定时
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

        //设置灯的掉电记忆
        rlSetStatusLayout = (RelativeLayout) view.findViewById(R.id.rl_set_status_layout);
        ivSetStatusBack = (ImageView) view.findViewById(R.id.iv_set_status_back);
        scStatusDefault = (SwitchCompat) view.findViewById(R.id.sc_default);
        scStatusDefaultSave = (SwitchCompat) view.findViewById(R.id.sc_default_save);
    }

    /**
     * 初始化监听器
     */
    private void initListener() {
        // Registers for TCP replies; the matching removeListener is in onDestroy, and replies from
        // other devices are filtered out in onTCPBulbReceiverResponse.
        TCPManager.getInstance().setOnTCPBulbStateListener(this);

        rlItemDelay.setOnClickListener(this);
        tvItemTiming.setOnClickListener(this);
        tvItemSetStatus.setOnClickListener(this);
        scSwitchDelay.setOnBulbCompatClickListener(this);
        ivDelayOk.setOnClickListener(this);
        wvWheelPicker.setOnWheelItemSelectedListener(this);//滚动播放器监听事件设置器
        ivTimingClockBack.setOnClickListener(this);
        ivSetClockBack.setOnClickListener(this);
        ivTimingClockAdd.setOnClickListener(this);
        icSetClockDone.setOnClickListener(this);
        ivSyncTime.setOnClickListener(this);

        // Each picker rebuilds the HH:mm label from its own index plus the other picker's current
        // index; the index equals the shown value because both lists start at 00, so index 7 shows
        // "07".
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
                String time = String.format("%02d", curIndex) +":" + String.format("%02d", epvM.getCurIndex());
                tvSetClockTime.setText(time);
            }
        });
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
                String time = String.format("%02d",epvH.getCurIndex()) + ":" + String.format("%02d",curIndex);
                tvSetClockTime.setText(time);
            }
        });
        scSetClockPower.setOnClickListener(this);

        ivDelayBack.setOnClickListener(this);

        ivSetStatusBack.setOnClickListener(this);
        scStatusDefault.setOnClickListener(this);
        scStatusDefaultSave.setOnClickListener(this);
    }

    /**
     * 初始化用到的各种数据
     */
    private void initData() {

        application = (HiBulbApplication) mStudioActivity.getApplication();

        bottomStudioPresenter = new BulbStudioBottomPresenter(this);

        mGson = new Gson();

        Bundle arguments = getArguments();

        if (arguments != null) {
            //获取传递过来的bulb数据
            mBulb = arguments.getParcelable(DEVICE_KEY);
        }

        // 延时滚轮数据初始化，5到120分钟，步长5分钟
        pickerTimeList = new ArrayList<>();
        // Index i-1 holds i*5 minutes, giving 24 entries from 5 to 120; the click and selection
        // handlers convert back with position*5+5, so position 2 gives 15.
        for (int i = 1; i < 25; i++) {
            pickerTimeList.add(String.valueOf(i * 5));
        }
        wvWheelPicker.setItems(pickerTimeList);

        //调度列表初始化Recyclerview
        rVTimingClockList.setLayoutManager(new LinearLayoutManager(getActivity()));
        //设置item之间的分割线
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mStudioActivity,DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(mStudioActivity,R.drawable.shape_divider2));
        rVTimingClockList.addItemDecoration(dividerItemDecoration);

        timersBeans = new ArrayList<>();
        // The adapter is given the timersBeans list itself, so each later add, remove or clear is
        // followed by notifyDataSetChanged to redraw it.
        clockAdapter = new ClockAdapter(this,timersBeans);
        rVTimingClockList.setAdapter(clockAdapter);

        ArrayList<String> listH = new ArrayList<>();
        // Hours run 00 to 23 and minutes 00 to 59, zero-padded, so handlerTimingData can use the
        // picker index directly as the hour or minute.
        for (int i = 0; i < 10; i++) {
            listH.add("0" + i);
        }
        for (int i = 10; i < 24; i++) {
            listH.add("" + i);
        }
        epvH.setDataList(listH);
        ArrayList<String> listM = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            listM.add("0" + i);
        }
        for (int i = 10; i < 60; i++) {
            listM.add("" + i);
        }
        epvM.setDataList(listM);

        delayConfig = getDelayTimeConfigByBulbId();
        //校正bulb时间
        mPollingHandler = new Handler();
        pollTimeRunnable = new PollBulbTimeRunnable();
        // Pushes the phone's time and zone to the bulb each time the sheet opens; the bulb clock
        // shown afterwards comes from the replies to that.
        syncBulbTime();
    }

    /**
     * 获取当前灯的延迟关灯时间长度
     */
    private Config getDelayTimeConfigByBulbId() {
        // Returns the stored row for this device when one exists, otherwise a new config that is
        // 15 minutes long and switched off; the device id is filled in only when a bulb is
        // present.
        Config config = null;
        if (mBulb != null) {
            DBManager dbManager = DBManager.getInstance(mStudioActivity);
            config = dbManager.queryConfig(mBulb.getDevice_id());
        }
        if (config == null) {
            config = new Config();
            if (mBulb != null) {
                config.setDevice_id(mBulb.getDevice_id());
            }
            //默认延迟关灯时间为15min
            config.setDelay_time(15);

            config.setDelay_on(false);
        }
        return config;
    }

    /**
     * 开启/关闭延迟关灯开关的回调事件
     */
    @Override
    public void onSwitchDelayClickListener(BulbSwitchCompat compat) {
        // The switch state read here picks the command: when checked, it sends remove-delay and
        // clears the countdown locally; when unchecked, it starts a delay of the saved length, and
        // the countdown is filled in later by the reply (TCP cmd 17 leads to a get-delay request
        // and a cmd 22 reply; a remote success sets it directly).
        if (scSwitchDelay.isChecked()) {
            sendBulbCMD(CMD.cmd_removedelay(1));
            delayConfig.setDelay_on(false);
            mCurrentBulbDelayTime = 0;
            tvDelay.setText(mStudioActivity.getString(R.string.delay));
        } else {
            //开启延时关灯，延时时长为自定义时间
            sendBulbCMD(CMD.cmd_delayoff(delayConfig.getDelay_time(),1));
            delayConfig.setDelay_on(true);
        }
    }

    /**
     * 底部弹窗中间逻辑处理方法
     */
    @Override
    public void onClick(View v) {

        // Each case hides one layout and shows another; moving into a panel that mirrors bulb
        // state also sends a read command, so the panel is filled from the reply.
        switch (v.getId()) {

            //定时计划按钮
            case R.id.tv_item_timing :
                llTimingClockLayout.setVisibility(View.VISIBLE);
                llBottomLayout.setVisibility(View.GONE);
                // Requests the schedule list; the cmd 21 reply refills timersBeans through
                // handlerResponseCMD21.
                sendBulbCMD(CMD.cmd_getclock());
                break;
            //延迟关灯按钮
            case R.id.rl_item_delay:
                llBottomLayout.setVisibility(View.GONE);
                rlDelayLayout.setVisibility(View.VISIBLE);
                // Maps the saved minutes to a wheel index, so 15 gives 15/5-1 = 2; integer
                // division floors a value that is not a multiple of 5, so 17 also gives 2.
                wvWheelPicker.selectIndex(delayConfig.getDelay_time() / 5 - 1);//选择已保存的延迟时长
                tvSleepTitleText.setText(getString(R.string.delayoff, delayConfig.getDelay_time()));
                break;
            //确认完成延迟关灯设置
            case R.id.iv_delay_ok:
                // Inverse of the wheel mapping, so position 4 gives 25 minutes; the value is kept
                // in delayConfig and written to the database in onDestroy.
                int minute = wvWheelPicker.getSelectedPosition() * 5 + 5;
                tvSleepTitleText.setText(getString(R.string.delayoff, minute));
                //保存延迟关灯时长
                delayConfig.setDelay_time(minute);
                delayConfig.setDelay_on(true);
                sendBulbCMD(CMD.cmd_delayoff(minute, 1));
                rlDelayLayout.setVisibility(View.GONE);
                llBottomLayout.setVisibility(View.VISIBLE);
                break;
            //返回定时计划开关按钮
            case R.id.clock_back:
                llBottomLayout.setVisibility(View.VISIBLE);
                llTimingClockLayout.setVisibility(View.GONE);
                break;
            //时间校正按钮
            case R.id.btn_synctime:
                syncBulbTime();
                break;
            //设置定时计划按钮
            case R.id.clock_add:
                // At most six schedules are allowed; at six the Snackbar is shown and the add
                // panel stays hidden.
                if (timersBeans.size() >= 6) {
                    Snackbar.make(llBottomLayout, getText(R.string.tip_clock), Snackbar.LENGTH_LONG).show();
                } else {
                    llSetClockLayout.setVisibility(View.VISIBLE);
                    llTimingClockLayout.setVisibility(View.GONE);
                }
                break;
            //返回定时计划左上角按钮
            case R.id.setclock_back:
                llSetClockLayout.setVisibility(View.GONE);
                llTimingClockLayout.setVisibility(View.VISIBLE);
                break;
            //确认设置定时计划
            case R.id.setclock_done:
                handlerTimingData();
                break;
            case R.id.setclock_power:
                if (scSetClockPower.isChecked()) {
                    tvSetClockStat.setText(mStudioActivity.getString(R.string.clock_on));
                } else {
                    tvSetClockStat.setText(mStudioActivity.getString(R.string.clock_off));
                }
                break;
            //返回灯的延迟关灯按钮
            case R.id.iv_delay_back:
                llBottomLayout.setVisibility(View.VISIBLE);
                rlDelayLayout.setVisibility(View.GONE);
                break;
            //设置灯掉电记忆按钮
            case R.id.tv_set_status_item:
                llBottomLayout.setVisibility(View.GONE);
                rlSetStatusLayout.setVisibility(View.VISIBLE);

                // The cmd 4 reply sets the restore switch through handlerResponseCMD4.
                sendBulbCMD(CMD.cmd_getinfo());
                break;
            case R.id.iv_set_status_back:
                llBottomLayout.setVisibility(View.VISIBLE);
                rlSetStatusLayout.setVisibility(View.GONE);
                break;
            case R.id.sc_default:
                // The two memory switches are mutually exclusive: turning one on clears the other,
                // and this one sends 1 or 0 from its new checked state.
                sendBulbCMD(CMD.cmd_openstatremember(scStatusDefault.isChecked() ? 1 : 0));
                if (scStatusDefaultSave.isChecked()) {
                    scStatusDefaultSave.setChecked(false);
                }
                break;
            case R.id.sc_default_save:
                // Turning the colour switch off sends the same disable command the restore switch
                // sends with 0.
                if (!scStatusDefaultSave.isChecked()) {
                    sendBulbCMD(CMD.cmd_openstatremember(0));
                    break;
                }
                // A current colour of 0 falls back to a fixed light blue; the masks keep only the
                // RGB bytes, so 0xFF99CCFF gives r 153, g 204, b 255, and the alpha byte is
                // ignored.
                int color = mStudioActivity.getCurrentColor();
                if (color == 0) {
                    color = Color.parseColor("#99ccff");
                }
                int r = (color & 0xff0000) >> 16;
                int g = (color & 0x00ff00) >> 8;
                int b = (color & 0x0000ff);
                sendBulbCMD(CMD.cmd_openstatRGB(r, g, b, 0, 0));
                if (scStatusDefault.isChecked()) {
                    scStatusDefault.setChecked(false);
                }
                break;
            default:
                break;
        }
    }

    private void sendBulbCMD(String cmd) {
        // Without a bulb nothing is sent; with neither Wi-Fi nor mobile data connected, nothing is
        // sent either.
        if (mBulb == null) {
            return;
        }
        if (NetWorkUtils.isWifiConnected(mStudioActivity)) {
            // On Wi-Fi a bulb seen on the LAN gets the command over TCP; otherwise it goes remote
            // only if the bulb has WAN access and remote_control is 1, and it is skipped silently
            // when no account is signed in.
            if (mBulb.getLan()) {
                TCPManager.getInstance().sendBulbCMD(mBulb.getDevice_id(), cmd);
                LogUtil.d(TAG, "-lan-cmd--" + cmd);
            } else if (mBulb.getWan() && mBulb.getRemote_control() == 1) {
                if (application.getAccount() != null) {
                    bottomStudioPresenter.sendRemoteCMD(mBulb.getDevice_id(), mBulb.getDevice_key(), application.getAccount().getEmail(), cmd);
                }
                LogUtil.d(TAG, "-wan-cmd--" + cmd);
            }
        } else if (NetWorkUtils.isMobileConnected(mStudioActivity)) {
            // On mobile data only the remote route exists, and commands whose text contains
            // "cmd":4 or "cmd":21 (memory and schedule) are dropped; the test is a plain substring
            // match on the command string.
            if (mBulb.getWan() && mBulb.getRemote_control() == 1) {

                if (cmd.contains("\"cmd\":4")) {//当前是设置掉电记忆
                    return;
                }

                if (cmd.contains("\"cmd\":21")) {//当前为定时计划
                    return;
                }

                LogUtil.d(TAG, "-wan-cmd--" + cmd);
                if (application.getAccount() != null) {
                    bottomStudioPresenter.sendRemoteCMD(mBulb.getDevice_id(), mBulb.getDevice_key(), application.getAccount().getEmail(), cmd);
                }
            }
        }
    }

    /**
     * 延迟关灯时间改变回调事件
     */
    @Override
    public void onWheelItemSelected(WheelView wheelView, int position) {
        // Only the title changes while scrolling; the chosen minutes are stored and sent only when
        // the OK button is pressed.
        int i = position * 5 + 5;
        tvSleepTitleText.setText(getString(R.string.delayoff, i));
    }

    @Override
    public void onWheelItemChanged(WheelView wheelView, int position) {

    }

    /**
     * 关闭定时计划开关回调
     */
    @Override
    public void onClockOff(int position, int ts) {
        // Sends removal for this timer's ts, then drops the first local entry with the same ts; ts
        // works as the timer's identifier, set from epoch seconds in handlerTimingData.
        sendBulbCMD(CMD.cmd_removedelay(ts));
        for (int i = 0; i < timersBeans.size(); i++) {
            if (timersBeans.get(i).getTs() == ts) {
                timersBeans.remove(i);
                break;
            }
        }
        clockAdapter.notifyDataSetChanged();
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onGetBulbExtStateSucceed(BeanExtStat stat) {
        // Copies the remote extended state into the same bean types the TCP replies use, so both
        // routes share the CMD4, CMD9 and CMD22 handlers.
        BeanCMD4 cmd4 = new BeanCMD4();
        cmd4.setSave_off_stat(stat.getSave_off_stat());
        handlerResponseCMD4(cmd4);

        BeanCMD9 cmd9 = new BeanCMD9();
        cmd9.setYear(stat.getYear());
        cmd9.setMon(stat.getMon());
        cmd9.setDay(stat.getDay());
        cmd9.setHour(stat.getHour());
        cmd9.setMin(stat.getMin());
        cmd9.setSec(stat.getSec());
        handlerResponseCMD9(cmd9);

        // Entries of type 4 are treated as the delay timer and passed to handlerResponseCMD22, and
        // all others go into the schedule list; because that handler reads only element 0, the
        // first type-4 entry sets the countdown.
        timersBeans.clear();
        List<TimersBean> timers = stat.getTimers();
        List<TimersBean> list = new ArrayList<>();
        if (timers != null) {
            for (int i = 0; i < timers.size(); i++) {
                if (timers.get(i).getType() == 4) {
                    BeanCMD21 beanCMD21 = new BeanCMD21();
                    list.add(timers.get(i));
                    beanCMD21.setTimers(list);
                    handlerResponseCMD22(beanCMD21);
                } else {
                    timersBeans.add(timers.get(i));
                }
            }
        }
        clockAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSendRemoteCMDSucceed(String status, String cmd) {
        // Only status "1" is acted on, and the command text decides which follow-up runs.
        if ("1".equals(status)) {
            if (cmd.contains("\"cmd\":10")) {//校正时间
                ToastUtil.showToast(mStudioActivity, getString(R.string.bulb_studio_time_correction_success));
                // After a remote time set, the extended state is fetched so the clock, schedules
                // and delay are refreshed from the bulb.
                bottomStudioPresenter.getBulbExtState("get_ext_stat", mBulb, "0");
            } else if (cmd.contains("\"cmd\":17")) {//延迟关灯时长
                // The remote route returns no end time, so the remaining delay is taken as the
                // full saved length: 15 minutes gives 900 seconds.
                mCurrentBulbDelayTime = delayConfig.getDelay_time() * 60;
            }
        }
    }

    @Override
    public void onTCPBulbReceiverResponse(String message, String fromId) {
        try {
            // optInt returns 0 for a missing key, so a reply without res counts as success and one
            // without cmd falls to the default case.
            JSONObject jsonObject = new JSONObject(message);
            //接收到当前命令的序号
            int cmd = jsonObject.optInt("cmd");
            //回包结果，0 为正常，其余 值都表示有错误发生
            int res = jsonObject.optInt("res");

            if (res == 0) {
                // Replies from any device other than this bulb are ignored, as are all replies
                // when no bulb was passed in.
                if (null == mBulb || !mBulb.getDevice_id().equals(fromId)) {
                    return;
                }

                //根据命令序号处理回包
                switch (cmd) {

                    //获取灯的掉电记忆信息返回的json字符串解析与反序列化的处理
                    case 4:
                        BeanCMD4 beanCMD4InTCP = mGson.fromJson(message, BeanCMD4.class);
                        handlerResponseCMD4(beanCMD4InTCP);
                        break;
                    //获取灯的时间
                    case 9:
                        BeanCMD9 bulbCMD9 = mGson.fromJson(message, BeanCMD9.class);
                        handlerResponseCMD9(bulbCMD9);
                        break;
                    //获取定时计划
                    case 21:
                        BeanCMD21 bulbCMD21 = mGson.fromJson(message, BeanCMD21.class);
                        handlerResponseCMD21(bulbCMD21);
                        break;
                    //获取延迟关灯
                    case 22:
                        BeanCMD21 beanCMD22 = mGson.fromJson(message, BeanCMD21.class);
                        handlerResponseCMD22(beanCMD22);
                        break;
                    //设置时间成功
                    case 10:
                        ToastUtil.showToast(mStudioActivity, getString(R.string.bulb_studio_time_correction_success));
                        // After the set-time succeeds, the time is read back so the shown clock
                        // comes from the bulb itself.
                        sendBulbCMD(CMD.cmd_gettime());
                        break;
                    //设置延迟关灯成功
                    case 17:
                        // After the delay is set, the delay is read back so the cmd 22 reply can
                        // compute the remaining countdown.
                        sendBulbCMD(CMD.cmd_getdelay());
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
     * 处理bulb灯设置掉电记忆的返回数据
     */
    private void handlerResponseCMD4(BeanCMD4 beanCMD4) {
        // Only ever switches the restore option on; any value other than 1 leaves the switch as it
        // was.
        if (beanCMD4.getSave_off_stat() == 1) {//代表开启了灯的掉电记忆按钮
            scStatusDefault.setChecked(true);
        }
    }

    /**
     * 处理bulb灯时间返回数据
     */
    @SuppressLint("DefaultLocale")
    private void handlerResponseCMD9(BeanCMD9 bulbCMD9) {
        if (bulbCMD9 == null) {
            return;
        }

        // The running tick is removed before the clock is reseeded and posted again, so only one
        // chain of ticks exists; the post runs a tick at once, which adds one second to the new
        // value.
        mPollingHandler.removeCallbacks(pollTimeRunnable);

        // Builds "year/MM/dd HH:mm:ss" with two-digit padding for every part except the year, the
        // form TimeCalculator.getTimeSeconds is given.
        String time = bulbCMD9.getYear() + "/" + String.format("%02d", bulbCMD9.getMon()) + "/"
                + String.format("%02d", bulbCMD9.getDay()) + " "
                + String.format("%02d", bulbCMD9.getHour()) + ":"
                + String.format("%02d", bulbCMD9.getMin()) + ":"
                + String.format("%02d", bulbCMD9.getSec());
        tvBulbTime.setText(time);
        mCurrentBulbTime = TimeCalculator.getTimeSeconds(time);

        mPollingHandler.post(pollTimeRunnable);
    }

    /**
     * 处理bulb灯定时返回数据
     */
    private void handlerResponseCMD21(BeanCMD21 bulbCMD21) {

        if (bulbCMD21 == null) {
            return;
        }

        // The list is replaced with the reply's timers, leaving out type 4, which
        // handlerResponseCMD22 treats as the delay timer.
        timersBeans.clear();
        if (bulbCMD21.getTimers() != null && bulbCMD21.getTimers().size() > 0) {
            for (int i = 0; i < bulbCMD21.getTimers().size(); i++) {
                if (bulbCMD21.getTimers().get(i).getType() != 4) {
                    timersBeans.add(bulbCMD21.getTimers().get(i));
                }
            }
        }
        clockAdapter.notifyDataSetChanged();

    }

    /**
     * 处理bulb灯延迟关灯返回数据，计算剩余延迟时间
     */
    @SuppressLint({"DefaultLocale", "SetTextI18n"})
    private void handlerResponseCMD22(BeanCMD21 beanCMD22) {
        if (beanCMD22 == null) {
            return;
        }

        // Remaining delay is the end time minus mCurrentBulbTime, so it relies on a time reply
        // having seeded the clock; an end 754 seconds ahead shows "12:34".
        if (beanCMD22.getTimers() != null && beanCMD22.getTimers().size() > 0) {
            String time = beanCMD22.getTimers().get(0).getYear() + "/"
                    + String.format("%02d", beanCMD22.getTimers().get(0).getMon()) + "/"
                    + String.format("%02d", beanCMD22.getTimers().get(0).getDay()) + " "
                    + String.format("%02d", beanCMD22.getTimers().get(0).getHour()) + ":"
                    + String.format("%02d", beanCMD22.getTimers().get(0).getMin()) + ":"
                    + String.format("%02d", beanCMD22.getTimers().get(0).getSec());
            long ts = TimeCalculator.getTimeSeconds(time);
            mCurrentBulbDelayTime = ts - mCurrentBulbTime;
            String t = (mCurrentBulbDelayTime / 60) + ":" + String.format("%02d", mCurrentBulbDelayTime % 60);
            tvDelay.setText(mStudioActivity.getString(R.string.delay) + t);

            if (!scSwitchDelay.isChecked()) {
                scSwitchDelay.setChecked(true);
            }
        }
    }

    /**
     * 开启定时 bulb
     */
    private void handlerTimingData() {

        // Phone epoch seconds cast to int; the value goes into the command and the local bean as
        // the timer's ts, which onClockOff later matches on.
        int ts = (int) (System.currentTimeMillis() / 1000);

        int day, year, mon;
        int hour, minute;
        int repeat;//是否重复提醒

        Calendar calendar = Calendar.getInstance();

        int curhour = calendar.get(Calendar.HOUR_OF_DAY);
        int curmin = calendar.get(Calendar.MINUTE);

        hour = epvH.getCurIndex();
        minute = epvM.getCurIndex();

        //所选时间已过则定到第二天
        if ((curhour > hour) || ((curhour == hour) && (curmin >= minute))) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        year = calendar.get(Calendar.YEAR);
        mon = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);

        // Setting hour and minute only affects the log line; the command uses the separate
        // variables, and the seconds stay at the current value.
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        LogUtil.d(TAG, sdf.format(calendar.getTime()));

        repeat = scSetClockRepeat.isChecked() ? 1 : 0;

        //开启定时
        if (scSetClockPower.isChecked()) {
            // With the power switch on, an on-schedule is sent with the fixed numeric arguments
            // shown; off sends an off-schedule, and the local bean records 1 or 0 in its third
            // argument to match.
            sendBulbCMD(CMD.cmd_addonclockRGB(ts, year, mon, day, hour, minute, 0, 0, 0, 0, 5000, 0, repeat));

            //添加定时
            TimersBean timersBean = new TimersBean(0, ts, 1, repeat, year, mon, day, hour, minute, 0);

            // The entry is added locally right away, without waiting for the bulb to confirm it.
            timersBeans.add(timersBean);
        } else {
            sendBulbCMD(CMD.cmd_addoffclock(ts, year, mon, day, hour, minute, 0, repeat));

            //添加定时
            TimersBean timersBean = new TimersBean(0, ts, 0, repeat, year, mon, day, hour, minute, 0);

            timersBeans.add(timersBean);
        }
        llSetClockLayout.setVisibility(View.GONE);
        clockAdapter.notifyDataSetChanged();
        llTimingClockLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 同步灯与手机时间
     */
    private void syncBulbTime() {
        // One 500 ms turn of the sync icon around its centre as visual feedback.
        RotateAnimation animation = new RotateAnimation(0.0F, 360, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(500);
        animation.setRepeatCount(0);
        animation.setFillAfter(false);
        ivSyncTime.startAnimation(animation);

        Calendar calendar = Calendar.getInstance();
        // Calendar months are 0-based, so 1 is added before sending.
        sendBulbCMD(CMD.cmd_settime(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND)));

        // Raw offset ignores daylight saving and is truncated to whole hours, then 11 is added and
        // the result is wrapped into 0 to 23: +8h gives 19, +13h gives 24 and becomes 0, -12h
        // gives -1 and becomes 23, +5:30 truncates to 5 and gives 16.
        int timeZone = TimeZone.getDefault().getRawOffset() / (60 * 60 * 1000) + 11;
        timeZone = timeZone > 23 ? 0 : timeZone;
        timeZone = timeZone < 0 ? 23 : timeZone;
        sendBulbCMD(CMD.cmd_timezone(timeZone));
    }

    /**
     * Posted by handlerResponseCMD9 and run on the handler's thread; it shares mCurrentBulbTime
     * and mCurrentBulbDelayTime with the reply handlers.
     */
    private class PollBulbTimeRunnable implements Runnable {

        @SuppressLint({"SetTextI18n", "DefaultLocale"})
        @Override
        public void run() {

            // Reposts itself first, so the one-second ticks keep going until handlerResponseCMD9
            // or onDestroy removes them.
            mPollingHandler.postDelayed(pollTimeRunnable, 1000);

            // Counts down one second per tick and shows minutes:seconds, so 61 becomes 60 and
            // shows "1:00"; once it reaches 0 the next tick shows the plain label and unchecks the
            // switch.
            if (mCurrentBulbDelayTime > 0) {
                mCurrentBulbDelayTime -= 1;

                String t = (mCurrentBulbDelayTime / 60) + ":" + String.format("%02d", mCurrentBulbDelayTime % 60);
                tvDelay.setText(mStudioActivity.getString(R.string.delay) + t);

                if (!scSwitchDelay.isChecked()) {
                    scSwitchDelay.setChecked(true);
                }
            } else {

                if (scSwitchDelay.isChecked()) {
                    scSwitchDelay.setChecked(false);
                }

                tvDelay.setText(mStudioActivity.getString(R.string.delay));
            }

            // Advances the bulb clock locally between replies, and TimeCalculator.getDate formats
            // it for display.
            mCurrentBulbTime += 1;
            tvBulbTime.setText(TimeCalculator.getDate(mCurrentBulbTime));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Writes the delay setting, changed by the delay switch or the OK button, back to the
        // database when the sheet is destroyed.
        if (null != mBulb) {
            //保存当前延迟关灯时间
            DBManager dbManager = DBManager.getInstance(mStudioActivity);
            dbManager.saveConfig(delayConfig);
        }

        // Listener, presenter and ticks are all detached before the activity reference is cleared,
        // so none of them reaches the views or the context afterwards.
        TCPManager.getInstance().removeListener(this);

        if (null != bottomStudioPresenter) {
            bottomStudioPresenter.onDetach();
        }

        mPollingHandler.removeCallbacks(pollTimeRunnable);

        mStudioActivity = null;
    }
}
