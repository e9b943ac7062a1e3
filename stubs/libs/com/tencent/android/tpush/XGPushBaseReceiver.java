/*
 * Turns a broadcast sent on this device with ACTION_PUSH_MESSAGE or ACTION_FEEDBACK into one of
 * four callbacks chosen by EXTRA_TYPE; unlike the XG push SDK, nothing arrives from a push server,
 * and onUnregisterResult, onSetTagResult and onDeleteTagResult are never invoked here.
 */
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the Tencent XG push SDK's base receiver (library not served by any registry).
 * There is no push server: a broadcast sent on this device with ACTION_PUSH_MESSAGE (or
 * ACTION_FEEDBACK) and EXTRA_TYPE is turned into the matching callback.
 */
public abstract class XGPushBaseReceiver extends BroadcastReceiver {

    public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
    public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";

    /** int extra: one of the TYPE_ values. */
    public static final String EXTRA_TYPE = "type";
    public static final int TYPE_TEXT_MESSAGE = 1;
    public static final int TYPE_NOTIFICATION_SHOWED = 2;
    public static final int TYPE_NOTIFICATION_CLICKED = 3;
    public static final int TYPE_REGISTER_RESULT = 4;

    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_CONTENT = "content";
    /** long extra. */
    public static final String EXTRA_MSG_ID = "msg_id";
    /** JSON text, e.g. {"key":"value"}. */
    public static final String EXTRA_CUSTOM_CONTENT = "custom_content";
    /** int extra: for a click 0 = opened, 2 = cleared. */
    public static final String EXTRA_ACTION_TYPE = "action_type";
    public static final String EXTRA_ACTIVITY = "activity";
    public static final String EXTRA_TOKEN = "token";
    /** int extra of a register result, 0 = success. */
    public static final String EXTRA_ERROR_CODE = "error_code";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!ACTION_PUSH_MESSAGE.equals(action) && !ACTION_FEEDBACK.equals(action)) {
            return;
        }
        switch (intent.getIntExtra(EXTRA_TYPE, 0)) {
            case TYPE_TEXT_MESSAGE:
                XGPushTextMessage text = new XGPushTextMessage();
                text.title = intent.getStringExtra(EXTRA_TITLE);
                text.content = intent.getStringExtra(EXTRA_CONTENT);
                text.customContent = intent.getStringExtra(EXTRA_CUSTOM_CONTENT);
                onTextMessage(context, text);
                break;
            case TYPE_NOTIFICATION_SHOWED:
                XGPushShowedResult showed = new XGPushShowedResult();
                showed.msgId = intent.getLongExtra(EXTRA_MSG_ID, 0L);
                showed.title = intent.getStringExtra(EXTRA_TITLE);
                showed.content = intent.getStringExtra(EXTRA_CONTENT);
                showed.customContent = intent.getStringExtra(EXTRA_CUSTOM_CONTENT);
                showed.notificationActionType = intent.getIntExtra(EXTRA_ACTION_TYPE, 0);
                showed.activity = intent.getStringExtra(EXTRA_ACTIVITY);
                onNotifactionShowedResult(context, showed);
                break;
            case TYPE_NOTIFICATION_CLICKED:
                XGPushClickedResult clicked = new XGPushClickedResult();
                clicked.msgId = intent.getLongExtra(EXTRA_MSG_ID, 0L);
                clicked.title = intent.getStringExtra(EXTRA_TITLE);
                clicked.content = intent.getStringExtra(EXTRA_CONTENT);
                clicked.customContent = intent.getStringExtra(EXTRA_CUSTOM_CONTENT);
                clicked.actionType = intent.getIntExtra(EXTRA_ACTION_TYPE, 0);
                onNotifactionClickedResult(context, clicked);
                break;
            case TYPE_REGISTER_RESULT:
                XGPushRegisterResult register = new XGPushRegisterResult();
                register.token = intent.getStringExtra(EXTRA_TOKEN);
                onRegisterResult(context, intent.getIntExtra(EXTRA_ERROR_CODE, 0), register);
                break;
            default:
                break;
        }
    }

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);

    public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult message);
}
