/*
 * Writes a message to the Android log at a chosen level, and only while Global.DEBUG_MODE is true.
 */
package com.torberio.scoop.config;

import android.util.Log;

public class Logging {
	

	public static void setLog(LOGTYPE logType, String logTag, String msg,Exception ex) {
		if(com.torberio.scoop.config.Global.DEBUG_MODE==true)
		{
			String errorMessage;
			// With an exception, the suffix is its message, then " AT ", then its class name, e.g.
			// "timeout AT java.io.IOException". Without one the suffix is empty. The suffix
			// follows the message after a CR LF.
			if(ex==null)
			{
				errorMessage = "";
			}
			else
			{
				errorMessage = ex.getMessage() + " AT " + ex.getClass().getName();
			}
	
			// A null level falls back to info, and a blank tag falls back to the package name.
			if(logType==null)
			{
				logType=LOGTYPE.info;
			}
			if(logTag.trim().equals(""))
			{
				logTag = "com.torberio.scoop";
			}
			if(ex==null)
			{
				ex=new Exception("");
			}
			
			// Any exception thrown while writing is caught and logged as an error under the
			// package tag.
			try
			{
				switch (logType) {
				case debug:
	                Log.d(logTag, msg + "\r\n" + errorMessage);
					break;
				case error:
					Log.e(logTag, msg + "\r\n" + errorMessage);
					break;
				case info:
					Log.i(logTag, msg + "\r\n" + errorMessage);
					break;
				case warn:
					Log.w(logTag, msg + "\r\n" + errorMessage);
					break;
				case verbose:
					Log.v(logTag, msg + "\r\n" + errorMessage);
					break;
				}
			}
			catch(Exception exs)
			{
				Log.e("com.torberio.scoop", exs.getClass().getName() + ": " + exs.getMessage());
			}
		}
	}

	public enum LOGTYPE {
		debug,
		error,
		info,
		verbose,
		warn
	}
	
}
