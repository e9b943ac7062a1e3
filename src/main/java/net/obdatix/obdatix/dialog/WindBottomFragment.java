/*
 * Bottom-sheet dialog for one bulb that shows the bulb's clock, keeps it ticking locally, and lets
 * the user list, add and remove on/off timers. Commands come from CMD and go out through
 * sendBulbCMD, which picks a direct TCP path on a LAN or a remote path through the presenter.
 * Replies return either through onTCPBulbReceiverResponse, dispatched on the reply's cmd number,
 * or through the presenter callbacks. Both feed the shared timersBeans list behind clockAdapter
 * and the mCurrentBulbTime counter that a Handler advances every second. Three LinearLayouts act
 * as panels that onClick swaps between.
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
import net.obdatix.obdatix.ui.bulb.WindStudioActivity;
import net.obdatix.obdatix.util.LogUtil;
import net.obdatix.obdatix.util.NetWorkUtils;
import net.obdatix.obdatix.util.TimeCalculator;
import net.obdatix.obdatix.util.ToastUtil;
import net.obdatix.obdatix.view.BulbSwitchCompat;
import net.obdatix.obdatix.view.EasyPickerView;

import org.json.JSONException;
import org.json.JSONObject;

public class WindBottomFragment extends BottomSheetDialogFragment implements View.OnClickListener,
        WheelView.OnWheelItemSelectedListener, ClockListener, TCPManager.OnTCPBulbReceiverListener,
        BulbStudioBottomPresenter.OnBottomSendCmdBulbListener, BulbSwitchCompat.OnSwitchCompatClickListener {
    private static final String TAG = "WindBottomFragment";
    private static final String DEVICE_KEY = "bulb_list";
    /**
     * tvBulbTime shows the bulb's clock, tvSetClockTime mirrors the two pickers as HH:mm, and
     * tvSetClockStat names the on/off choice of the power switch.
     */
    private TextView tvItemTiming, tvSetClockTime, tvBulbTime, tvSetClockStat;
    private ImageView ivSyncTime, ivTimingClockBack, ivTimingClockAdd, ivSetClockBack, icSetClockDone;
    /**
     * Three panels shown one at a time: the main layout, the timer list and the timer editor;
     * onClick switches them by setting one VISIBLE and another GONE.
     */
    private LinearLayout llBottomLayout, llTimingClockLayout, llSetClockLayout;
    private SwitchCompat scSetClockRepeat, scSetClockPower;
    private RecyclerView rVTimingClockList;
    private HiBulbApplication application;
    private MyBulb mBulb;
    private WindStudioActivity mBulbActivity;
    private EasyPickerView epvH, epvM;
    private BulbStudioBottomPresenter bottomStudioPresenter;
    private ClockAdapter clockAdapter;
    /**
     * Timers backing clockAdapter; replies replace its contents, while handlerTimingData and
     * onClockOff change it locally without waiting for the bulb.
     */
    private List<TimersBean> timersBeans;
    private Gson mGson;
    /**
     * Read from the database when the dialog is built and written back in onDestroy when a bulb is
     * set.
     */
    private Config delayConfig;
    /**
     * A single instance, so that removeCallbacks(pollTimeRunnable) on mPollingHandler cancels the
     * pending tick it reposts.
     */
    private PollBulbTimeRunnable3 pollTimeRunnable;
    private Handler mPollingHandler;
    /**
     * Filled in initData with 24 strings in steps of five: i=1 gives "5" and i=24 gives "120".
     */
    private List<String> pickerTimeList;
    /**
     * Bulb time in the unit TimeCalculator.getTimeSeconds returns; set from each time reply and
     * incremented by one on every one-second tick.
     */
    private long mCurrentBulbTime;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Needs a WindStudioActivity host; any other Context throws ClassCastException here.
        // onCreateDialog and the other methods use this activity as their Context.
        mBulbActivity = (WindStudioActivity) context;
    }

    /**
     * Stores the bulb under DEVICE_KEY so that initData can read it back through getArguments
     * after the fragment is created.
     */
    public void show(FragmentManager manager, MyBulb bulb) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(DEVICE_KEY, bulb);
        setArguments(bundle);
        show(manager, "bulb_fragment");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LogUtil.d(TAG, "----onCreateDialog----");
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        // The views must be inflated and bound before initListener and initData run, since both
        // use the fields initHolder sets.
        View view = LayoutInflater.from(mBulbActivity).inflate(R.layout.fragment_wind_studio_bottom, null, false);
        dialog.setContentView(view);
        initHolder(view);
        initListener();
        // initData also sends the first time sync, so the TCP listener has to be registered by
        // initListener before it.
        initData();
        try {
            // Keep the sheet expanded instead of letting the user drag it down
            Field mBehaviorField = dialog.getClass().getDeclaredField("mBehavior");
            mBehaviorField.setAccessible(true);
            final BottomSheetBehavior<?> behavior = (BottomSheetBehavior<?>) mBehaviorField.get(dialog);
            behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                        // A drag is reset to expanded as soon as it starts, so the user cannot
                        // pull the sheet down.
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
        llBottomLayout = view.findViewById(R.id.ll_bottom_layout_wind);
        tvItemTiming = view.findViewById(R.id.tv_item_timing_wind);
        llTimingClockLayout = view.findViewById(R.id.clock_layout);
        llSetClockLayout = view.findViewById(R.id.setclock_layout);
        ivTimingClockBack = view.findViewById(R.id.clock_back);
        ivTimingClockAdd = view.findViewById(R.id.clock_add);
        rVTimingClockList = view.findViewById(R.id.clock_list);
        ivSetClockBack = view.findViewById(R.id.setclock_back);
        icSetClockDone = view.findViewById(R.id.setclock_done);
        epvH = view.findViewById(R.id.epv_h);
        epvM = view.findViewById(R.id.epv_m);
        scSetClockRepeat = view.findViewById(R.id.setclock_repeat);
        scSetClockPower = view.findViewById(R.id.setclock_power);
        tvSetClockTime = view.findViewById(R.id.setclock_time);
        tvBulbTime = view.findViewById(R.id.bulbtime);
        ivSyncTime = view.findViewById(R.id.btn_synctime);
        tvSetClockStat = view.findViewById(R.id.setclock_stat);
    }

    private void initListener() {
        // Registers with the TCPManager singleton; onDestroy removes the listener again.
        TCPManager.getInstance().setOnTCPBulbStateListener(this);
        tvItemTiming.setOnClickListener(this);
        ivTimingClockBack.setOnClickListener(this);
        ivSetClockBack.setOnClickListener(this);
        ivTimingClockAdd.setOnClickListener(this);
        icSetClockDone.setOnClickListener(this);
        ivSyncTime.setOnClickListener(this);
        epvH.setOnScrollChangedListener(new EasyPickerView.OnScrollChangedListener() {
            @SuppressLint("DefaultLocale")
            @Override
            public void onScrollChanged(int curIndex) {
                // Both pickers' lists start at "00", so a picker's index is its hour or minute;
                // hour index 7 with minute index 5 gives "07:05".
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
        // A click on the power switch only relabels tvSetClockStat; the choice is read again in
        // handlerTimingData.
        scSetClockPower.setOnClickListener(this);
    }

    private void initData() {
        application = (HiBulbApplication) mBulbActivity.getApplication();
        // The presenter calls back into this fragment through onSendRemoteCMDSucceed and
        // onGetBulbExtStateSucceed.
        bottomStudioPresenter = new BulbStudioBottomPresenter(this);
        mGson = new Gson();
        Bundle bundle = getArguments();
        if (bundle != null) {
            // When there are no arguments, mBulb stays null and sendBulbCMD drops every command.
            mBulb = bundle.getParcelable(DEVICE_KEY);
        }
        pickerTimeList = new ArrayList<>();
        for (int i = 1; i < 25; i++) {
            pickerTimeList.add(String.valueOf(i * 5));
        }
        rVTimingClockList.setLayoutManager(new LinearLayoutManager(getActivity()));
        DividerItemDecoration divider = new DividerItemDecoration(mBulbActivity, DividerItemDecoration.VERTICAL);
        divider.setDrawable(ContextCompat.getDrawable(mBulbActivity, R.drawable.shape_divider2));
        rVTimingClockList.addItemDecoration(divider);
        timersBeans = new ArrayList<>();
        clockAdapter = new ClockAdapter(this, timersBeans);
        rVTimingClockList.setAdapter(clockAdapter);
        List<String> beanListH = new ArrayList<>();
        // Hours "00" to "23", 24 entries, so epvH.getCurIndex returns the hour itself.
        for (int i = 0; i < 10; i++) {
            beanListH.add("0" + i);
        }
        for (int i = 10; i < 24; i++) {
            beanListH.add(i + "");
        }
        epvH.setDataList(beanListH);
        List<String> beanListM = new ArrayList<>();
        // Minutes "00" to "59", 60 entries, so epvM.getCurIndex returns the minute itself.
        for (int i = 0; i < 10; i++) {
            beanListM.add("0" + i);
        }
        for (int i = 10; i < 60; i++) {
            beanListM.add(i + "");
        }
        epvM.setDataList(beanListM);
        delayConfig = getDelayTimeConfigByBulbId();
        // The handler and runnable must exist before the sync below, because a time reply goes to
        // handlerResponseCMD9, which uses both.
        mPollingHandler = new Handler();
        pollTimeRunnable = new PollBulbTimeRunnable3();
        syncBulbTime();
    }

    private Config getDelayTimeConfigByBulbId() {
        // Uses the stored config for this device when there is one; otherwise it builds a default
        // with delay 15 and delay off, tagged with the device id when a bulb is set.
        Config c = null;
        if (mBulb != null) {
            c = DBManager.getInstance(mBulbActivity).queryConfig(mBulb.getDevice_id());
        }
        if (c == null) {
            c = new Config();
            if (mBulb != null) {
                c.setDevice_id(mBulb.getDevice_id());
            }
            c.setDelay_time(15);
            c.setDelay_on(false);
        }
        return c;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_item_timing_wind:
                llTimingClockLayout.setVisibility(View.VISIBLE);
                llBottomLayout.setVisibility(View.GONE);
                // Opening the list asks the bulb for its timers; the reply arrives through the TCP
                // listener and refills timersBeans.
                sendBulbCMD(CMD.cmd_getclock());
                break;
            case R.id.clock_back:
                llBottomLayout.setVisibility(View.VISIBLE);
                llTimingClockLayout.setVisibility(View.GONE);
                break;
            case R.id.clock_add:
                // At most six timers can be added from here; at six or more a Snackbar is shown
                // and the editor stays closed.
                if (timersBeans.size() >= 6) {
                    Snackbar.make(llBottomLayout, getText(R.string.tip_clock), Snackbar.LENGTH_LONG).show();
                    return;
                }
                llSetClockLayout.setVisibility(View.VISIBLE);
                llTimingClockLayout.setVisibility(View.GONE);
                break;
            case R.id.setclock_back:
                llSetClockLayout.setVisibility(View.GONE);
                llTimingClockLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.setclock_done:
                handlerTimingData();
                break;
            case R.id.btn_synctime:
                syncBulbTime();
                break;
            case R.id.setclock_power:
                if (scSetClockPower.isChecked()) {
                    tvSetClockStat.setText(mBulbActivity.getString(R.string.clock_on));
                } else {
                    tvSetClockStat.setText(mBulbActivity.getString(R.string.clock_off));
                }
                break;
            default:
                break;
        }
    }

    private void sendBulbCMD(String cmd) {
        // Routing order: on Wi-Fi a LAN bulb gets the command over TCP, and only a bulb that is
        // not on the LAN goes remote. On mobile data only the remote path is tried. With neither
        // connection nothing is sent.
        if (mBulb == null) { return; }
        if (NetWorkUtils.isWifiConnected(mBulbActivity)) {
            if (mBulb.getLan()) {
                TCPManager.getInstance().sendBulbCMD(mBulb.getDevice_id(), cmd);
                LogUtil.d(TAG, "-lan-cmd--" + cmd);
            } else if (mBulb.getWan()) {
                // The remote path needs remote_control equal to 1 and a logged-in account;
                // otherwise the command is dropped without notice.
                if (mBulb.getRemote_control() != 1) { return; }
                if (application.getAccount() != null) {
                    bottomStudioPresenter.sendRemoteCMD(mBulb.getDevice_id(), mBulb.getDevice_key(),
                            application.getAccount().getEmail(), cmd);
                }
                LogUtil.d(TAG, "-wan-cmd--" + cmd);
            }
        } else if (NetWorkUtils.isMobileConnected(mBulbActivity)) {
            if (!mBulb.getWan()) { return; }
            if (mBulb.getRemote_control() != 1) { return; }
            // Commands 4 and 21 are not sent over mobile data
            if (cmd.contains("\"cmd\":4")) { return; }
            if (cmd.contains("\"cmd\":21")) { return; }
            LogUtil.d(TAG, "-wan-cmd--" + cmd);
            if (application.getAccount() != null) {
                bottomStudioPresenter.sendRemoteCMD(mBulb.getDevice_id(), mBulb.getDevice_key(),
                        application.getAccount().getEmail(), cmd);
            }
        }
    }

    private void syncBulbTime() {
        // One 500 ms turn of the sync icon around its centre, a cue that the sync was sent.
        RotateAnimation ra = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        ra.setInterpolator(new LinearInterpolator());
        ra.setDuration(500);
        ra.setRepeatCount(0);
        ra.setFillAfter(false);
        ivSyncTime.startAnimation(ra);
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar months start at 0, so one is added: January becomes 1.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        String cmdTime = CMD.cmd_settime(year, month, day, hour, minute, second);
        sendBulbCMD(cmdTime);
        // The bulb expects the UTC offset in hours shifted by 11, kept within 0..23
        int hourCount = TimeZone.getDefault().getRawOffset() / (1000 * 60 * 60);
        int timeZone = hourCount + 11;
        if (timeZone > 23) {
            timeZone = 0;
        }
        if (timeZone < 0) {
            timeZone = 23;
        }
        String cmdZone = CMD.cmd_timezone(timeZone);
        sendBulbCMD(cmdZone);
    }

    private void handlerTimingData() {
        // The current time in seconds, cast to int, goes into both the command and the local bean;
        // onClockOff later matches beans by their ts.
        long timestamp = System.currentTimeMillis() / 1000;
        Calendar calendar = Calendar.getInstance();
        int h = calendar.get(Calendar.HOUR_OF_DAY);
        int m = calendar.get(Calendar.MINUTE);
        int setH = epvH.getCurIndex();
        int setM = epvM.getCurIndex();
        // A time that has already passed today is scheduled for tomorrow
        if ((h > setH) || (h == setH && m >= setM)) {
            calendar.add(Calendar.DATE, 1);
        }
        // The date is read after the possible one-day shift, and before the hour and minute are
        // set, which do not change the date.
        int year = calendar.get(Calendar.YEAR);
        int mon = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.set(Calendar.HOUR_OF_DAY, setH);
        calendar.set(Calendar.MINUTE, setM);
        // The formatted date is built only for the log line below.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = dateFormat.format(calendar.getTime());
        LogUtil.d(TAG, date);
        int repeat = 0;
        if (scSetClockRepeat.isChecked()) { repeat = 1; }
        // The third TimersBean argument follows the switch: 1 for power on, 0 for off. Repeat is 1
        // when the repeat switch is checked.
        if (scSetClockPower.isChecked()) {
            sendBulbCMD(CMD.cmd_addonclockRGB((int) timestamp, year, mon, day, setH, setM, 0, 0, 0, 0, 5000, 0, repeat));
            TimersBean bean = new TimersBean(0, (int) timestamp, 1, repeat, year, mon, day, setH, setM, 0);
            // The new timer appears in the list at once, before any reply; a later list reply
            // replaces it with the bulb's own entries.
            timersBeans.add(bean);
        } else {
            sendBulbCMD(CMD.cmd_addoffclock((int) timestamp, year, mon, day, setH, setM, 0, repeat));
            TimersBean bean = new TimersBean(0, (int) timestamp, 0, repeat, year, mon, day, setH, setM, 0);
            timersBeans.add(bean);
        }
        llSetClockLayout.setVisibility(View.GONE);
        clockAdapter.notifyDataSetChanged();
        llTimingClockLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onWheelItemChanged(WheelView wheelView, int i) {

    }

    @Override
    public void onWheelItemSelected(WheelView wheelView, int i) {

    }

    @Override
    public void onClockOff(int position, int ts) {
        // The removal command is sent first. Then only the first bean with a matching ts is
        // removed; if none matches, the list is just redrawn.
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
    public void onGetBulbExtStateSucceed(BeanExtStat beanExtStat) {
        // The combined state is split into CMD4 and CMD9 beans so that the same handlers used for
        // TCP replies apply to remote replies.
        BeanCMD4 cmd4 = new BeanCMD4();
        cmd4.setSave_off_stat(beanExtStat.getSave_off_stat());
        handlerResponseCMD4(cmd4);
        BeanCMD9 cmd9 = new BeanCMD9();
        cmd9.setYear(beanExtStat.getYear());
        cmd9.setMon(beanExtStat.getMon());
        cmd9.setDay(beanExtStat.getDay());
        cmd9.setHour(beanExtStat.getHour());
        cmd9.setMin(beanExtStat.getMin());
        cmd9.setSec(beanExtStat.getSec());
        handlerResponseCMD9(cmd9);
        // The list is replaced, not merged. Entries of type 4 go to handlerResponseCMD22 and all
        // others are shown as timers.
        timersBeans.clear();
        List<TimersBean> timersBeans2 = beanExtStat.getTimers();
        List<TimersBean> bean21 = new ArrayList<>();
        if (timersBeans2 != null) {
            for (int i = 0; i < timersBeans2.size(); i++) {
                if (timersBeans2.get(i).getType() == 4) {
                    BeanCMD21 cmd21 = new BeanCMD21();
                    bean21.add(timersBeans2.get(i));
                    cmd21.setTimers(bean21);
                    handlerResponseCMD22(cmd21);
                } else {
                    timersBeans.add(timersBeans2.get(i));
                }
            }
        }
        clockAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSendRemoteCMDSucceed(String status, String json) {
        // Only a successful remote reply whose JSON contains cmd 10 leads to a toast and a fresh
        // extended-state fetch; its result comes back through onGetBulbExtStateSucceed.
        if ("1".equals(status) && json.contains("\"cmd\":10")) {
            ToastUtil.showToast(mBulbActivity, getString(R.string.bulb_studio_time_correction_success));
            bottomStudioPresenter.getBulbExtState("get_ext_stat", mBulb, "0");
        }
    }

    @Override
    public void onTCPBulbReceiverResponse(String json, String deviceId) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            int cmd = jsonObject.optInt("cmd");
            // optInt yields 0 when "res" is absent, so a reply without it counts as success.
            int res = jsonObject.optInt("res");
            if (res != 0) { return; }
            if (mBulb == null) { return; }
            // The TCPManager singleton reports replies for every device, so those from other bulbs
            // are skipped.
            if (!mBulb.getDevice_id().equals(deviceId)) { return; }
            switch (cmd) {
                case 4:
                    BeanCMD4 beanCMD4 = mGson.fromJson(json, BeanCMD4.class);
                    handlerResponseCMD4(beanCMD4);
                    break;
                case 9:
                    BeanCMD9 beanCMD9 = mGson.fromJson(json, BeanCMD9.class);
                    handlerResponseCMD9(beanCMD9);
                    break;
                case 10:
                    ToastUtil.showToast(mBulbActivity, getString(R.string.bulb_studio_time_correction_success));
                    // After a confirmed time set, the bulb is asked for its time so the display
                    // can be reset from its answer.
                    sendBulbCMD(CMD.cmd_gettime());
                    break;
                case 17:
                    // A reply with cmd 17 triggers a fetch of the bulb's delay list.
                    sendBulbCMD(CMD.cmd_getdelay());
                    break;
                case 21:
                    BeanCMD21 beanCMD21 = mGson.fromJson(json, BeanCMD21.class);
                    handlerResponseCMD21(beanCMD21);
                    break;
                case 22:
                    BeanCMD21 beanCMD22 = mGson.fromJson(json, BeanCMD21.class);
                    handlerResponseCMD22(beanCMD22);
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void handlerResponseCMD4(BeanCMD4 beanCMD4) {
        beanCMD4.getSave_off_stat();
    }

    @SuppressLint("DefaultLocale")
    private void handlerResponseCMD9(BeanCMD9 beanCMD9) {
        if (beanCMD9 == null) { return; }
        // Cancels any pending tick before posting a new one, so only one chain of ticks runs after
        // repeated time replies.
        mPollingHandler.removeCallbacks(pollTimeRunnable);
        // Fields are zero-padded to two digits, so month 3 and minute 7 appear as "03" and "07" in
        // the yyyy/MM/dd HH:mm:ss text.
        String date = beanCMD9.getYear() + "/" +
                String.format("%02d", beanCMD9.getMon()) + "/" +
                String.format("%02d", beanCMD9.getDay()) + " " +
                String.format("%02d", beanCMD9.getHour()) + ":" +
                String.format("%02d", beanCMD9.getMin()) + ":" +
                String.format("%02d", beanCMD9.getSec());
        tvBulbTime.setText(date);
        mCurrentBulbTime = TimeCalculator.getTimeSeconds(date);
        // Starts ticking right away; each run then reposts itself one second later.
        mPollingHandler.post(pollTimeRunnable);
    }

    private void handlerResponseCMD21(BeanCMD21 beanCMD21) {
        if (beanCMD21 == null) { return; }
        // Clears first, so a reply with a null or empty timer list leaves the list empty; type 4
        // entries are left out.
        timersBeans.clear();
        if (beanCMD21.getTimers() != null && beanCMD21.getTimers().size() > 0) {
            for (int i = 0; i < beanCMD21.getTimers().size(); i++) {
                if (beanCMD21.getTimers().get(i).getType() != 4) {
                    timersBeans.add(beanCMD21.getTimers().get(i));
                }
            }
        }
        clockAdapter.notifyDataSetChanged();
    }

    @SuppressLint({"DefaultLocale", "SetTextI18n"})
    private void handlerResponseCMD22(BeanCMD21 beanCMD22) {
        if (beanCMD22 == null) { return; }
        if (beanCMD22.getTimers() != null && beanCMD22.getTimers().size() > 0) {
            String date = beanCMD22.getTimers().get(0).getYear() + "/" +
                    String.format("%02d", beanCMD22.getTimers().get(0).getMon()) + "/" +
                    String.format("%02d", beanCMD22.getTimers().get(0).getDay()) + " " +
                    String.format("%02d", beanCMD22.getTimers().get(0).getHour()) + ":" +
                    String.format("%02d", beanCMD22.getTimers().get(0).getMin()) + ":" +
                    String.format("%02d", beanCMD22.getTimers().get(0).getSec());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBulb != null) {
            // Persists delayConfig only when a bulb was passed; otherwise there is no device to
            // save it under.
            DBManager.getInstance(mBulbActivity).saveConfig(delayConfig);
        }
        // Unregisters from the singleton and detaches the presenter so that neither calls back
        // into this fragment after it is destroyed.
        TCPManager.getInstance().removeListener(this);
        if (bottomStudioPresenter != null) {
            bottomStudioPresenter.onDetach();
        }
        // Stops the ticking chain; without this the runnable would keep reposting itself and
        // writing to tvBulbTime.
        mPollingHandler.removeCallbacks(pollTimeRunnable);
        mBulbActivity = null;
    }

    @Override
    public void onSwitchDelayClickListener(BulbSwitchCompat delaySwitchCompat) {

    }

    // Advances the displayed bulb time by one second every second
    private class PollBulbTimeRunnable3 implements Runnable {
        @SuppressLint({"SetTextI18n", "DefaultLocale"})
        @Override
        public void run() {
            // Reposts before updating, so the chain runs until removeCallbacks is called with this
            // same instance.
            mPollingHandler.postDelayed(pollTimeRunnable, 1000);
            mCurrentBulbTime++;
            // The display is rebuilt from the counter on each tick and not read back from the
            // bulb; it drifts until the next time reply resets it.
            tvBulbTime.setText(TimeCalculator.getDate(mCurrentBulbTime));
        }
    }
}
