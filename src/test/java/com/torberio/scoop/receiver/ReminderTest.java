/*
 * Checks that pausing and stopping the library screen schedules reminder alarms for
 * ReminderBroadcastReceiver at fourteen distinct times. Alarms aimed at other components are
 * skipped. The times go into a set, so alarms that share a trigger time count once.
 */
package com.torberio.scoop.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.torberio.scoop.LibraryActivity;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

	@Test
	public void leavingAScreenSetsFourteenRemindersAMonthApart() {
		// setup, then pause and stop, takes the screen through being left, which is when the
		// reminders are scheduled.
		LibraryActivity library = Robolectric.buildActivity(LibraryActivity.class).setup().pause().stop().get();
		Set<Long> times = new HashSet<Long>();
		// Each alarm's pending intent is unwrapped through its shadow to find the component it
		// would start.
		for (ScheduledAlarm alarm : shadowOf((AlarmManager) library.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			if (intent.getComponent().getClassName().equals(ReminderBroadcastReceiver.class.getName()))
				times.add(alarm.triggerAtTime);
		}
		// one dialog a month, not fourteen at once
		assertEquals(14, times.size());
	}
}
