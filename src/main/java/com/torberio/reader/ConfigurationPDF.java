/*
 * Holds static reader settings, the context and orientation, that are shared by every caller. It
 * also routes debug logging through one tag, which is switched off when Global.DEBUG_MODE is
 * false.
 */
package com.torberio.reader;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.torberio.scoop.config.Global;

public class ConfigurationPDF {
	private static final String LOG_TAG = "Log PDF";
	private int page;
	private static Context context;
	/**
	 * ARGB_8888 uses 4 bytes per pixel.
	 */
	public static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;
	

	private static int orientation;
	
	public static Context getContext() {
		return context;
	}
	
	public static void setContext(Context context) {
		ConfigurationPDF.context = context;
	}
	
	/**
	 * Returns 0 without logging when debug mode is off; otherwise returns Log.d's result.
	 */
	@SuppressWarnings("static-access")
	public static int Log_Message(String debugMessage) {
		
		if (!Global.DEBUG_MODE) {
			return 0; // dummy return
		} else {
			return Log.d(LOG_TAG, debugMessage);
		}
	}
        public static int getOrientation(){
            return orientation;
        }
        public static void setOrientation(int mOrientation){
            orientation = mOrientation;
            
        }
}
