/*
 * Builds a timestamped performance message and measures the time since the previous call, using
 * shared static fields.
 */
package com.torberio.scoop.config;

public class PerformanceLogging {

	private static final String PERFORMANCE_LOG_TAG = "com.torberio.scoop";

	/**
	 * Both fields start at class-load time, so the first diff measures from when the class was
	 * loaded.
	 */
	private static long previousRunTime = System.currentTimeMillis();
	private static long currentRunTime = System.currentTimeMillis();

	public static void Logging (String classTag, String logMessage, boolean isDiff)
	{

		StringBuilder tag = new StringBuilder(PERFORMANCE_LOG_TAG);

		if(classTag != null)
		{
			tag = new StringBuilder(classTag);
		}


		currentRunTime = System.currentTimeMillis();

		StringBuilder message = new StringBuilder(logMessage);
		message.append(" runat " + currentRunTime);

		if(isDiff)
		{

			// Integer division: 2500 ms gives "within 2s", and anything under 1000 ms gives
			// "within 0s".
			message.append(" within " + ((currentRunTime - previousRunTime) / 1000) + "s");

		}

		// Every call resets the baseline, even when isDiff is false.
		previousRunTime = currentRunTime;

	}

}
