package com.tencent.android.tpush;

/**
 * Stand-in for the Tencent XG push SDK's "notification clicked" result (library not served by any
 * registry). Filled by XGPushBaseReceiver from a local broadcast. Action type 0 = opened,
 * 2 = cleared (as MessageReceiver reads it).
 */
public class XGPushClickedResult {

    long msgId;
    String title;
    String content;
    String customContent;
    long actionType;

    public String getCustomContent() {
        return customContent;
    }

    public long getActionType() {
        return actionType;
    }

    @Override
    public String toString() {
        return "XGPushClickedResult [msgId=" + msgId + ", title=" + title + ", content=" + content
                + ", customContent=" + customContent + ", actionType=" + actionType + "]";
    }
}
