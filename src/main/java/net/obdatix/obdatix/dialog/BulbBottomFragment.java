/*
 * Shows a bottom-sheet control panel for one bulb: a main menu plus screens for a sleep-delay
 * countdown, a timer list and timer editor, and the power-on default state, switched by toggling
 * view visibility. User actions become command strings sent through sendBulbCMD, which picks the
 * LAN TCP path or the remote presenter path from the network type and the bulb's flags. Replies
 * come back as TCP JSON in onTCPBulbReceiverResponse or through the presenter callbacks, and are
 * turned into bean objects that refresh the timer list, the delay countdown and the shown bulb
 * clock. Once a bulb-time reply arrives, a Handler runnable ticks every second, advancing that
 * clock and counting down mCurrentBulbDelayTime. The bulb must be handed in through show(manager,
 * bulb) so initData can read it from the arguments, and the delay settings are saved in onDestroy.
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
import net.obdatix.obdatix.ui.bulb.BulbActivity;
import net.obdatix.obdatix.util.LogUtil;
import net.obdatix.obdatix.util.NetWorkUtils;
import net.obdatix.obdatix.util.TimeCalculator;
import net.obdatix.obdatix.util.ToastUtil;
import net.obdatix.obdatix.view.BulbSwitchCompat;
import net.obdatix.obdatix.view.EasyPickerView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for views, the wheel, the timer adapter, TCP replies, presenter results
 * and the delay switch, so every reply path ends in a method of this class.
 */
public class BulbBottomFragment extends BottomSheetDialogFragment implements View.OnClickListener,
        WheelView.OnWheelItemSelectedListener, ClockListener, TCPManager.OnTCPBulbReceiverListener,
        BulbStudioBottomPresenter.OnBottomSendCmdBulbListener, BulbSwitchCompat.OnSwitchCompatClickListener {

    private static final String TAG = "BulbBottomFragment";
    /**
     * Argument key under which show() stores the bulb parcelable and initData reads it back.
     */
    private final static String DEVICE_KEY = "bulb_list";
    /**
     * Fragment tag passed to DialogFragment.show by the overload below.
     */
    private static final String TAG_BULB_FRAGMENT = "bulb_fragment";

    //声明相关view
    private RelativeLayout rlItemDelay, rlDelayLayout, rlSetStatusLayout;
    private TextView tvItemTiming, tvDelay, tvSleepTitleText, tvItemSetStatus;
    private TextView tvSetClockTime, tvSetClockStat, tvBulbTime;
    private LinearLayout llTimingClockLayout, llSetClockLayout, llBottomLayout;
    private ImageView ivDelayBack, ivDelayOk, ivSyncTime, ivSetStatusBack;
    private ImageView ivTimingClockBack, ivTimingClockAdd, ivSetClockBack, icSetClockDone;
    private EasyPickerView epvH, epvM;
    private WheelView wvWheelPicker;
    private SwitchCompat scSetClockPower, scSetClockRepeat;
    private BulbSwitchCompat scSwitchDelay;
    private SwitchCompat scStatusDefault,scStatusDefaultSave;
    private RecyclerView rVTimingClockList;

    //声明消息
    private List<String> pickerTimeList;
    /**
     * Backs the ClockAdapter; after initData it is only cleared, added to or removed from in
     * place, followed by notifyDataSetChanged, and never reassigned.
     */
    private List<TimersBean> timersBeans;

    //通讯
    private BulbActivity mBulbActivity;
    /**
     * Stays null when no arguments were set; sendBulbCMD then drops every command and onDestroy
     * skips saving the config.
     */
    private MyBulb mBulb;
    private Gson mGson;
    private HiBulbApplication application;
    private BulbStudioBottomPresenter bottomStudioPresenter;
    private ClockAdapter clockAdapter;

    /**
     * Delay minutes and on flag for this bulb, loaded in initData and written back to the database
     * in onDestroy.
     */
    private Config delayConfig;
    /**
     * Remaining sleep-delay seconds. Set from a cmd 22 reply or a successful remote cmd 17, zeroed
     * on cancel, and decremented once per tick by the polling runnable.
     */
    private long mCurrentBulbDelayTime;
    /**
     * Bulb clock in the seconds unit of TimeCalculator.getTimeSeconds, set from a cmd 9 reply and
     * advanced by one per tick.
     */
    private long mCurrentBulbTime;
    /**
     * Created in initData on the thread that builds the dialog, so the runnable's view updates run
     * on that same thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mPollingHandler;
    /**
     * The same instance is used for every post and removeCallbacks, which is what lets
     * removeCallbacks stop the running chain.
     */
    private PollBulbTimeRunnable2 pollTimeRunnable;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Every later step uses this reference, and the cast throws ClassCastException if the
        // fragment is attached to any other activity.
        mBulbActivity = (BulbActivity) context;
    }

    /**
     * Stores the bulb as a parcelable argument before showing, so initData, which runs from
     * onCreateDialog, can find it.
     */
    public void show(FragmentManager manager, MyBulb bulb) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(DEVICE_KEY, bulb);
        this.setArguments(bundle);
        this.show(manager, TAG_BULB_FRAGMENT);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LogUtil.d(TAG, "----onCreateDialog----");
        // BottomSheetDialogFragment's default dialog is a BottomSheetDialog, which is why the cast
        // holds.
        final BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        // 设置内容
        View contentView = LayoutInflater.from(mBulbActivity).inflate(R.layout.fragment_bulb_studio_bottom, null, false);
        dialog.setContentView(contentView);
        //初始化布局
        initHolder(contentView);
        //初始化监听者
        initListener();
        //加载空间数据
        initData();
        // Reaches the private mBehavior field of the support library's BottomSheetDialog. If the
        // field is absent or inaccessible, the exception is only printed and the dialog is still
        // returned, just without the drag lock below.
        try {
            //通过反射获取弹窗的behavior，开始拖动时强制展开，避免弹窗被拖动收起
            final Field behaviorField = dialog.getClass().getDeclaredField("mBehavior");
            behaviorField.setAccessible(true);
            final BottomSheetBehavior behavior = (BottomSheetBehavior) behaviorField.get(dialog);
            behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    // Each time a drag starts, the sheet is pushed back to expanded, so a drag
                    // cannot pull the panel down.
                    if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                }
                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {  }
            });
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return dialog;
    }

    /**
     * 初始化布局
     *
     * @param contentView contentView
     */
    private void initHolder(View contentView) {
        // Must run before initListener and initData, which dereference every one of these fields.
        llBottomLayout = (LinearLayout) contentView.findViewById(R.id.ll_bottom_layout);
        rlItemDelay = (RelativeLayout) contentView.findViewById(R.id.rl_item_delay);
        tvItemTiming = (TextView)  contentView.findViewById(R.id.tv_item_timing);
        tvItemSetStatus = (TextView) contentView.findViewById(R.id.tv_set_status_item);
        scSwitchDelay = (BulbSwitchCompat) contentView.findViewById(R.id.sc_switch_delay);

        rlDelayLayout = (RelativeLayout) contentView.findViewById(R.id.rl_delay_layout);
        ivDelayBack = (ImageView) contentView.findViewById(R.id.iv_delay_back);
        ivDelayOk = (ImageView) contentView.findViewById(R.id.iv_delay_ok);
        tvSleepTitleText = (TextView) contentView.findViewById(R.id.tv_sleep_title_text);
        wvWheelPicker = (WheelView) contentView.findViewById(R.id.wv_wheelPicker);
        tvDelay = (TextView) contentView.findViewById(R.id.tv_delay);

        llTimingClockLayout = (LinearLayout) contentView.findViewById(R.id.clock_layout);
        llSetClockLayout = (LinearLayout) contentView.findViewById(R.id.setclock_layout);
        ivTimingClockBack = (ImageView) contentView.findViewById(R.id.clock_back);
        ivTimingClockAdd = (ImageView) contentView.findViewById(R.id.clock_add);
        rVTimingClockList = (RecyclerView) contentView.findViewById(R.id.clock_list);
        ivSetClockBack = (ImageView) contentView.findViewById(R.id.setclock_back);
        icSetClockDone = (ImageView) contentView.findViewById(R.id.setclock_done);
        epvH = (EasyPickerView) contentView.findViewById(R.id.epv_h);
        epvM = (EasyPickerView) contentView.findViewById(R.id.epv_m);
        scSetClockRepeat = (SwitchCompat) contentView.findViewById(R.id.setclock_repeat);
        scSetClockPower = (SwitchCompat) contentView.findViewById(R.id.setclock_power);
        tvSetClockTime = (TextView) contentView.findViewById(R.id.setclock_time);
        tvBulbTime = (TextView) contentView.findViewById(R.id.bulbtime);
        ivSyncTime = (ImageView) contentView.findViewById(R.id.btn_synctime);
        tvSetClockStat = (TextView) contentView.findViewById(R.id.setclock_stat);
        
        rlSetStatusLayout = (RelativeLayout) contentView.findViewById(R.id.rl_set_status_layout);
        ivSetStatusBack = (ImageView) contentView.findViewById(R.id.iv_set_status_back);
        scStatusDefault = (SwitchCompat) contentView.findViewById(R.id.sc_default);
        scStatusDefaultSave = (SwitchCompat) contentView.findViewById(R.id.sc_default_save);
    }

    /**
     * 初始化监听器
     */
    private void initListener() {
        // Registers this fragment for TCP replies; onDestroy removes it again with removeListener.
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
        // Both picker listeners rebuild "HH:MM" from the scrolled index and the other picker's
        // current index. This works because the index equals the value, for example hour index 7
        // and minute index 5 give "07:05".
        epvH.setOnScrollChangedListener(new EasyPickerView.OnScrollChangedListener() {
            @SuppressLint("DefaultLocale")
            @Override
            public void onScrollChanged(int curIndex) {
                String H = String.format("%02d", curIndex);
                String M = String.format("%02d", epvM.getCurIndex());
                String time = H + ":" + M;
                tvSetClockTime.setText(time);
            }

            @SuppressLint("DefaultLocale")
            @Override
            public void onScrollFinished(int curIndex) {
                String H = String.format("%02d", curIndex);
                String M = String.format("%02d", epvM.getCurIndex());
                String time = H + ":" + M;
                tvSetClockTime.setText(time);
            }
        });
        epvM.setOnScrollChangedListener(new EasyPickerView.OnScrollChangedListener() {
            @SuppressLint("DefaultLocale")
            @Override
            public void onScrollChanged(int curIndex) {
                String H = String.format("%02d", epvH.getCurIndex());
                String M = String.format("%02d", curIndex);
                String time = H + ":" + M;
                tvSetClockTime.setText(time);
            }

            @SuppressLint("DefaultLocale")
            @Override
            public void onScrollFinished(int curIndex) {
                String H = String.format("%02d", epvH.getCurIndex());
                String M = String.format("%02d", curIndex);
                String time = H + ":" + M;
                tvSetClockTime.setText(time);
            }
        });
        // A click listener rather than a change listener, so the on/off label changes only on user
        // taps; handlerTimingData reads the checked state later.
        scSetClockPower.setOnClickListener(this);
        ivDelayBack.setOnClickListener(this);
        ivSetStatusBack.setOnClickListener(this);
        scStatusDefault.setOnClickListener(this);
        scStatusDefaultSave.setOnClickListener(this);
    }

    /**
     * 加载空间数据
     */
    private void initData() {
        application = (HiBulbApplication) mBulbActivity.getApplication();
        // The presenter gets this fragment as its callback target, and onDestroy detaches it.
        bottomStudioPresenter = new BulbStudioBottomPresenter(this);
        mGson = new Gson();
        // Without arguments mBulb stays null, and the panel opens but sends nothing.
        Bundle args = getArguments();
        if (args != null) {
            mBulb = args.getParcelable(DEVICE_KEY);
        }
        //延时数据
        pickerTimeList = new ArrayList<>();
        // Builds 24 entries, "5" to "120" in steps of 5, so wheel position p means (p + 1) * 5
        // minutes; position 0 is 5 and position 23 is 120.
        for (int i = 1; i < 25; i++) {
            int k = i * 5;
            pickerTimeList.add(String.valueOf(k));
        }
        wvWheelPicker.setItems(pickerTimeList);
        rVTimingClockList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // recyclerView的divider
        DividerItemDecoration dividerItemDecoration =
                new DividerItemDecoration(mBulbActivity, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(mBulbActivity, R.drawable.shape_divider2));
        //添加divider生效
        rVTimingClockList.addItemDecoration(dividerItemDecoration);

        timersBeans = new ArrayList<>();
        clockAdapter = new ClockAdapter(this, timersBeans);
        rVTimingClockList.setAdapter(clockAdapter);

        // Hours "00" to "23" in index order, so epvH.getCurIndex() is the hour itself.
        List<String> hours = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            hours.add("0" + i);
        }
        for (int i = 10; i < 24; i++) {
            hours.add(i + "");
        }
        epvH.setDataList(hours);

        // Minutes "00" to "59", so epvM.getCurIndex() is the minute itself.
        List<String> minutes = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            minutes.add("0" + i);
        }
        for (int i = 10; i < 60; i++) {
            minutes.add(i + "");
        }
        epvM.setDataList(minutes);
        //获取延迟
        delayConfig = getDelayTimeConfigByBulbId();
        //轮询同步设备时间
        mPollingHandler = new Handler();
        // Constructed here but not posted; the first post happens in handlerResponseCMD9 once the
        // bulb reports its time.
        pollTimeRunnable = new PollBulbTimeRunnable2();
        // Pushes the phone's time and zone to the bulb each time the panel opens.
        syncBulbTime();
    }

    /**
     * Returns the stored config for the bulb's device id, or a default one when the bulb is null
     * or nothing is stored.
     */
    private Config getDelayTimeConfigByBulbId() {
        Config config = null;
        //如果是当前连接的灯泡
        if (mBulb != null) {
            config = DBManager.getInstance(mBulbActivity).queryConfig(mBulb.getDevice_id());
        }
        //如果数据库为空
        if (config == null) {
            config = new Config();
            if (mBulb != null) {
                config.setDevice_id(mBulb.getDevice_id());
            }
            // The default of 15 minutes corresponds to wheel position 2.
            config.setDelay_time(15);
            config.setDelay_on(false);
        }
        return config;
    }

    @Override
    public void onSwitchDelayClickListener(BulbSwitchCompat view) {
        // The current checked state is taken as the running state: checked means a countdown is
        // active, so the tap cancels it; otherwise the tap starts a delay of the saved number of
        // minutes.
        if (scSwitchDelay.isChecked()) {
            // Zeroing the seconds makes the next tick uncheck the switch and reset the label.
            sendBulbCMD(CMD.cmd_removedelay(1));
            delayConfig.setDelay_on(false);
            mCurrentBulbDelayTime = 0;
            tvDelay.setText(mBulbActivity.getString(R.string.delay));
        } else {
            //延时关灯,config.delay_time是时间,分钟
            sendBulbCMD(CMD.cmd_delayoff(delayConfig.getDelay_time(), 1));
            // The countdown itself is not set here; it starts when the bulb confirms, through TCP
            // cmd 17 then cmd 22, or through a remote cmd 17 success.
            delayConfig.setDelay_on(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //同步灯泡时间
            case R.id.btn_synctime:
                syncBulbTime();
                break;
            //跳转到添加定时器界面
            case R.id.clock_add:
                // At most six entries are allowed, counted over timersBeans, which holds the
                // non-countdown timers.
                if (timersBeans.size() >= 6) {
                    Snackbar.make(llBottomLayout, getText(R.string.tip_clock), Snackbar.LENGTH_LONG).show();
                } else {
                    llSetClockLayout.setVisibility(View.VISIBLE);
                    llTimingClockLayout.setVisibility(View.GONE);
                }
                break;
            //返回到底部主页面
            case R.id.clock_back:
                llBottomLayout.setVisibility(View.VISIBLE);
                llTimingClockLayout.setVisibility(View.GONE);
                break;
            //终止倒计时返回按钮
            case R.id.iv_delay_back:
                llBottomLayout.setVisibility(View.VISIBLE);
                rlDelayLayout.setVisibility(View.GONE);
                break;
            //确定倒计时
            case R.id.iv_delay_ok:
                // Position 2 gives 2 * 5 + 5 = 15 minutes, which is both stored in the config and
                // sent to the bulb.
                int timeText = (wvWheelPicker.getSelectedPosition() * 5) + 5;
                String str = getString(R.string.delayoff, timeText);
                tvSleepTitleText.setText(str);
                delayConfig.setDelay_time(timeText);
                delayConfig.setDelay_on(true);
                sendBulbCMD(CMD.cmd_delayoff(timeText, 1));
                rlDelayLayout.setVisibility(View.GONE);
                llBottomLayout.setVisibility(View.VISIBLE);
                break;
            //设置状态backView
            case R.id.iv_set_status_back:
                llBottomLayout.setVisibility(View.VISIBLE);
                rlSetStatusLayout.setVisibility(View.GONE);
                break;
            //打开延时关灯界面
            case R.id.rl_item_delay:
                llBottomLayout.setVisibility(View.GONE);
                rlDelayLayout.setVisibility(View.VISIBLE);
                // Entry p is p*5+5 minutes, so the wheel shows the saved delay, like the title below.
                wvWheelPicker.selectIndex(delayConfig.getDelay_time() / 5 - 1);
                tvSleepTitleText.setText(getString(R.string.delayoff, delayConfig.getDelay_time()));
                break;
            //设置开机默认
            case R.id.sc_default:
                // Sends 1 when the switch is now checked and 0 otherwise, then unchecks the
                // save-colour switch so the two options are not both shown as on.
                int status = 0;
                if (scStatusDefault.isChecked()) {
                    status = 1;
                }
                sendBulbCMD(CMD.cmd_openstatremember(status));
                if(scStatusDefaultSave.isChecked()){
                    scStatusDefaultSave.setChecked(false);
                }
                break;
            //设置开机默认保存状态
            case R.id.sc_default_save:
                // Turning the colour option off sends the same "remember 0" command as the plain
                // default switch, then stops.
                if (!scStatusDefaultSave.isChecked()) {
                    sendBulbCMD(CMD.cmd_openstatremember(0));
                    break;
                }
                // A colour of 0 is treated as unset and replaced with #99ccff.
                int color = mBulbActivity.getCurrentColor();
                if(color == 0) {
                    color = Color.parseColor("#99ccff");
                }
                // Splits the packed ARGB int into channels and drops alpha; #99ccff gives red 0x99
                // = 153, green 0xCC = 204, blue 0xFF = 255.
                int red = (color & 0x00ff0000) >> 16;
                int green = (color & 0x0000ff00) >> 8;
                int blue = (color & 0x000000ff) >> 0;
                sendBulbCMD(CMD.cmd_openstatRGB(red, green, blue, 0, 0));
                if(scStatusDefault.isChecked()){
                    scStatusDefault.setChecked(false);
                }
                break;
            //返回到设置定时页面
            case R.id.setclock_back:
                llSetClockLayout.setVisibility(View.GONE);
                llTimingClockLayout.setVisibility(View.VISIBLE);
                break;
            //设置定时完成
            case R.id.setclock_done:
                handlerTimingData();
                break;
            //切换定时开关的状态
            case R.id.setclock_power:
                // Only the label changes here; the power choice is applied when the timer is
                // saved.
                if (scSetClockPower.isChecked()) {
                    tvSetClockStat.setText(mBulbActivity.getString(R.string.clock_on));
                } else {
                    tvSetClockStat.setText(mBulbActivity.getString(R.string.clock_off));
                }
                break;
            //打开定时列表并获取灯泡定时
            case R.id.tv_item_timing:
                llTimingClockLayout.setVisibility(View.VISIBLE);
                llBottomLayout.setVisibility(View.GONE);
                // Asks the bulb for its timers; a cmd 21 reply refills the list through
                // handlerResponseCMD21.
                sendBulbCMD(CMD.cmd_getclock());
                break;
            case R.id.tv_set_status_item :
                llBottomLayout.setVisibility(View.GONE);
                rlSetStatusLayout.setVisibility(View.VISIBLE);
                // Requests bulb information as the status screen opens.
                sendBulbCMD(CMD.cmd_getinfo());
                break;
        }
    }

    /**
     * 发送指令到bulb
     * @param cmd cmd
     */
    private void sendBulbCMD(String cmd) {
        // With no bulb there is nowhere to send, so the command is dropped silently.
        if (mBulb == null) {
            return;
        }
        //如果是wifi连接的状态
        if (NetWorkUtils.isWifiConnected(mBulbActivity)) {
            if (mBulb.getLan()) {
                TCPManager.getInstance().sendBulbCMD(mBulb.getDevice_id(), cmd);
                LogUtil.d(TAG, "-lan-cmd--" + cmd);
            } else if (mBulb.getWan() && mBulb.getRemote_control() == 1) {
                // Without an account the remote command is skipped, although the log line below is
                // still written.
                if (application.getAccount() != null) {
                    bottomStudioPresenter.sendRemoteCMD(mBulb.getDevice_id(),
                            mBulb.getDevice_key(), application.getAccount().getEmail(), cmd);
                }
                LogUtil.d(TAG, "-wan-cmd--" + cmd);
            }
        } else if (NetWorkUtils.isMobileConnected(mBulbActivity)) {
            // On mobile data only the remote path exists, and commands whose JSON text contains
            // "cmd":4 or "cmd":21 are not sent at all; the test is a plain substring match on the
            // command string.
            if (mBulb.getWan() && mBulb.getRemote_control() == 1) {
                if (cmd.contains("\"cmd\":4")) return;
                if (cmd.contains("\"cmd\":21")) return;
                LogUtil.d(TAG, "-wan-cmd--" + cmd);
                if (application.getAccount() != null) {
                    bottomStudioPresenter.sendRemoteCMD(mBulb.getDevice_id(),
                            mBulb.getDevice_key(), application.getAccount().getEmail(), cmd);
                }
            }
        }
    }

    /**
     * 同步设备时间和时区
     */
    private void syncBulbTime() {
        // Spins the sync icon once around its centre over 500 ms; fillAfter false returns it to
        // its resting angle.
        RotateAnimation rotate = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator lin = new LinearInterpolator();
        rotate.setInterpolator(lin);
        rotate.setDuration(500);
        rotate.setRepeatCount(0);
        rotate.setFillAfter(false);
        ivSyncTime.startAnimation(rotate);

        // Calendar months are 0-based, hence the + 1 below, so March becomes 3.
        final Calendar calendar = Calendar.getInstance();
        sendBulbCMD(CMD.cmd_settime(
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                calendar.get(Calendar.SECOND)
        ));

        // getRawOffset is in milliseconds and excludes daylight saving. Integer division truncates
        // to whole hours, and 11 is added. UTC+8 gives 19, UTC+5:30 gives 16, and UTC-12 gives -1,
        // which wraps to 23, while UTC+13 gives 24, which wraps to 0.
        int zoneValue = (TimeZone.getDefault().getRawOffset() / 3600000) + 11;
        if (zoneValue > 23) {
            zoneValue = 0;
        }
        if (zoneValue < 0) {
            zoneValue = 23;
        }
        sendBulbCMD(CMD.cmd_timezone(zoneValue));
    }

    /**
     * 设置定时响应的方法
     */
    private void handlerTimingData() {
        // Epoch seconds serve as this timer's ts; onClockOff later finds the list entry by the
        // same value.
        int ts = (int) (System.currentTimeMillis() / 1000);
        Calendar getCalendar = Calendar.getInstance();
        int currentHour = getCalendar.get(Calendar.HOUR_OF_DAY); //得到小时
        int currentMinutes = getCalendar.get(Calendar.MINUTE);   //得到分钟
        int setHour = epvH.getCurIndex();
        int setMin = epvM.getCurIndex();
        // A chosen time that is not after now moves to the next day. At 14:30, choosing 14:30 or
        // 09:00 schedules tomorrow, and choosing 14:31 schedules today.
        if (currentHour > setHour) {
            getCalendar.add(Calendar.DAY_OF_MONTH, 1); //时间pass,设置第二天的开灯
        } else if (currentHour == setHour) {
            if (currentMinutes >= setMin) {
                getCalendar.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
        // Read after the add, so Calendar has already rolled the day, month and year; the last day
        // of a month moves to the 1st of the next.
        int year = getCalendar.get(Calendar.YEAR);
        int month = getCalendar.get(Calendar.MONTH) + 1;
        int day = getCalendar.get(Calendar.DAY_OF_MONTH);
        // Hour and minute are set only for the logged timestamp; the seconds stay at the current
        // value.
        getCalendar.set(Calendar.HOUR_OF_DAY, setHour);
        getCalendar.set(Calendar.MINUTE, setMin);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String timestamp = formatter.format(getCalendar.getTime());
        LogUtil.d(TAG, timestamp);
        int repeat = scSetClockRepeat.isChecked() ? 1 : 0;
        if (scSetClockPower.isChecked()) {
            // A local entry with the same ts is added at once, so the list shows the timer without
            // waiting for a reply. The two branches differ in the command and in the third
            // TimersBean argument, 1 for on and 0 for off.
            sendBulbCMD(CMD.cmd_addonclockRGB(ts, year, month, day, setHour, setMin, 0, 0, 0, 0, 5000, 0, repeat));
            TimersBean timersBean = new TimersBean(0, ts, 1, repeat, year, month, day, setHour, setMin, 0);
            timersBeans.add(timersBean);
        } else {
            sendBulbCMD(CMD.cmd_addoffclock(ts, year, month, day, setHour, setMin, 0, repeat));
            TimersBean timersBean = new TimersBean(0, ts, 0, repeat, year, month, day, setHour, setMin, 0);
            timersBeans.add(timersBean);
        }
        // Returns to the timer list and refreshes it in the same step.
        llSetClockLayout.setVisibility(View.GONE);
        clockAdapter.notifyDataSetChanged();
        llTimingClockLayout.setVisibility(View.VISIBLE);
    }

    //************* 设置延迟主要逻辑 *******************//
    @Override
    public void onWheelItemChanged(WheelView wv, int position) {}

    @Override
    public void onWheelItemSelected(WheelView wv, int position) {
        // Previews the minutes for the highlighted position using the same (p * 5) + 5 rule as the
        // OK button.
        tvSleepTitleText.setText(getString(R.string.delayoff, (position * 5) + 5));
    }

    @Override
    public void onClockOff(int position, int ts) {
        // The command is sent even if no list entry matches ts. Only the first matching entry is
        // removed, and break stops the loop before the removal shifts later indexes.
        sendBulbCMD(CMD.cmd_removedelay(ts));
        for (int i = 0; i < timersBeans.size(); i++) {
            TimersBean timersBean = timersBeans.get(i);
            if (timersBean.getTs() == ts) {
                timersBeans.remove(i);
                break;
            }
        }
        clockAdapter.notifyDataSetChanged();
    }

    //****************远程获得响应数据***************************//
    @SuppressLint("DefaultLocale")
    @Override
    public void onGetBulbExtStateSucceed(BeanExtStat extStat) {
        // Splits the remote full-state result into the same beans the TCP path uses, so one set of
        // handlers updates the UI for both routes.
        BeanCMD4 cmd4 = new BeanCMD4();
        cmd4.setSave_off_stat(extStat.getSave_off_stat());
        handlerResponseCMD4(cmd4);

        // Handled before the countdowns, so mCurrentBulbTime is already set when
        // handlerResponseCMD22 subtracts it.
        BeanCMD9 beanCMD9 = new BeanCMD9();
        beanCMD9.setYear(extStat.getYear());
        beanCMD9.setMon(extStat.getMon());
        beanCMD9.setDay(extStat.getDay());
        beanCMD9.setHour(extStat.getHour());
        beanCMD9.setMin(extStat.getMin());
        beanCMD9.setSec(extStat.getSec());
        handlerResponseCMD9(beanCMD9);
        //定时数据，type为4的是倒计时
        timersBeans.clear();
        // timersBeans has just been cleared, so the list is rebuilt from this result alone.
        List<TimersBean> timers = extStat.getTimers();
        List<TimersBean> countdowns = new ArrayList<>();
        if (timers != null) {
            for (int i = 0; i < timers.size(); i++) {
                // Each countdown is appended and the growing list is handed to
                // handlerResponseCMD22, which reads only element 0, so the first countdown found
                // sets the display.
                if (timers.get(i).getType() == 4) {
                    BeanCMD21 beanCMD22 = new BeanCMD21();

                    countdowns.add(timers.get(i));
                    beanCMD22.setTimers(countdowns);
                    handlerResponseCMD22(beanCMD22);
                } else {
                    timersBeans.add(timers.get(i));
                }
            }
        }
        clockAdapter.notifyDataSetChanged();
    }

    //******************其他事件回调**********************//

    /**
     * 当发送远程指令成功之后的响应方法
     *
     * @param code 返回码
     * @param cmd  发送的指令
     */
    @Override
    public void onSendRemoteCMDSucceed(String code, String cmd) {
        // Only code "1" is acted on. A "cmd":10 success shows a toast and fetches the full state
        // to refresh the clock; a "cmd":17 success starts the countdown at the saved minutes times
        // 60, for example 15 becomes 900 seconds.
        if ("1".equals(code)) {
            if (cmd.contains("\"cmd\":10")) {
                ToastUtil.showToast(mBulbActivity, getString(R.string.bulb_studio_time_correction_success));
                bottomStudioPresenter.getBulbExtState("get_ext_stat", mBulb, "0");
            } else if (cmd.contains("\"cmd\":17")) {
                mCurrentBulbDelayTime = delayConfig.getDelay_time() * 60;
            }
        }
    }

    @Override
    public void onTCPBulbReceiverResponse(String result, String deviceId) {
        // optInt returns 0 for a missing key, so a reply without "res" counts as success, and one
        // without "cmd" falls through to default.
        try {
            JSONObject object = new JSONObject(result);
            int cmd = object.optInt("cmd");
            //判断是否成功设置
            int res = object.optInt("res");
            if (res != 0) {
                return;
            }
            //判断获取的命令是否是当前展示的命令
            if (mBulb == null || !mBulb.getDevice_id().equals(deviceId)) {
                return;
            }
            switch (cmd) {
                // Reply 4 updates the default-state switch, 9 sets the clock, 10 re-reads the time
                // after a successful set, 17 asks for the delay so that its 22 reply starts the
                // countdown, and 21 fills the timer list. Reply 22 is parsed with BeanCMD21
                // because it carries the same timers structure.
                case 4:
                    BeanCMD4 cmd4 = mGson.fromJson(result, BeanCMD4.class);
                    handlerResponseCMD4(cmd4);
                    break;
                case 9:
                    BeanCMD9 cmd9 = mGson.fromJson(result, BeanCMD9.class);
                    handlerResponseCMD9(cmd9);
                    break;
                case 10:
                    ToastUtil.showToast(mBulbActivity, getString(R.string.bulb_studio_time_correction_success));
                    sendBulbCMD(CMD.cmd_gettime());
                    break;
                case 17:
                    sendBulbCMD(CMD.cmd_getdelay());
                    break;
                case 21:
                    BeanCMD21 beanCMD21 = mGson.fromJson(result, BeanCMD21.class);
                    handlerResponseCMD21(beanCMD21);
                    break;
                case 22:
                    BeanCMD21 beanCMD22 = mGson.fromJson(result, BeanCMD21.class);
                    handlerResponseCMD22(beanCMD22);
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void handlerResponseCMD4(BeanCMD4 cmd4) {
        // Only ever turns the switch on; a value other than 1 leaves its current state.
        if (cmd4.getSave_off_stat() == 1) {
            scStatusDefault.setChecked(true);
        }
    }

    @SuppressLint("DefaultLocale")
    private void handlerResponseCMD9(BeanCMD9 cmd9) {
        // removeCallbacks before post keeps a single ticking chain. Without it, each cmd 9 reply
        // would start another chain and the clock would advance more than once per second.
        if (cmd9 == null) {
            return;
        }
        mPollingHandler.removeCallbacks(pollTimeRunnable);
        // Builds "yyyy/MM/dd HH:mm:ss" with two-digit padding, for example month 3 becomes "03",
        // which is the form passed to TimeCalculator.getTimeSeconds.
        String str = cmd9.getYear() + "/"
                + String.format("%02d", cmd9.getMon()) + "/"
                + String.format("%02d", cmd9.getDay()) + " "
                + String.format("%02d", cmd9.getHour()) + ":"
                + String.format("%02d", cmd9.getMin()) + ":"
                + String.format("%02d", cmd9.getSec());
        tvBulbTime.setText(str);
        //设置当前时间s
        mCurrentBulbTime = TimeCalculator.getTimeSeconds(str);
        //轮询设备时间
        mPollingHandler.post(pollTimeRunnable);
    }

    private void handlerResponseCMD21(BeanCMD21 cmd21){
        if (cmd21 == null) {
            return;
        }
        // Cleared before the checks, so an empty or missing timer list in the reply empties the
        // screen as well.
        timersBeans.clear();
        if (cmd21.getTimers() == null || cmd21.getTimers().size() <= 0) {
            clockAdapter.notifyDataSetChanged();
            return;
        }
        for (int i = 0; i < cmd21.getTimers().size(); i++) {
            // Type 4 entries are countdowns, which handlerResponseCMD22 shows, so they stay out of
            // the timer list.
            if (cmd21.getTimers().get(i).getType() != 4) {
                timersBeans.add(cmd21.getTimers().get(i));
            }
        }
        clockAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the first timer's remaining time, its end time minus the current bulb time, as
     * unpadded minutes and two-digit seconds: 600 seconds shows "10:00" and 125 shows "2:05". The
     * delay switch is also checked, so a tap on it cancels the delay.
     */
    @SuppressLint({"DefaultLocale", "SetTextI18n"})
    private void handlerResponseCMD22(BeanCMD21 cmd22) {
        if (cmd22 == null) {
            return;
        }
        if (cmd22.getTimers() == null || cmd22.getTimers().size() <= 0) {
            return;
        }
        String time = cmd22.getTimers().get(0).getYear() + "/"
                + String.format("%02d", cmd22.getTimers().get(0).getMon()) + "/"
                + String.format("%02d", cmd22.getTimers().get(0).getDay()) + " "
                + String.format("%02d", cmd22.getTimers().get(0).getHour()) + ":"
                + String.format("%02d", cmd22.getTimers().get(0).getMin()) + ":"
                + String.format("%02d", cmd22.getTimers().get(0).getSec());
        //剩余的延时秒数 = 定时器时间 - 当前灯泡时间
        mCurrentBulbDelayTime = TimeCalculator.getTimeSeconds(time) - mCurrentBulbTime;
        time = mCurrentBulbDelayTime / 60 + ":" + String.format("%02d", mCurrentBulbDelayTime % 60);
        tvDelay.setText(mBulbActivity.getString(R.string.delay) + time);
        if (!scSwitchDelay.isChecked()) {
            scSwitchDelay.setChecked(true);
        }
    }

    /**
     * Each run reschedules itself before doing any work, so the chain keeps running until
     * removeCallbacks in handlerResponseCMD9 or onDestroy.
     */
    private class PollBulbTimeRunnable2 implements Runnable {
        @SuppressLint({"SetTextI18n", "DefaultLocale"})
        @Override
        public void run() {
            mPollingHandler.postDelayed(pollTimeRunnable, 1000);
            // While seconds remain, it decrements and shows m:ss, so 61 becomes 60 and shows
            // "1:00". At 0 it unchecks the switch and restores the plain label.
            if (mCurrentBulbDelayTime > 0) {
                mCurrentBulbDelayTime--;
                String time = mCurrentBulbDelayTime / 60 + ":" + String.format("%02d", mCurrentBulbDelayTime % 60);
                tvDelay.setText(mBulbActivity.getString(R.string.delay) + time);
                if (!scSwitchDelay.isChecked()) {
                    scSwitchDelay.setChecked(true);
                }
            } else {
                if (scSwitchDelay.isChecked()) {
                    scSwitchDelay.setChecked(false);
                }
                tvDelay.setText(mBulbActivity.getString(R.string.delay));
            }
            // Advances the local copy of the bulb clock by one second per tick instead of querying
            // the bulb again.
            mCurrentBulbTime = mCurrentBulbTime + 1;
            tvBulbTime.setText(TimeCalculator.getDate(mCurrentBulbTime));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Saves the config only when a bulb is known, since the default config of a null bulb has
        // no device id.
        if (mBulb != null) {
            DBManager.getInstance(mBulbActivity).saveConfig(delayConfig);
        }
        TCPManager.getInstance().removeListener(this);
        if (bottomStudioPresenter != null) {
            bottomStudioPresenter.onDetach();
        }
        // The polling is stopped before mBulbActivity is cleared, so a pending tick cannot call
        // getString on a null activity.
        mPollingHandler.removeCallbacks(pollTimeRunnable);
        mBulbActivity = null;
    }
}
