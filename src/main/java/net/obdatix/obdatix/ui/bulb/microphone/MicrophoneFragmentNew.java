/*
 * Drives bulb colour from microphone loudness. The fragment starts and binds
 * BulbMicrophoneService, then starts noise detection on the bound MicrophoneBinder with itself as
 * the AudioRecordListener. Each volume reading that arrives in onMicVolume moves a green/blue
 * colour cycle and sets a brightness factor. The resulting RGB command goes to the host activity
 * through OnFrag2ActInteraction and is also stored as each bulb's state through
 * DBLightStateService. The start button toggles detection once RECORD_AUDIO is granted; hiding the
 * page stops detection, and onDestroy also unbinds and stops the service.
 */
package net.obdatix.obdatix.ui.bulb.microphone;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.tbruyelle.rxpermissions2.Permission;

import net.obdatix.obdatix.R;
import net.obdatix.obdatix.database.DBLightOpenHelper;
import net.obdatix.obdatix.database.DBLightState;
import net.obdatix.obdatix.database.DBLightStateService;
import net.obdatix.obdatix.listener.AudioRecordListener;
import net.obdatix.obdatix.model.CMD;
import net.obdatix.obdatix.model.MyBulb;
import net.obdatix.obdatix.mvp.base.BaseFragment;
import net.obdatix.obdatix.service.BulbMicrophoneService;
import net.obdatix.obdatix.ui.bulb.BulbStudioActivity;
import net.obdatix.obdatix.ui.bulb.OnFrag2ActInteraction;
import net.obdatix.obdatix.util.LogUtil;
import net.obdatix.obdatix.util.RxPermissionsUtil;

public class MicrophoneFragmentNew extends BaseFragment implements AudioRecordListener, View.OnClickListener {
    private static final String TAG = "MicrophoneFragmentNew";

    /**
     * Set only in BulbAudioConnection.onServiceConnected, so it stays null until the asynchronous
     * bind completes.
     */
    private BulbMicrophoneService.MicrophoneBinder microphoneBinder;
    private OnFrag2ActInteraction actInteraction;
    private BulbAudioConnection bulbAudioConnection;
    private DBLightOpenHelper dbLightOpenHelper;
    private SQLiteDatabase lightDatabase;
    private ImageButton btStart;

    private boolean isCreate = false;        //界面是否创建
    /**
     * Also checked inside the UI-thread runnable of onMicVolume, so clearing it drops colour
     * commands that were already queued.
     */
    private boolean isRecordAudio = false;   //是否启动麦克风识别
    /**
     * Holds the result of the bindService call; onDestroy unbinds only when it is true.
     */
    private boolean isBound = false;
    /**
     * Scale from 0.1 to 1 applied to every channel before sending; put back to 1 whenever
     * detection stops.
     */
    private double brightness = 1;

    private DBLightState dbLightState = null;
    private DBLightStateService dbLightStateService = null;         //保存数据库


    /**
     * Current channel values in the range 0 to 255 that the volume readings move.
     */
    private int r = 0, g = 0, b = 0;
    /**
     * Direction flags: 1 means the channel rises, -1 means it falls, 0 means it is idle;
     * onMicVolume tests g_plus before b_plus, so one reading moves at most one channel.
     */
    private int r_plus = 1, g_plus = 1, b_plus = 1;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        LogUtil.d("testGzj", "-MICROPHONE--onAttach---");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d("testGzj", "-MICROPHONE--onCreate---");
    }

    @Override
    public View getCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set here so setUserVisibleHint acts only after the view has been inflated.
        isCreate = true;
        return inflater.inflate(R.layout.fragment_mic, container, false);
    }

    @Override
    public void initHolder(View view) {
        super.initHolder(view);
        btStart = view.findViewById(R.id.iv_start_mic);

        dbLightOpenHelper = new DBLightOpenHelper(getContext());
        dbLightStateService = new DBLightStateService(getContext());
    }

    @Override
    public void bindListener(View view) {
        btStart.setOnClickListener(this);
    }

    @Override
    public void initData() {
        actInteraction = (OnFrag2ActInteraction) mActivity;
        // The bind is asynchronous, so microphoneBinder is still null when this returns.
        bindStartMicrophoneService();                  // bind -- start service

        openAudio();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    private void bindStartMicrophoneService() {
        // Guard so a second initData call does not start and bind again with a new connection.
        if (bulbAudioConnection == null) {
            Intent intent = new Intent(getActivity(), BulbMicrophoneService.class);
            bulbAudioConnection = new BulbAudioConnection();
            mActivity.startService(intent);
            mActivity.bindService(intent, bulbAudioConnection, Context.BIND_AUTO_CREATE);
            // startService before binding keeps the service alive after an unbind until onDestroy
            // calls stopService.
            isBound = mActivity.bindService(intent, bulbAudioConnection, Context.BIND_AUTO_CREATE);
        }
    }

    //获取切换页面通知状态
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility changes that arrive before the service connects are ignored.
        if (microphoneBinder == null) return;
        // Leaving the page while recording stops detection and deselects the button, so the page
        // shows idle when the user comes back.
        if ((!isVisibleToUser) && (isCreate) && (isRecordAudio)) {
            microphoneBinder.stopNoiseDetection();
            brightness = 1;
            isRecordAudio = false;
            btStart.setSelected(false);

        } else if ((isVisibleToUser) && (isCreate)) {
            if (isRecordAudio) {
            }

        }

    }

    //判断是否有录音权限
    private void openAudioRecord() {
        RxPermissionsUtil.requestPermissions(mActivity, new String[]{Manifest.permission.RECORD_AUDIO},
                new RxPermissionsUtil.OnRequestPermissionListener() {
                    @Override
                    public void onPermissionsAgree(Permission permission) {
                        // Each grant restarts the cycle from pure red with green about to rise; r
                        // stays at 255 because onMicVolume never changes it.
                        r = 255;
                        g = 0;
                        b = 0;
                        r_plus = 0;
                        g_plus = 1;
                        b_plus = 0;

                        // The service may not be connected yet; the user can tap start again.
                        if (microphoneBinder == null) {
                            btStart.setSelected(false);
                            return;
                        }
                        microphoneBinder.startNoiseDetection(MicrophoneFragmentNew.this);
                    }

                    @Override
                    public void onPermissionsFailCloseAsk() {

                    }

                    @Override
                    public void onShouldShowRequestPermissionRationale() {
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_start_mic:
                // The button's selected state is the on/off toggle; isRecordAudio becomes true
                // before the permission result has arrived.
                if (!btStart.isSelected()) {
                    btStart.setSelected(true);
                    openAudioRecord();
                    isRecordAudio = true;
                    LogUtil.d("---------------inVisible--", "");
                } else {
                    btStart.setSelected(false);
                    microphoneBinder.stopNoiseDetection();
                    brightness = 1;
                    isRecordAudio = false;
                }
                break;
        }
    }

    @Override
    public void onMicVolume(double volumeDB) {
        // The cast applies before the subtraction: 55.7 dB becomes 55 − 20 = 35. Any reading at or
        // below 20 dB gives 0, so a quiet room leaves the colour unchanged.
        int volume = (int) volumeDB - 20;
        if (volume < 0) {
            volume = 0;
        }
        // Green rises to 255, then falls to 0, then blue rises and falls, then green starts again.
        // Example: with g at 240 and rising, a volume of 35 gives 275, which is clamped to 255 and
        // sets g_plus to -1.
        if (g_plus == 1) {
            g = g + volume;

            if (g > 255) {
                g = 255;
                g_plus = -1;
            }
        } else if (g_plus == -1) {
            g = g - volume;
            if (g < 0) {
                g = 0;
                g_plus = 0;
                b_plus = 1;
            }

        } else if (b_plus == 1) {
            b = b + volume;
            if (b > 255) {
                b = 255;
                b_plus = -1;
            }

        } else if (b_plus == -1) {
            b = b - volume;
            if (b < 0) {
                b = 0;
                b_plus = 0;
                g_plus = 1;
            }
        }
        // A volume of 35 gives (35 + 10) / 100.0 = 0.45, so r = 255 is sent as 114. A volume of 0
        // still gives 0.1, and any volume of 90 or more is capped at 1.
        brightness = (volume + 10) / 100.0;
        if (brightness > 1)
            brightness = 1;
        // Posts the send and the database writes to the main thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isRecordAudio) {
                    if (actInteraction != null) {
                        actInteraction.onControlSendCmd(CMD.cmd_rgb((int) (r * brightness), (int) (g * brightness), (int) (b * brightness), 0, 0));
                        // Every bulb in BulbStudioActivity's static list is stored with the same
                        // command as its last light state.
                        if (BulbStudioActivity.bulbList != null && BulbStudioActivity.bulbList.size() > 0) {
                            for (MyBulb bulb : BulbStudioActivity.bulbList) {
                                dbLightState = new DBLightState(bulb.getDevice_id(), bulb.getDevice_name(), CMD.cmd_rgb((int) (r * brightness), (int) (g * brightness), (int) (b * brightness), 0, 0));
                                dbLightStateService.update(dbLightState);

                            }
                        }
                    }

                }

            }
        });
    }

    private void openAudio() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isCreate = false;
        isRecordAudio = false;
        // Stops detection before the unbind below.
        if (microphoneBinder != null) {
            microphoneBinder.stopNoiseDetection();
        }
        brightness = 1;
        isRecordAudio = false;
        if (mActivity != null) {
            // Unbinds only when the bind succeeded; stopService then ends the started service as
            // well.
            if (bulbAudioConnection != null && isBound) {
                mActivity.unbindService(bulbAudioConnection);
                isBound = false;
            }
            mActivity.stopService(new Intent(mActivity, BulbMicrophoneService.class));
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public class BulbAudioConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Stores the binder that the start and stop detection calls go through.
            microphoneBinder = (BulbMicrophoneService.MicrophoneBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }
}
