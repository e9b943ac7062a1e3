/*
 * Drives the bulb colour from microphone loudness. Once RECORD_AUDIO is granted, it starts at full
 * red and hands itself to AudioRecordUtil.getNoiseLevel, whose readings arrive in onMicVolume.
 * Each reading moves green up and down, then blue up and down, while red stays at 255. It scales
 * all three channels by a brightness taken from the same reading and sends the result as an RGB
 * command and a background colour. Recording stops when the fragment is hidden after its view was
 * created, and on destroy.
 */
package net.obdatix.obdatix.ui.bulb.microphone;

import android.Manifest;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tbruyelle.rxpermissions2.Permission;

import net.obdatix.obdatix.R;
import net.obdatix.obdatix.listener.AudioRecordListener;
import net.obdatix.obdatix.model.CMD;
import net.obdatix.obdatix.mvp.base.BaseFragment;
import net.obdatix.obdatix.ui.bulb.OnFrag2ActInteraction;
import net.obdatix.obdatix.util.AudioRecordUtil;
import net.obdatix.obdatix.util.LogUtil;
import net.obdatix.obdatix.util.RxPermissionsUtil;
import net.obdatix.obdatix.util.ToastUtil;

public class MicrophoneFragment extends BaseFragment implements AudioRecordListener {
    private OnFrag2ActInteraction actCallBack;
    private final static String TAG = "MicrophoneFragment";
    private boolean isCreate = false;
    /**
     * A direction of 0 parks a channel; after permission is granted, only one of g_plus and b_plus
     * is non-zero at a time, so green and blue sweep in turn.
     */
    private int r = 0, g = 0, b = 0, r_plus = 1, g_plus = 1, b_plus = 1;
    private double brightness = 1;
    @Override
    public View getCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isCreate = true;
        return inflater.inflate(R.layout.fragment_mic,container,false);
    }

    @Override
    public void initHolder(View view) {
        super.initHolder(view);
    }

    @Override
    public void bindListener(View view) {


    }

    @Override
    public void initData() {
        actCallBack = (OnFrag2ActInteraction) mActivity;
    }

    public void openAudioRecord() {
        RxPermissionsUtil.requestPermissions(mActivity, new String[]{Manifest.permission.RECORD_AUDIO}, new RxPermissionsUtil.OnRequestPermissionListener() {
            @Override
            public void onPermissionsAgree(Permission permission) {
                r = 255;
                g = 0;
                b = 0;
                r_plus = 0;
                g_plus = 1;
                b_plus = 0;
                AudioRecordUtil.getNoiseLevel(MicrophoneFragment.this);
            }

            @Override
            public void onShouldShowRequestPermissionRationale() {
                ToastUtil.showToast(mActivity, "---onShouldShowRequestPermissionRationale--");
            }

            @Override
            public void onPermissionsFailCloseAsk() {
                ToastUtil.showToast(mActivity, "请前往设置中打开录音权限");
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtil.d("testGzj", "---setUserVisibleHint--" + isVisibleToUser + "-fragment-" + this);
        if (!isVisibleToUser) {
            // A hint that arrives before the view is inflated stops nothing.
            if (isCreate) {
                stopAudioRecord();
            }
        }
    }

    private void stopAudioRecord() {
        AudioRecordUtil.stop();
        LogUtil.d(TAG, "---stopAudioRecord--");
        brightness = 1;
    }

    @Override
    public void onMicVolume(double volume) {
        // the volume drives a green/blue sweep and the brightness
        int temp = ((int) volume - 20);
        // Readings at or below 20 give a step of 0 and leave the colour in place; a reading of
        // 45.7 truncates to 45 and moves the active channel by 25.
        if (temp < 0) {
            temp = 0;
        }
        if (g_plus == 1) {
            g += temp;
            if (g > 255) {
                g = 255;
                g_plus = -1;
            }
        } else if (g_plus == -1) {
            // When green falls back to 0 it parks and blue starts rising, and blue reaching 0
            // hands control back to green.
            g -= temp;
            if (g < 0) {
                g = 0;
                g_plus = 0;
                b_plus = 1;
            }
        } else if (b_plus == 1) {
            b += temp;
            if (b > 255) {
                b = 255;
                b_plus = -1;
            }
        } else if (b_plus == -1) {
            b -= temp;
            if (b < 0) {
                b = 0;
                b_plus = 0;
                g_plus = 1;
            }
        }
        temp += 10;
        // Brightness is (step + 10) / 100, capped at 1: step 25 gives 0.35, so red 255 is sent as
        // 89; step 0 still gives 0.1, and readings of 110 or more give full brightness.
        brightness = temp / 100.0;
        brightness = brightness > 1 ? 1 : brightness;
        // The runnable reads the fields when it runs on the UI thread, not when it is posted.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                actCallBack.onControlSendCmd(CMD.cmd_rgb((int) (r * brightness), (int) (g * brightness), (int) (b * brightness), 0, 0));
                actCallBack.onControlLayoutBg(Color.rgb((int) (r * brightness), (int) (g * brightness), (int) (b * brightness)));
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AudioRecordUtil.stop();
        isCreate = false;
    }
}
