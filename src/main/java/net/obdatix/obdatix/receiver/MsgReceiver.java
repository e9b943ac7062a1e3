/*
 * Handles the broadcast MessageReceiver sends after storing a shown notification, and logs the
 * stored count from the NotificationService singleton.
 */
package net.obdatix.obdatix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.obdatix.obdatix.service.NotificationService;
import net.obdatix.obdatix.util.LogUtil;

/**
 * 未读通知的广播
 */
public class MsgReceiver extends BroadcastReceiver {

	/**
	 * MessageReceiver builds its broadcast Intent from this constant.
	 */
	public static final String ACTION = "net.obdatix.obdatix.UPDATE_LISTVIEW";

	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationService service = NotificationService.getInstance(context);
		int count = service.getCount();
		LogUtil.d("msgReceiver","------msgCount: " + count);
	}

}
