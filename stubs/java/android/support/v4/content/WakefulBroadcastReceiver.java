package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.SparseArray;

/**
 * Small replacement for support-v4's android.support.v4.content.WakefulBroadcastReceiver (added
 * after r7). startWakefulService starts the service of the intent and holds a partial wake lock
 * (at most a minute) until the service hands the same intent to completeWakefulIntent.
 */
public abstract class WakefulBroadcastReceiver extends BroadcastReceiver {
	private static final String EXTRA_WAKE_LOCK_ID = "android.support.v4.content.wakeful_lock_id";
	private static final SparseArray<PowerManager.WakeLock> wakeLocks = new SparseArray<PowerManager.WakeLock>();
	private static int lastId;

	public static ComponentName startWakefulService(Context context, Intent intent) {
		synchronized (wakeLocks) {
			int id = ++lastId;
			intent.putExtra(EXTRA_WAKE_LOCK_ID, id);
			ComponentName started = context.startService(intent);
			if (started == null) {
				return null;
			}
			PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					"wakeful:" + started.flattenToShortString());
			wakeLock.setReferenceCounted(false);
			wakeLock.acquire(60 * 1000);
			wakeLocks.put(id, wakeLock);
			return started;
		}
	}

	/** False when the intent was not started by startWakefulService. */
	public static boolean completeWakefulIntent(Intent intent) {
		int id = intent.getIntExtra(EXTRA_WAKE_LOCK_ID, 0);
		if (id == 0) {
			return false;
		}
		synchronized (wakeLocks) {
			PowerManager.WakeLock wakeLock = wakeLocks.get(id);
			if (wakeLock != null) {
				wakeLock.release();
				wakeLocks.remove(id);
			}
			return true;
		}
	}
}
