/*
 * Receives XG push library callbacks: registration and unregistration results, tag set and delete
 * results, shown and clicked notifications, and pass-through text messages. The result callbacks
 * turn the error code into a status string, with 0 meaning success, and log it. A shown
 * notification is copied into an XGNotification stamped with the current time and saved through
 * the NotificationService singleton. The shared intent carrying MsgReceiver.ACTION is then
 * broadcast so MsgReceiver can read the new count. Click and text handlers parse optional custom
 * JSON and log its key entry.
 */
package net.obdatix.obdatix.receiver;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import net.obdatix.obdatix.bean.XGNotification;
import net.obdatix.obdatix.service.NotificationService;
import net.obdatix.obdatix.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 信鸽推送的Receiver
 */
public class MessageReceiver extends XGPushBaseReceiver {

    /**
     * Log tag for the status lines; the shown, clicked and text-message paths also write separate
     * lines under the tag LC.
     */
    public static final String LogTag = "TPushReceiver";

    private void show(Context context, String text) {
    }

    @Override
    public void onUnregisterResult(Context context, int errorCode) {
        if (context == null) {
            return;
        }
        String text = "";
        // Any non-zero code is treated as failure and appended to the text as-is, so the log keeps
        // the SDK's raw code.
        if (errorCode == 0) {
            text = "反注册成功";
        } else {
            text = "反注册失败" + errorCode;
        }
        LogUtil.d(LogTag, text);
        show(context, text);
    }

    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
        if (context == null) {
            return;
        }
        String text = "";
        if (errorCode == 0) {
            // For tagName home and errorCode 3 the text is home in double quotes, then the failure
            // message, then 3; a null tagName is rendered as null by string concatenation.
            text = "\"" + tagName + "\"设置成功";
        } else {
            text = "\"" + tagName + "\"设置失败,错误码：" + errorCode;
        }
        LogUtil.d(LogTag, text);
        show(context, text);
    }

    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
        if (context == null) {
            return;
        }
        String text = "";
        if (errorCode == 0) {
            text = "\"" + tagName + "\"删除成功";
        } else {
            text = "\"" + tagName + "\"删除失败,错误码：" + errorCode;
        }
        LogUtil.d(LogTag, text);
        show(context, text);

    }

    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {
        LogUtil.e("LC", "+++++++++++++++ 通知被点击 跳转到指定页面。");
        // cancelAll removes every notification this app has posted, not only the one that was
        // clicked.
        NotificationManager mNotMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotMgr.cancelAll();
        if (context == null || message == null) {
            return;
        }
        String text = "";
        // 通知在通知栏被点击
        if (message.getActionType() == 0L) {
            text = "通知被打开 :" + message;
        } else if (message.getActionType() == 2L) {
            // 通知被清除
            text = "通知被清除 :" + message;
        }

        // The toast appears for every click event, whatever its action type.
        Toast.makeText(context,"广播接收到通知被点击:"+message.toString(),Toast.LENGTH_SHORT).show();
        // 获取自定义key-value
        String customContent = message.getCustomContent();
        // Null or empty custom content skips parsing; malformed JSON is printed and swallowed, so
        // the handler still reaches its final log line.
        if (customContent != null && customContent.length() != 0) {
            try {
                JSONObject obj = new JSONObject(customContent);
                if (!obj.isNull("key")) {
                    String value = obj.getString("key");
                    LogUtil.d(LogTag, "get custom value:" + value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        LogUtil.d(LogTag, text);
        show(context, text);
    }

    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult message) {

        if (context != null && message != null) {
            XGNotification notification = new XGNotification();
            notification.setMsg_id(message.getMsgId());
            notification.setTitle(message.getTitle());
            notification.setContent(message.getContent());
            notification.setNotificationActionType(message.getNotificationActionType());
            notification.setActivity(message.getActivity());
            // The timestamp uses the device's default time zone and locale, as year-month-day then
            // hours:minutes:seconds in 24-hour time.
            notification.setUpdate_time(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar
                    .getInstance().getTime()));
            NotificationService service = NotificationService.getInstance(context);
            // The record is saved before the broadcast goes out so the count MsgReceiver reads can
            // include it.
            service.save(notification);
            context.sendBroadcast(intent);
            show(context, "您有1条新消息, " + "通知被展示 ， " + message.toString());
            LogUtil.d("LC", "+++++++++++++++++++++++++++++展示通知的回调");
        }
    }

    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
        if (context == null || message == null) {
            return;
        }
        String text = "";
        if (errorCode == 0) {
            text = message + "注册成功";
            // 在这里拿token
            message.getToken();
        } else {
            text = message + "注册失败错误码：" + errorCode;
        }
        LogUtil.d(LogTag, text);
        show(context, text);
    }

    /**
     * Created once per receiver instance and reused for every shown notification; it carries only
     * MsgReceiver.ACTION, with no extras.
     */
    private Intent intent = new Intent(MsgReceiver.ACTION);

    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        String text = "收到消息:" + message.toString();
        // 获取自定义key-value
        String customContent = message.getCustomContent();
        // Same key lookup as the click handler; a missing or JSON-null key logs nothing.
        if (customContent != null && customContent.length() != 0) {
            try {
                JSONObject obj = new JSONObject(customContent);
                if (!obj.isNull("key")) {
                    String value = obj.getString("key");
                    LogUtil.d(LogTag, "get custom value:" + value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        LogUtil.d("LC","++++++++++++++++透传消息");
        LogUtil.d(LogTag, text);
        show(context, text);
    }
}
