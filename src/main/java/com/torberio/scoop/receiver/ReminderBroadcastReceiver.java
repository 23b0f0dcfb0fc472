/*
 * Schedules and shows reminder dialogs. On a boot broadcast, when the reminder feature flag
 * resource is true, setAlarmReminder registers up to fourteen one-shot alarms, one per month after
 * the last-access timestamp kept in shared preferences. Any other broadcast, such as those alarms,
 * starts ReminderDialogActivity with the dialogReminderContent index from the intent.
 * setLastAccessTimeStamp stores the current time in that preference, and setAlarmReminder calls it
 * when none is stored yet. getPartnerId separately reads a JSON file and returns its partner_id.
 */
package com.torberio.scoop.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.widget.Toast;

import com.torberio.scoop.R;
import com.torberio.scoop.config.Global;
import com.torberio.scoop.element.ReminderDialogActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ResultOfMethodCallIgnored")
public class ReminderBroadcastReceiver extends BroadcastReceiver
{
	/**
	 * Alarm n uses this plus n, so 2231 to 2244, giving each of the fourteen PendingIntents its
	 * own request code so none replaces another.
	 */
	public static final int RequestCodeReminderReceiver = 2230;
	

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// AlarmManager alarms do not survive a reboot, so a boot broadcast only sets them again
		// and returns without opening the dialog.
		if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
			if (context.getResources().getBoolean(R.bool.SCOOP_FEATURE_ENABLE_REMINDER)) {
				if (Global.DEBUG_MODE)
					Toast.makeText(context, "BOOT_COMPLETED SCOOP!", Toast.LENGTH_LONG).show();

				setAlarmReminder(context);
			}
			return;
		}

		PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "ReminderBroadcastReceiverTAG");
		
		Intent intentReminder = new Intent(context, ReminderDialogActivity.class);
	    intentReminder.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    // Passes on the index set by setAlarmReminder, or 0 when the extra is missing.
	    intentReminder.putExtra("dialogReminderContent", intent.getExtras().getInt("dialogReminderContent", 0));
	    
		context.startActivity(intentReminder);
	}
	
	public void setAlarmReminder(Context context) {
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, ReminderBroadcastReceiver.class);
		Calendar cal = Calendar.getInstance();
		long LastAccessTimeStamp;

		SharedPreferences preferences = context.getSharedPreferences("com.torberio.scoop", Context.MODE_PRIVATE);
		LastAccessTimeStamp = preferences.getLong("Prefs.Reminder.LastAccessTimeStamp", 0);
		// 0 means nothing is stored: the current time is saved, then backdated two days, so the
		// first alarm comes two days before one month from now.
		if (LastAccessTimeStamp == 0) {
			this.setLastAccessTimeStamp(context);
			LastAccessTimeStamp = preferences.getLong("Prefs.Reminder.LastAccessTimeStamp", 0);
			cal.setTimeInMillis(LastAccessTimeStamp);
			cal.add(Calendar.DATE, -2);
			LastAccessTimeStamp = cal.getTimeInMillis();
		}

		// Counters 1 to 14 give month offsets 1 to 14 and content index (counter - 1) % 5, e.g.
		// counter 1 gives 0, counter 6 gives 0 again, counter 7 gives 1.
		for (int counter = 1; counter < 15; counter++)
		{
			// Each pass starts again from the base timestamp, so the month offsets do not add up
			// across iterations.
			cal.setTimeInMillis(LastAccessTimeStamp);
			cal.add(Calendar.MONTH, counter);
			intent.putExtra("dialogReminderContent", (counter - 1) % 5);
			PendingIntent pi = PendingIntent.getBroadcast(context, RequestCodeReminderReceiver + counter, intent, 0);

			// Past times are skipped, e.g. a last access three months and a day ago leaves
			// counters 1 to 3 unset and 11 alarms scheduled.
			if(cal.getTimeInMillis()>System.currentTimeMillis()) {
				am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pi);
			}
		}
	}

	public void setLastAccessTimeStamp(Context context)
	{
		Calendar cal = Calendar.getInstance();
		SharedPreferences preferences = context.getSharedPreferences("com.torberio.scoop", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong("Prefs.Reminder.LastAccessTimeStamp", cal.getTimeInMillis());
		// commit writes before returning; setAlarmReminder reads the value again right after this
		// call.
		editor.commit();
	}

	/**
	 * Joins the file's lines without separators and parses the result as one JSON object; returns
	 * 0 when the file cannot be read, is not JSON, or has no int partner_id.
	 */
	public int getPartnerId(File fileScoop, Context context){
		int partnerId = 0;
		SharedPreferences preferences = context.getSharedPreferences("com.torberio.scoop", Context.MODE_PRIVATE);
		
		try (BufferedReader inputReader = new BufferedReader(new FileReader(fileScoop))) {
			StringBuffer stringBuffer = new StringBuffer();
            String inputString;
			
			while((inputString=inputReader.readLine())!=null){
				stringBuffer.append(inputString);
			}
			
			try {
				partnerId = new JSONObject(stringBuffer.toString()).getInt("partner_id");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return partnerId;
	}
}
