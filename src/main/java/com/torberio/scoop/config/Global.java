package com.torberio.scoop.config;

public class Global {

	public static final boolean DEBUG_MODE = false;

	/** Every address of the backend is built on this one; the system property scoop.server overrides it. */
	public static final String BASE_URL = System.getProperty("scoop.server", "http://localhost:8765/");

	public static final String MEDIA_BASE_URL = BASE_URL + "media/";

	public static final String DEFAULT_DOWNLOAD_PATH = android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + "/";

	public static final int ACCESS_GRANTED = 1;
	public static final int ACCESS_DENIED = 0;

	public static final String PARENTAL_CONTROL_EMAIL = "Prefs.ParentalControl.Email";
	public static final String PARENTAL_CONTROL_PASSWORD = "Prefs.ParentalControl.Password";
	public static final String PARENTAL_CONTROL_IS_ENABLE = "Prefs.ParentalControl.IsEnable";
	public static final String PARENTAL_CONTROL_ALLOWED_CONTENT = "Prefs.ParentalControl.AllowedContent";

	/** The ordinal is stored in downloads.download_status. */
	public enum DOWNLOAD_STATUS {
		Sleep,
		Downloading,
		Complete,
		Extracting,
		Pause,
		Exception
	}
}
