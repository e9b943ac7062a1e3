package com.tencent.android.tpush;

/**
 * Stand-in for the Tencent XG push SDK's "notification shown" result (library not served by any
 * registry). Filled by XGPushBaseReceiver from a local broadcast.
 */
public class XGPushShowedResult {

    long msgId;
    String title;
    String content;
    String customContent;
    int notificationActionType;
    String activity;

    public long getMsgId() {
        return msgId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public int getNotificationActionType() {
        return notificationActionType;
    }

    public String getActivity() {
        return activity;
    }

    @Override
    public String toString() {
        return "XGPushShowedResult [msgId=" + msgId + ", title=" + title + ", content=" + content
                + ", customContent=" + customContent + ", notificationActionType="
                + notificationActionType + ", activity=" + activity + "]";
    }
}
