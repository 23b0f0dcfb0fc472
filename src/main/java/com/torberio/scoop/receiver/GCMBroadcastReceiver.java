package com.torberio.scoop.receiver;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.torberio.scoop.component.gcm.GCMIntentService;

/**
 * Receives GCM messages and hands them to GCMIntentService while holding a wake lock; the service
 * releases it with completeWakefulIntent when the message is handled.
 */
public class GCMBroadcastReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ComponentName service = new ComponentName(context.getPackageName(), GCMIntentService.class.getName());
		startWakefulService(context, intent.setComponent(service));
	}
}
