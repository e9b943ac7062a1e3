package net.obdatix.obdatix.util;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;

/**
 * Shares text to WeChat through Android's share intent (no WeChat SDK).
 */
public class WechatShareManager {

    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    private static WechatShareManager instance;
    private Context mContext;

    private WechatShareManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized WechatShareManager getInstance(Context context) {
        if (instance == null) {
            instance = new WechatShareManager(context);
        }
        return instance;
    }

    public static class ShareContentText {
        private String content;

        public ShareContentText(String content) {
            this.content = content;
        }

        public String getContent() {
            return content;
        }
    }

    public ShareContentText getShareContentText(String content) {
        return new ShareContentText(content);
    }

    /**
     * Opens WeChat with the text; does nothing when WeChat is not installed. WeChat takes shared
     * text only into a chat, so shareType (1 = Moments in WeChat's SDK) does not change the target.
     */
    public void shareByWebchat(ShareContentText shareContent, int shareType) throws IOException {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareContent.getContent());
        intent.setPackage(WECHAT_PACKAGE);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(mContext.getPackageManager()) != null) {
            mContext.startActivity(intent);
        }
    }
}
