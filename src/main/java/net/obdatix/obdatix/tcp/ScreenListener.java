/*
 * Forwards the system screen-on, screen-off and user-present broadcasts to one
 * ScreenStateListener. begin stores the listener and registers the inner receiver with the
 * constructor's context. unregisterListener removes the receiver and drops the listener, after
 * which any broadcast still in flight is ignored.
 */
package net.obdatix.obdatix.tcp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Wraps a receiver for screen on/off and unlock. begin() registers it on mContext, and
 * unregisterListener() must be called on the same object to remove it.
 */
public class ScreenListener {

    private Context mContext;
    private ScreenBroadcastReceiver mScreenReceiver;
    private ScreenStateListener mScreenStateListener;

    public ScreenListener(Context context) {
        mContext = context;
        // One receiver per ScreenListener, created up front so that registering and unregistering
        // use the same object.
        mScreenReceiver = new ScreenBroadcastReceiver();
    }

    public void begin(ScreenStateListener listener) {
        mScreenStateListener = listener;
        registerListener();
    }

    private void registerListener() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // Screen on and off are only delivered to receivers registered in code, which is why
        // registration happens here instead of in a manifest.
        mContext.registerReceiver(mScreenReceiver, filter);
    }

    /**
     * 注销广播，避免内存泄露
     */
    public void unregisterListener() {
        // Throws IllegalArgumentException if begin() was not called first.
        mContext.unregisterReceiver(mScreenReceiver);
        mScreenStateListener = null;
    }

    class ScreenBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast that arrives after unregisterListener has cleared the listener is
            // dropped here.
            if (mScreenStateListener == null) {
                return;
            }
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                mScreenStateListener.onScreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                mScreenStateListener.onScreenOff();
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                mScreenStateListener.onUserPresent();
            }
        }
    }

    /**
     * 回调接口
     */
    public interface ScreenStateListener {

        void onScreenOn();

        void onScreenOff();

        void onUserPresent();
    }
}
