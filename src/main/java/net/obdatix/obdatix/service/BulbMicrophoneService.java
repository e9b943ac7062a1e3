/*
 * Bound Android service that exposes microphone noise detection to its clients. onBind hands out a
 * MicrophoneBinder whose start and stop calls forward to static AudioRecordUtil methods, and
 * onDestroy calls AudioRecordUtil.stop as well when the service ends.
 */
package net.obdatix.obdatix.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import net.obdatix.obdatix.listener.AudioRecordListener;
import net.obdatix.obdatix.util.AudioRecordUtil;
import net.obdatix.obdatix.util.LogUtil;

public class BulbMicrophoneService extends Service {

    private static final String TAG = "BulbMicrophoneService";

    @Override
    public IBinder onBind(Intent intent) {
        LogUtil.d(TAG, "----onBind---");
        // Each bind returns a new binder, but the binders only forward to the same static
        // AudioRecordUtil methods and hold no state of their own.
        return new MicrophoneBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtil.d(TAG, "----onUnbind---");
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d(TAG, "----onDestroy---");
        AudioRecordUtil.stop();
    }

    public class MicrophoneBinder extends Binder {

        /**
         * 开始检测噪音
         *
         * @param listener AudioRecordListener
         */
        public void startNoiseDetection(AudioRecordListener listener) {
            // The listener is passed straight through; the binder keeps no reference to it.
            AudioRecordUtil.getNoiseLevel(listener);
        }

        /**
         * 停止检测噪音
         */
        public void stopNoiseDetection() {
            AudioRecordUtil.stop();
        }

    }

}
