/*
 * Shows short or long toasts from a string or a string resource, always through the application
 * context. The showToastInThread variants let worker threads request a toast by sending a Message
 * to a Handler on the main Looper. That Handler then calls showToast with the context last stored
 * in the shared static mContext.
 */
package net.obdatix.obdatix.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

public class ToastUtil {

    public static final int SHOW_TOAST = 0x00;
    /**
     * Each showToastInThread call overwrites this and the Handler reads it later, so concurrent
     * callers all get whichever context was stored last.
     */
    private static Context mContext;

    @SuppressLint("HandlerLeak")
    private static Handler baseHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_TOAST:
                    String text = msg.getData().getString("TEXT");
                    ToastUtil.showToast(mContext, text);
                    break;
            }
        }
    };

    /**
     * Text that StringUtil.isEmpty reports as empty is skipped silently; the resource-id overloads
     * do no such check.
     */
    public static void showToast(Context context, String text) {
        if (!StringUtil.isEmpty(text))
            Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(Context context, String text) {
        if (!StringUtil.isEmpty(text))
            Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_LONG).show();
    }

    public static void showLongToast(Context context, int resid) {
        Toast.makeText(context.getApplicationContext(), context.getResources().getText(resid)+"", Toast.LENGTH_LONG).show();
    }

    public static void showToast(Context context, int resid) {
        Toast.makeText(context.getApplicationContext(), context.getResources().getText(resid)+"", Toast.LENGTH_SHORT).show();
    }

    /**
     * 在子线程调用
     */
    public static void showToastInThread(Context context, int resid) {
        mContext = context;
        Message msg = baseHandler.obtainMessage(SHOW_TOAST);
        Bundle bundle = new Bundle();
        // The resource is resolved on the calling thread, so only the string travels to the main
        // thread under the "TEXT" key.
        bundle.putString("TEXT", context.getResources().getString(resid));
        msg.setData(bundle);
        baseHandler.sendMessage(msg);
    }

    /**
     * 在子线程调用
     */
    public static void showToastInThread(Context context, String text) {
        mContext = context;
        Message msg = baseHandler.obtainMessage(SHOW_TOAST);
        Bundle bundle = new Bundle();
        bundle.putString("TEXT", text);
        msg.setData(bundle);
        baseHandler.sendMessage(msg);
    }

}
