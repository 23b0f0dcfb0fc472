/*
 * When its alarm fires, removes the cafe referral code through Auth if the user is a cafe partner,
 * logging the code before and after. setAlarmReminder schedules that one alarm a week ahead; boot
 * broadcasts are ignored.
 */
package com.torberio.scoop.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.torberio.scoop.model.Auth;

import java.util.Calendar;

public class ReminderRemoveReferalCafeReceiver extends BroadcastReceiver
{
	boolean isAppOpenToday;
	Calendar calendar;

	@Override
	public void onReceive(Context context, Intent intent)
	{

		if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
			return;
		}

		Auth auth = new Auth(context);
		Log.i("", "ReminderBroadcastReceiver START " + intent.getAction() + " getReferalCode:" + auth.getReferalCodeCafe());

		// For a user who is not a cafe partner, the code is kept.
		if (auth.isCafePartnership())
		{
			auth.removeReferalCodeCafe();
			Log.i("", "ReminderBroadcastReceiver was removed getReferalCode:" + auth.getReferalCodeCafe());
		}

	}

	public void setAlarmReminder(Context context, final String callFrom)
	{
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, ReminderRemoveReferalCafeReceiver.class);

		Log.i("", "ReminderBroadcastReceiver  callFrom:"+callFrom);
		Calendar cal = Calendar.getInstance();

		// 60 * 24 * 7 = 10080 minutes, one week.
		int addMin = 60 * 24 * 7;
		cal.add(Calendar.MINUTE, addMin);
		// Fixed request code 0 with no flags: a later call replaces the pending alarm, so the week
		// counts from the latest call; callFrom is only logged.
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);
		alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pi);
	}
}
