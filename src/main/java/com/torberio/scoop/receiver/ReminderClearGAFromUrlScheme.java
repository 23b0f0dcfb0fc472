/*
 * When its alarm fires, resets the URL-scheme values kept by Auth: the activity id, the GA flag,
 * and the utm source and campaign. setAlarmReminder schedules that single alarm one hour ahead.
 * Boot broadcasts do nothing, and no alarm is set again on boot.
 */
package com.torberio.scoop.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.torberio.scoop.model.Auth;

import java.util.Calendar;

public class ReminderClearGAFromUrlScheme extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
			return;
		}

		PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "ReminderClearGAFromUrlSchemeTAG");
		Auth auth = new Auth(context);

		auth.setActivityIdForClearGAnalytic(null);
		auth.setGAFromUrlScheme(false);
		auth.setUtmSourceFromUrlScheme(null);
		auth.setUtmCampaignFromUrlScheme(null);
	}

	public void setAlarmReminder(Context context) {
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, ReminderClearGAFromUrlScheme.class);
		Calendar cal = Calendar.getInstance();

		cal.add(Calendar.HOUR, 1);
		// Request code 0 with no flags yields the same PendingIntent on every call, so
		// AlarmManager.set replaces any earlier alarm and only the newest hour counts.
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);
		am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pi);
	}
}
