/*
 * Shows a bottom-sheet panel for one bulb with a main menu and three sub-pages (sleep-off delay, a
 * list of timed clocks with an editor, and power-on default state), swapping them by toggling view
 * visibility. Each user action becomes a command string from CMD, routed by sendBulbCMD either
 * over the LAN through TCPManager or remotely through BulbStudioBottomPresenter, depending on the
 * network and the bulb's flags. Replies come back through onTCPBulbReceiverResponse,
 * onSendRemoteCMDSucceed and onGetBulbExtStateSucceed, and are dispatched to the
 * handlerResponseCMD* methods, which refill the clock list, the switches and the time labels. A
 * one-second Handler loop then counts the bulb clock up and the delay countdown down locally
 * between replies. The bulb must be supplied through show(FragmentManager, MyBulb) before the
 * dialog is created, and the delay setting is written back to the database on destroy.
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
import net.obdatix.obdatix.ui.bulb.TankBulbActivity;
import net.obdatix.obdatix.util.LogUtil;
import net.obdatix.obdatix.util.NetWorkUtils;
import net.obdatix.obdatix.util.TimeCalculator;
import net.obdatix.obdatix.util.ToastUtil;
import net.obdatix.obdatix.view.BulbSwitchCompat;
import net.obdatix.obdatix.view.EasyPickerView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as listener for its own views, the wheel picker, clock-list deletions from ClockAdapter,
 * TCP replies, presenter replies and the delay switch, so every callback in the panel lands on
 * this one object.
 */
public class TankBulbBottomFragment extends BottomSheetDialogFragment implements View.OnClickListener,
        WheelView.OnWheelItemSelectedListener, ClockListener, TCPManager.OnTCPBulbReceiverListener,
        BulbStudioBottomPresenter.OnBottomSendCmdBulbListener, BulbSwitchCompat.OnSwitchCompatClickListener {
    /**
     * Bundle key shared by show(), which stores the bulb, and initData(), which reads it back.
     */
    private static final String DEVICE_KEY = "bulb_list";
    private static final String TAG = "TankBulbBottomFragment";

    private RelativeLayout rlItemDelay;
    private TextView tvItemTiming;
    private TextView tvItemSetStatus;
    private BulbSwitchCompat scSwitchDelay;
    private LinearLayout llBottomLayout;

    private RelativeLayout rlDelayLayout;
    private LinearLayout llTimingClockLayout;
    private LinearLayout llSetClockLayout;
    private RelativeLayout rlSetStatusLayout;

    private ImageView ivDelayBack;
    private ImageView ivTimingClockBack;
    private ImageView ivSetClockBack;
    private ImageView ivTimingClockAdd;
    private ImageView ivSetStatusBack;

    private ImageView icSetClockDone;
    private ImageView ivDelayOk;
    private ImageView ivSyncTime;

    private WheelView wvWheelPicker;
    /**
     * Sleep-off choices in minutes, "5" to "120" in steps of 5; a wheel index i stands for i * 5 +
     * 5 minutes.
     */
    private List<String> pickerTimeList;
    private TextView tvDelay;
    private TextView tvSleepTitleText;

    private RecyclerView rVTimingClockList;

    private ClockAdapter clockAdapter;
    /**
     * Clocks shown in the list; this is the list handed to ClockAdapter, and each change to it
     * here is followed by notifyDataSetChanged.
     */
    private List<TimersBean> timersBeans;

    private EasyPickerView epvH;
    private EasyPickerView epvM;
    private SwitchCompat scSetClockRepeat;
    private SwitchCompat scSetClockPower;
    private TextView tvSetClockTime;
    private TextView tvBulbTime;
    private TextView tvSetClockStat;

    private SwitchCompat scStatusDefault;
    private SwitchCompat scStatusDefaultSave;

    private BulbStudioBottomPresenter bottomStudioPresenter;
    private TankBulbActivity mStudioActivity;
    private HiBulbApplication application;
    private MyBulb mBulb;
    private Gson mGson;
    /**
     * Delay minutes and on/off flag for this bulb, loaded in initData and saved in onDestroy.
     */
    private Config delayConfig;

    /**
     * Created in initData on the thread that builds the dialog, and drives the once-a-second
     * PollBulbTimeRunnable.
     */
    private Handler mPollingHandler;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is any activity other than TankBulbActivity, which
        // the rest of the class depends on for strings, colour and database access.
        this.mStudioActivity = (TankBulbActivity) context;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LogUtil.d(TAG, "----onCreateDialog----");
        // The layout is inflated and wired here, before the dialog is returned, so all view fields
        // are set by the time any listener can fire.
        final BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        View view = LayoutInflater.from(this.mStudioActivity).inflate(R.layout.fragment_bulb_studio_bottom, null, false);
        dialog.setContentView(view);

        initHolder(view);
        initListener();
        initData();

        try {
            // Reads the dialog's private behavior through reflection; if the field is missing or
            // cannot be read, the exception is only printed and the sheet keeps its default drag
            // behavior.
            Field mBehaviorField = dialog.getClass().getDeclaredField("mBehavior");
            mBehaviorField.setAccessible(true);
            final BottomSheetBehavior behavior = (BottomSheetBehavior) mBehaviorField.get(dialog);
            behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    // Each time a drag starts, the sheet is forced back to expanded, so it cannot
                    // be pulled down to collapse or close it.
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

    /**
     * Get the Controls
     */
    private void initHolder(View view) {
        this.llBottomLayout = view.findViewById(R.id.ll_bottom_layout);
        this.rlItemDelay = view.findViewById(R.id.rl_item_delay);
        this.tvItemTiming = view.findViewById(R.id.tv_item_timing);
        this.tvItemSetStatus = view.findViewById(R.id.tv_set_status_item);
        this.scSwitchDelay = view.findViewById(R.id.sc_switch_delay);

        // sleep page
        this.rlDelayLayout = view.findViewById(R.id.rl_delay_layout);
        this.ivDelayBack = view.findViewById(R.id.iv_delay_back);
        this.ivDelayOk = view.findViewById(R.id.iv_delay_ok);
        this.tvSleepTitleText = view.findViewById(R.id.tv_sleep_title_text);
        /* wheel picker */
        this.wvWheelPicker = view.findViewById(R.id.wv_wheelPicker);
        this.tvDelay = view.findViewById(R.id.tv_delay);

        // clock page
        this.llTimingClockLayout = view.findViewById(R.id.clock_layout);
        this.llSetClockLayout = view.findViewById(R.id.setclock_layout);
        this.ivTimingClockBack = view.findViewById(R.id.clock_back);
        this.ivTimingClockAdd = view.findViewById(R.id.clock_add);
        this.rVTimingClockList = view.findViewById(R.id.clock_list);

        // set clock page
        this.ivSetClockBack = view.findViewById(R.id.setclock_back);
        this.icSetClockDone = view.findViewById(R.id.setclock_done);
        this.epvH = view.findViewById(R.id.epv_h);
        this.epvM = view.findViewById(R.id.epv_m);
        this.scSetClockRepeat = view.findViewById(R.id.setclock_repeat);
        this.scSetClockPower = view.findViewById(R.id.setclock_power);
        this.tvSetClockTime = view.findViewById(R.id.setclock_time);
        this.tvBulbTime = view.findViewById(R.id.bulbtime);
        this.ivSyncTime = view.findViewById(R.id.btn_synctime);
        this.tvSetClockStat = view.findViewById(R.id.setclock_stat);

        // set status page
        this.rlSetStatusLayout = view.findViewById(R.id.rl_set_status_layout);
        this.ivSetStatusBack = view.findViewById(R.id.iv_set_status_back);
        this.scStatusDefault = view.findViewById(R.id.sc_default);
        this.scStatusDefaultSave = view.findViewById(R.id.sc_default_save);
    }

    /**
     * Set the Listeners
     */
    private void initListener() {
        // Registers for TCP replies as soon as the dialog is built; onDestroy removes the
        // registration again.
        TCPManager.getInstance().setOnTCPBulbStateListener(this);
        this.rlItemDelay.setOnClickListener(this);
        this.tvItemTiming.setOnClickListener(this);
        this.tvItemSetStatus.setOnClickListener(this);
        this.scSwitchDelay.setOnBulbCompatClickListener(this);

        // sleep page
        this.ivDelayOk.setOnClickListener(this);
        this.wvWheelPicker.setOnWheelItemSelectedListener(this);

        // clock page
        this.ivTimingClockBack.setOnClickListener(this);
        this.ivSetClockBack.setOnClickListener(this);
        this.ivTimingClockAdd.setOnClickListener(this);

        // set clock page
        this.icSetClockDone.setOnClickListener(this);
        this.ivSyncTime.setOnClickListener(this);

        this.epvH.setOnScrollChangedListener(new EasyPickerView.OnScrollChangedListener() {
            @SuppressLint("DefaultLocale")
            @Override
            public void onScrollFinished(int curIndex) {
                // Builds "HH:mm" from this picker's new index and the minute picker's current
                // index; the indexes equal the values, so 7 and 5 give "07:05".
                String setTime = String.format("%02d", curIndex) + ":" + String.format("%02d", epvM.getCurIndex());
                tvSetClockTime.setText(setTime);
            }

            @SuppressLint("DefaultLocale")
            @Override
            public void onScrollChanged(int curIndex) {
                String setTime = String.format("%02d", curIndex) + ":" + String.format("%02d", epvM.getCurIndex());
                tvSetClockTime.setText(setTime);
            }
        });
        this.epvM.setOnScrollChangedListener(new EasyPickerView.OnScrollChangedListener() {
            @SuppressLint("DefaultLocale")
            @Override
            public void onScrollFinished(int curIndex) {
                // Same composition as the hour picker, with the roles swapped so the label tracks
                // whichever wheel moved.
                String setTime = String.format("%02d", epvH.getCurIndex()) + ":" + String.format("%02d", curIndex);
                tvSetClockTime.setText(setTime);
            }

            @SuppressLint("DefaultLocale")
            @Override
            public void onScrollChanged(int curIndex) {
                String setTime = String.format("%02d", epvH.getCurIndex()) + ":" + String.format("%02d", curIndex);
                tvSetClockTime.setText(setTime);
            }
        });
        // The power switch uses a plain click listener only to refresh its on/off label; its state
        // is read again when the clock is saved.
        this.scSetClockPower.setOnClickListener(this);

        // set status page
        this.ivDelayBack.setOnClickListener(this);
        this.ivSetStatusBack.setOnClickListener(this);
        this.scStatusDefault.setOnClickListener(this);
        this.scStatusDefaultSave.setOnClickListener(this);
    }

    /**
     * Initialize the Data Records
     */
    private void initData() {
        this.application = (HiBulbApplication) this.mStudioActivity.getApplication();
        this.bottomStudioPresenter = new BulbStudioBottomPresenter(this);
        this.mGson = new Gson();

        // Get the bulb info which the device_id
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.mBulb = bundle.getParcelable(DEVICE_KEY);
        }

        // Initialize the time list for sleep-off
        this.pickerTimeList = new ArrayList<>();
        // Loop i = 1..24 gives 5, 10, ..., 120.
        for (int i = 1; i < 25; i++) {
            int time = i * 5;
            this.pickerTimeList.add(String.valueOf(time));
        }
        this.wvWheelPicker.setItems(this.pickerTimeList);

        // Initialize the clock list
        this.rVTimingClockList.setLayoutManager(new LinearLayoutManager(getActivity()));
        DividerItemDecoration decoration = new DividerItemDecoration(this.mStudioActivity, DividerItemDecoration.VERTICAL);
        decoration.setDrawable(ContextCompat.getDrawable(this.mStudioActivity, R.drawable.shape_divider2));
        this.rVTimingClockList.addItemDecoration(decoration);
        this.timersBeans = new ArrayList<>();
        this.clockAdapter = new ClockAdapter(this, timersBeans);
        this.rVTimingClockList.setAdapter(this.clockAdapter);

        // Initialize the clock
        List<String> h = new ArrayList<>();
        // Zero-padded "00".."23" so that list index equals the hour; handlerTimingData relies on
        // this by using getCurIndex directly as the hour.
        for (int i = 0; i < 10; i++) {
            h.add("0" + i);
        }
        for (int i = 10; i < 24; i++) {
            h.add(i + "");
        }
        this.epvH.setDataList(h);
        List<String> m = new ArrayList<>();
        // "00".."59" with index equal to the minute, for the same reason.
        for (int i = 0; i < 10; i++) {
            m.add("0" + i);
        }
        for (int i = 10; i < 60; i++) {
            m.add(i + "");
        }
        this.epvM.setDataList(m);

        // Initialize the bulb delay and background time
        this.delayConfig = getDelayTimeConfigByBulbId();
        this.mPollingHandler = new Handler();
        // The runnable is created but not posted; polling starts only when a bulb-time reply
        // reaches handlerResponseCMD9.
        this.pollTimeRunnable = new PollBulbTimeRunnable();

        // bulb correct time
        syncBulbTime();
    }

    /**
     * Get sleep time from database by bulb id
     *
     * @return Config
     */
    private Config getDelayTimeConfigByBulbId() {
        Config delayConfig = null;
        if (this.mBulb != null) {
            // Queries by device id only when a bulb was passed in.
            delayConfig = DBManager.getInstance(this.mStudioActivity).queryConfig(mBulb.getDevice_id());
        }

        if (delayConfig == null) {
            // Falls back to a new config of 15 minutes, switched off, when there is no bulb or no
            // stored row; with a bulb the device id is filled so the later save is tied to it.
            delayConfig = new Config();
            if (this.mBulb != null) {
                delayConfig.setDevice_id(this.mBulb.getDevice_id());
            }
            delayConfig.setDelay_time(15);
            delayConfig.setDelay_on(false);
        }
        return delayConfig;
    }

    @Override
    public void onSwitchDelayClickListener(BulbSwitchCompat v) {
        // When the switch reports checked, the running delay is cancelled and the countdown
        // cleared at once; otherwise a delay of the stored length is sent. In the second case the
        // countdown is not set here; it comes from the bulb's reply (cmd 17 then a delay query
        // over LAN, or onSendRemoteCMDSucceed remotely).
        if (this.scSwitchDelay.isChecked()) {
            sendBulbCMD(CMD.cmd_removedelay(1));
            this.delayConfig.setDelay_on(false);
            this.mCurrentBulbDelayTime = 0;
            this.tvDelay.setText(this.mStudioActivity.getString(R.string.delay));
        } else {
            sendBulbCMD(CMD.cmd_delayoff(this.delayConfig.getDelay_time(), 1));
            this.delayConfig.setDelay_on(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_delay_back:
                // sleep page
                this.llBottomLayout.setVisibility(View.VISIBLE);
                this.rlDelayLayout.setVisibility(View.GONE);
                break;
            case R.id.iv_delay_ok:
                // Converts the wheel index to minutes, e.g. index 2 gives 2 * 5 + 5 = 15.
                int position = (this.wvWheelPicker.getSelectedPosition() * 5) + 5;
                this.tvSleepTitleText.setText(getString(R.string.delayoff, position));
                this.delayConfig.setDelay_time(position);
                this.delayConfig.setDelay_on(true);
                sendBulbCMD(CMD.cmd_delayoff(position, 1));

                // hide the delay view
                this.rlDelayLayout.setVisibility(View.GONE);
                this.llBottomLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.clock_back:
                // clock page
                this.llBottomLayout.setVisibility(View.VISIBLE);
                this.llTimingClockLayout.setVisibility(View.GONE);
                break;
            case R.id.clock_add:
                // At most six clocks are kept; at six or more, a Snackbar appears instead of the
                // editor.
                if (this.timersBeans.size() >= 6) {
                    Snackbar.make(this.llBottomLayout, getText(R.string.tip_clock), Snackbar.LENGTH_LONG).show();
                } else {
                    this.llSetClockLayout.setVisibility(View.VISIBLE);
                    this.llTimingClockLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.setclock_back:
                // set clock page
                this.llSetClockLayout.setVisibility(View.GONE);
                this.llTimingClockLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.setclock_done:
                // Sends the new clock, appends it to the list and returns to the clock list page.
                handlerTimingData();
                break;
            case R.id.setclock_power:
                if (this.scSetClockPower.isChecked()) {
                    this.tvSetClockStat.setText(this.mStudioActivity.getString(R.string.clock_on));
                } else {
                    this.tvSetClockStat.setText(this.mStudioActivity.getString(R.string.clock_off));
                }
                break;
            case R.id.btn_synctime:
                syncBulbTime();
                break;
            case R.id.iv_set_status_back:
                // set status page
                this.llBottomLayout.setVisibility(View.VISIBLE);
                this.rlSetStatusLayout.setVisibility(View.GONE);
                break;
            case R.id.sc_default:
                // Sends 1 or 0 from the switch state; the save-colour switch is then cleared so
                // the two defaults are never both shown as on.
                sendBulbCMD(CMD.cmd_openstatremember(this.scStatusDefault.isChecked() ? 1 : 0));
                if (this.scStatusDefaultSave.isChecked()) {
                    this.scStatusDefaultSave.setChecked(false);
                }
                break;
            case R.id.sc_default_save:
                // Unchecking the save-colour switch only sends a 0 flag and skips the colour part.
                if (!this.scStatusDefaultSave.isChecked()) {
                    sendBulbCMD(CMD.cmd_openstatremember(0));
                    break;
                }
                // A transparent current colour is replaced by #99ccff, which splits into r = 0x99
                // = 153, g = 0xcc = 204, b = 0xff = 255 below.
                int currentColor = this.mStudioActivity.getCurrentColor();
                if (currentColor == Color.TRANSPARENT) {
                    currentColor = Color.parseColor("#99ccff");
                }
                // Masks and shifts the packed ARGB int, e.g. 0xFF336699 gives r = 0x33, g = 0x66,
                // b = 0x99; the alpha byte is dropped.
                int r = (currentColor & 0x00ff0000) >> 16;
                int g = (currentColor & 0x0000ff00) >> 8;
                int b = (currentColor & 0x000000ff);
                sendBulbCMD(CMD.cmd_openstatRGB(r, g, b, 0, 0));
                // Clears the other default switch, mirroring the sc_default branch.
                if (this.scStatusDefault.isChecked()) {
                    this.scStatusDefault.setChecked(false);
                }
                break;
            case R.id.rl_item_delay:
                // select sleep-off
                this.llBottomLayout.setVisibility(View.GONE);
                this.rlDelayLayout.setVisibility(View.VISIBLE);
                // The wheel is placed on the stored delay time, using the index * 5 + 5 mapping.
                // The title shows the stored delay time, which is set separately.
                this.wvWheelPicker.selectIndex(this.delayConfig.getDelay_time() / 5 - 1);
                this.tvSleepTitleText.setText(getString(R.string.delayoff, this.delayConfig.getDelay_time()));
                break;
            case R.id.tv_item_timing:
                // select clock
                this.llTimingClockLayout.setVisibility(View.VISIBLE);
                this.llBottomLayout.setVisibility(View.GONE);

                // Opening the clock page asks the bulb for its clocks; the cmd 21 reply refills
                // the list through handlerResponseCMD21.
                sendBulbCMD(CMD.cmd_getclock());
                break;
            case R.id.tv_set_status_item:
                // select set status
                this.llBottomLayout.setVisibility(View.GONE);
                this.rlSetStatusLayout.setVisibility(View.VISIBLE);

                // Opening the status page asks for bulb info so the default switch can be set from
                // the reply.
                sendBulbCMD(CMD.cmd_getinfo());
                break;
            default:
                break;
        }
    }

    /**
     * Send the CMD Data
     *
     * @param data the cmd data
     */
    private void sendBulbCMD(String data) {
        // With no bulb, nothing is sent on any network.
        if (this.mBulb == null) {
            return;
        }
        if (NetWorkUtils.isWifiConnected(this.mStudioActivity)) {
            // On Wi-Fi the LAN path wins; the remote path is used only when the bulb is not on the
            // LAN, is reachable over the WAN and has remote control set to 1.
            if (mBulb.getLan()) {
                // LAN
                TCPManager.getInstance().sendBulbCMD(mBulb.getDevice_id(), data);
                LogUtil.d(TAG, "-lan-cmd--" + data);
            } else if (mBulb.getWan()) {
                // remote control
                if (mBulb.getRemote_control() == 1) {
                    // With no logged-in account the remote command is silently dropped.
                    if (this.application.getAccount() != null) {
                        this.bottomStudioPresenter.sendRemoteCMD(mBulb.getDevice_id(), mBulb.getDevice_key(),
                                this.application.getAccount().getEmail(), data);
                    }
                    LogUtil.d(TAG, "-wan-cmd--" + data);
                }
            }
        } else if (NetWorkUtils.isMobileConnected(this.mStudioActivity)) {
            // WAN
            if (mBulb.getWan() && mBulb.getRemote_control() == 1) {
                // On mobile data, commands whose JSON holds "cmd":4 or "cmd":21 are not sent, so
                // the default-state and clock-list queries never go out over this path.
                if (data.contains("\"cmd\":4") || data.contains("\"cmd\":21")) {
                    return;
                }
                LogUtil.d(TAG, "-wan-cmd--" + data);
                if (this.application.getAccount() != null) {
                    this.bottomStudioPresenter.sendRemoteCMD(this.mBulb.getDevice_id(), this.mBulb.getDevice_key(),
                            this.application.getAccount().getEmail(), data);
                }
            }
        }
    }

    /**
     * Correct bulb time
     */
    private void syncBulbTime() {
        // Spins the sync icon once around its centre over 500 ms as visual feedback; the commands
        // below are sent right away, without waiting for the animation.
        RotateAnimation rotate = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF,
                0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator interpolator = new LinearInterpolator();
        rotate.setInterpolator(interpolator);
        rotate.setDuration(500);//ms
        rotate.setRepeatCount(0);//repeat times
        rotate.setFillAfter(false);//restore initial status when not started of not stopped
        this.ivSyncTime.startAnimation(rotate);

        final Calendar calendar = Calendar.getInstance();
        // Calendar months are 0-based, so one is added; e.g. 14 March gives MONTH = 2 and sends 3.
        sendBulbCMD(CMD.cmd_settime(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND)));

        // handle the timezone
        int tz_offset = (TimeZone.getDefault().getRawOffset() / (60 * 60 * 1000)) + 11;
        if (tz_offset > 23) {
            tz_offset = 0;
        }
        if (tz_offset < 0) {
            tz_offset = 23;
        }
        sendBulbCMD(CMD.cmd_timezone(tz_offset));
    }

    /**
     * Set timing data
     */
    private void handlerTimingData() {
        // Epoch seconds of creation act as the clock's id; onClockOff later finds the entry by
        // this value.
        int ts = (int) (System.currentTimeMillis() / 1000);
        Calendar cal = Calendar.getInstance();
        int curH = cal.get(Calendar.HOUR_OF_DAY);
        int curM = cal.get(Calendar.MINUTE);
        int selH = this.epvH.getCurIndex();
        int selM = this.epvM.getCurIndex();
        // A selected time equal to or earlier than now moves the clock to the next day; e.g. at
        // 22:30, picking 07:15 gives tomorrow's date.
        if (curH > selH || (curH == selH && curM >= selM)) {
            cal.add(Calendar.DATE, 1);
        }

        // The date parts are read after the possible day roll-over; setting hour and minute
        // afterwards only affects the logged string.
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int date = cal.get(Calendar.DAY_OF_MONTH);
        cal.set(Calendar.HOUR_OF_DAY, selH);
        cal.set(Calendar.MINUTE, selM);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        LogUtil.d(TAG, format.format(cal.getTime()));

        // Repeat is sent as 1 or 0.
        int repeat = this.scSetClockRepeat.isChecked() ? 1 : 0;
        if (this.scSetClockPower.isChecked()) {
            // A power-on clock goes out as the RGB variant with fixed extra arguments, and is
            // stored locally with type 1; an off clock uses type 0.
            sendBulbCMD(CMD.cmd_addonclockRGB(ts, year, month, date, selH, selM, 0, 0, 0, 0, 5000, 0, repeat));
            TimersBean timer = new TimersBean(0, ts, 1, repeat, year, month, date, selH, selM, 0);
            this.timersBeans.add(timer);
        } else {
            sendBulbCMD(CMD.cmd_addoffclock(ts, year, month, date, selH, selM, 0, repeat));
            TimersBean timer = new TimersBean(0, ts, 0, repeat, year, month, date, selH, selM, 0);
            this.timersBeans.add(timer);
        }
        this.llSetClockLayout.setVisibility(View.GONE);
        // The entry is added locally without waiting for the bulb to confirm it.
        this.clockAdapter.notifyDataSetChanged();
        this.llTimingClockLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onWheelItemChanged(WheelView wheelView, int position) {

    }

    @Override
    public void onWheelItemSelected(WheelView wheelView, int position) {
        // Only the title follows the wheel; the config is changed when the OK button is pressed.
        this.tvSleepTitleText.setText(getString(R.string.delayoff, (position * 5) + 5));
    }

    @Override
    public void onClockOff(int position, int ts) {
        // Sends the removal using the clock's timestamp, then drops the first local entry with
        // that ts; a ts not found leaves the list unchanged.
        sendBulbCMD(CMD.cmd_removedelay(ts));

        for (int i = 0; i < this.timersBeans.size(); i++) {
            if (this.timersBeans.get(i).getTs() == ts) {
                this.timersBeans.remove(i);
                break;
            }
        }
        this.clockAdapter.notifyDataSetChanged();
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onGetBulbExtStateSucceed(BeanExtStat extStat) {
        // default
        BeanCMD4 cmd4 = new BeanCMD4();
        cmd4.setSave_off_stat(extStat.getSave_off_stat());
        handlerResponseCMD4(cmd4);

        // get time
        BeanCMD9 beanCMD9 = new BeanCMD9();
        beanCMD9.setYear(extStat.getYear());
        beanCMD9.setMon(extStat.getMon());
        beanCMD9.setDay(extStat.getDay());
        beanCMD9.setHour(extStat.getHour());
        beanCMD9.setMin(extStat.getMin());
        beanCMD9.setSec(extStat.getSec());
        handlerResponseCMD9(beanCMD9);

        // timers
        this.timersBeans.clear();
        List<TimersBean> list = extStat.getTimers();
        // Type-4 entries collect here and the delay handler is rerun on each; it reads only
        // element 0, so the first such entry sets the countdown.
        List<TimersBean> timersBeanList = new ArrayList<>();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                // type 4 is the sleep delay timer
                if (list.get(i).getType() == 4) {
                    BeanCMD21 beanCMD21 = new BeanCMD21();
                    timersBeanList.add(list.get(i));
                    beanCMD21.setTimers(timersBeanList);
                    handlerResponseCMD22(beanCMD21);
                } else {
                    this.timersBeans.add(list.get(i));
                }
            }
        }
        this.clockAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSendRemoteCMDSucceed(String resCode, String data) {
        // Only result code "1" is acted on; other codes are ignored.
        if ("1".equals(resCode)) {
            if (data.contains("\"cmd\":10")) {
                ToastUtil.showToast(this.mStudioActivity, getString(R.string.bulb_studio_time_correction_success));
                // After a remote time sync, the full extended state is fetched, and its reply
                // arrives in onGetBulbExtStateSucceed.
                this.bottomStudioPresenter.getBulbExtState("get_ext_stat", this.mBulb, "0");
            } else if (data.contains("\"cmd\":17")) {
                // remote control of delay
                this.mCurrentBulbDelayTime = this.delayConfig.getDelay_time() * 60;
            }
        }
    }

    @Override
    public void onTCPBulbReceiverResponse(String response, String device_id) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // optInt returns 0 for a missing key, so a reply with no "res" is treated as success
            // and one with no "cmd" falls to the default case.
            int cmd = jsonObject.optInt("cmd");
            int res = jsonObject.optInt("res");
            if (res != 0) {
                return;
            }

            // Replies for other devices are ignored, since TCPManager delivers replies from every
            // bulb to this listener.
            if (this.mBulb != null && this.mBulb.getDevice_id().equals(device_id)) {
                switch (cmd) {
                    case 4: // set default
                        BeanCMD4 beanCMD4 = this.mGson.fromJson(response, BeanCMD4.class);
                        handlerResponseCMD4(beanCMD4);
                        break;
                    case 21:// clock
                        BeanCMD21 beanCMD21 = this.mGson.fromJson(response, BeanCMD21.class);
                        handlerResponseCMD21(beanCMD21);
                        break;
                    case 10:
                        ToastUtil.showToast(this.mStudioActivity, getString(R.string.bulb_studio_time_correction_success));
                        // After a LAN time sync, the bulb's own time is requested; its cmd 9 reply
                        // restarts the local clock.
                        sendBulbCMD(CMD.cmd_gettime()); // Get bulb time
                        break;
                    case 9: // Get time
                        BeanCMD9 beanCMD9 = this.mGson.fromJson(response, BeanCMD9.class);
                        handlerResponseCMD9(beanCMD9);
                        break;
                    case 22: // sleeping
                        BeanCMD21 beanCMD22 = this.mGson.fromJson(response, BeanCMD21.class);
                        handlerResponseCMD22(beanCMD22);
                        break;
                    case 17: // Remote control of delay
                        // Asks for the delay after a delay command succeeds; the reply, cmd 22,
                        // sets the countdown.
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
     * Set default button
     *
     * @param beanCMD4 CMD 4 response data
     */
    private void handlerResponseCMD4(BeanCMD4 beanCMD4) {
        // Only turns the switch on; a value other than 1 leaves its current state unchanged.
        if (beanCMD4.getSave_off_stat() == 1) {
            this.scStatusDefault.setChecked(true);
        }
    }

    /**
     * Get CMD 9 response data
     *
     * @param beanCMD9 CMD 9 bean Data
     */
    @SuppressLint("DefaultLocale")
    private void handlerResponseCMD9(BeanCMD9 beanCMD9) {
        if (beanCMD9 == null) {
            return;
        }

        // The pending tick is removed before posting again, so repeated time replies never start a
        // second one-second loop.
        this.mPollingHandler.removeCallbacks(pollTimeRunnable);
        String time = beanCMD9.getYear() + "/" + String.format("%02d", beanCMD9.getMon()) + "/" +
                String.format("%02d", beanCMD9.getDay()) + " " + String.format("%02d", beanCMD9.getHour())
                + ":" + String.format("%02d", beanCMD9.getMin()) + ":" + String.format("%02d", beanCMD9.getSec());
        this.tvBulbTime.setText(time);
        // Base value that the runnable increments once per second to keep the label ticking
        // between replies.
        this.mCurrentBulbTime = TimeCalculator.getTimeSeconds(time);
        this.mPollingHandler.post(pollTimeRunnable);
    }

    /**
     * Get CMD 21 response data
     *
     * @param beanCMD21 CMD 21 bean data
     */
    private void handlerResponseCMD21(BeanCMD21 beanCMD21) {
        if (beanCMD21 == null) {
            return;
        }
        // The list is replaced on each reply, not merged, so local entries not reported by the
        // bulb disappear here.
        this.timersBeans.clear();
        if (beanCMD21.getTimers() != null && beanCMD21.getTimers().size() > 0) {
            for (int i = 0; i < beanCMD21.getTimers().size(); i++) {
                // Type-4 entries are left out here; the sleep delay is shown through
                // handlerResponseCMD22 instead.
                if (beanCMD21.getTimers().get(i).getType() != 4) {
                    this.timersBeans.add(beanCMD21.getTimers().get(i));
                }
            }
        }
        this.clockAdapter.notifyDataSetChanged();
    }

    /**
     * Get sleeping time
     *
     * @param beanCMD21 CMD 22 bean data
     */
    @SuppressLint({"DefaultLocale", "SetTextI18n"})
    private void handlerResponseCMD22(BeanCMD21 beanCMD21) {
        if (beanCMD21 == null) {
            return;
        }
        if (beanCMD21.getTimers() != null && beanCMD21.getTimers().size() > 0) {
            String delayTime = beanCMD21.getTimers().get(0).getYear() + "/" +
                    String.format("%02d", beanCMD21.getTimers().get(0).getMon()) + "/" +
                    String.format("%02d", beanCMD21.getTimers().get(0).getDay()) + " " +
                    String.format("%02d", beanCMD21.getTimers().get(0).getHour()) + ":" +
                    String.format("%02d", beanCMD21.getTimers().get(0).getMin()) + ":" +
                    String.format("%02d", beanCMD21.getTimers().get(0).getSec());
            // Remaining seconds are the end time minus the bulb's current time; e.g. 754 s is
            // shown as "12:34". A result of zero or less is reset by the next tick to the plain
            // label.
            this.mCurrentBulbDelayTime = TimeCalculator.getTimeSeconds(delayTime) - this.mCurrentBulbTime;
            String delay = this.mCurrentBulbDelayTime / 60 + ":" + String.format("%02d", this.mCurrentBulbDelayTime % 60);
            this.tvDelay.setText(this.mStudioActivity.getString(R.string.delay) + delay);
            // The switch is turned on to match the delay the bulb reported.
            if (!this.scSwitchDelay.isChecked()) {
                this.scSwitchDelay.setChecked(true);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.mBulb != null) {
            // The delay setting is kept only for a real bulb; without one the default config is
            // discarded.
            DBManager.getInstance(this.mStudioActivity).saveConfig(this.delayConfig);
        }
        TCPManager.getInstance().removeListener(this);
        if (this.bottomStudioPresenter != null) {
            this.bottomStudioPresenter.onDetach();
        }
        // Stops the tick loop so it does not keep touching views after the fragment is gone.
        this.mPollingHandler.removeCallbacks(pollTimeRunnable);
        this.mStudioActivity = null;
    }

    // Begin: set sleep time and bulb time
    private long mCurrentBulbDelayTime;
    /**
     * Bulb clock in seconds, as converted by TimeCalculator, advanced once per tick.
     */
    private long mCurrentBulbTime;
    private PollBulbTimeRunnable pollTimeRunnable;

    @SuppressLint("HandlerLeak")
    private class PollBulbTimeRunnable implements Runnable {
        @SuppressLint({"SetTextI18n", "DefaultLocale"})
        @Override
        public void run() {
            // Reschedules itself first, so the loop keeps its one-second pace until
            // removeCallbacks is called.
            mPollingHandler.postDelayed(pollTimeRunnable, 1000);
            // While time remains, the counter drops by one second and the label shows m:ss, e.g.
            // 61 becomes 60 and shows "1:00"; at zero the switch is cleared and the label reverts.
            if (mCurrentBulbDelayTime > 0) {
                mCurrentBulbDelayTime--;
                String delay = mCurrentBulbDelayTime / 60 + ":" + String.format("%02d", mCurrentBulbDelayTime % 60);
                tvDelay.setText(mStudioActivity.getString(R.string.delay) + delay);
                if (!scSwitchDelay.isChecked()) {
                    scSwitchDelay.setChecked(true);
                }
            } else {
                if (scSwitchDelay.isChecked()) {
                    scSwitchDelay.setChecked(false);
                }
                tvDelay.setText(mStudioActivity.getString(R.string.delay));
            }

            // Bulb current time
            mCurrentBulbTime++;
            tvBulbTime.setText(TimeCalculator.getDate(mCurrentBulbTime));
        }
    }

    // End: set sleep time and bulb time
    public void show(FragmentManager manager, MyBulb bulb) {
        // This overload must be used to open the panel: it stores the bulb under DEVICE_KEY before
        // showing, where initData reads it.
        Bundle bundle = new Bundle();
        bundle.putParcelable(DEVICE_KEY, bulb);
        setArguments(bundle);
        this.show(manager, "bulb_fragment");
    }

}
