package com.tencent.android.tpush;

/**
 * Stand-in for the Tencent XG push SDK's pass-through message (library not served by any
 * registry). Filled by XGPushBaseReceiver from a local broadcast.
 */
public class XGPushTextMessage {

    String title;
    String content;
    String customContent;

    public String getCustomContent() {
        return customContent;
    }

    @Override
    public String toString() {
        return "XGPushTextMessage [title=" + title + ", content=" + content
                + ", customContent=" + customContent + "]";
    }
}
