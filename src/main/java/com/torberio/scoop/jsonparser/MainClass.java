package com.torberio.scoop.jsonparser;

import com.torberio.scoop.jsonparser.util.SHA256;

public class MainClass {

	public static String ASCII_TESTING = "~#%&";

	public static String ERROR_ASCII_FOUND = "*&#@!";

	public static String SIMPLE_ARITMETMETIC = "&%^)";

	public static String SALT = "SALT_PLACEHOLDER";

	public static String MICIN = "MICIN_PLACEHOLDER";

	public static String PEPPER = "PEPPER_PLACEHOLDER";

	public final static String RICE = "RICE_PLACEHOLDER";

	public final static String CHUNK = "CHUNK_PLACEHOLDER";

	public static String WING = "WING_PLACEHOLDER";

	public final static String ZIP_PASSWORD = "ZIP_PASSWORD_PLACEHOLDER";

	/**
	 * Returns the hex SHA-256 of the ids and file version salted with SALT. A null or blank file
	 * version gives a fixed string built from the constants.
	 */
	public String getPassword(String fileVersion, String media_id,
			String edition_id) {
		/*
		 * Password is the SHA-256 hex hash of edition id, media id and
		 * file version combined with a salt.
		 */
		String buffer = getTableOfChar(""+edition_id, media_id,
				fileVersion, SALT);

		/* fall back to a fixed password when no file version is given */
		if (fileVersion == null || fileVersion.trim().equals(""))
			buffer = CHUNK.replace("x", "")
					+ "PDF_PASSWORD_PART_PLACEHOLDER".replace("0", "")
					+ WING.replace("2013", "")
					+ ("PDF_PASSWORD_SUFFIX_PLACEHOLDER" + RICE).replace(RICE, "");
		return buffer;

	}

	/**
	 * Same scheme as getPassword but salted with MICIN. A null or blank file version gives
	 * ZIP_PASSWORD.
	 */
	public String getZipPassword(String fileVersion, String media_id,
			String edition_id) {
		/*
		 * Zip password is the SHA-256 hex hash of edition id, media id and
		 * file version combined with a salt.
		 */
		String buffer = getTableOfChar(""+edition_id, media_id,
				fileVersion, MICIN);
		/* fall back to a fixed password when no file version is given */
		if (fileVersion == null || fileVersion.trim().equals(""))
			buffer = ZIP_PASSWORD;
		return buffer;
	}

	/**
	 * Returns "" for a null or blank file version and on any exception.
	 */
	public static String getTableOfChar(String stringToLooping,
			String testingString, String testingString2, String salt) {
		String world = "";
		try {
			if (testingString2 == null || testingString2.trim().equals(""))
				return world;

			String nivin = "";

			// The order of the parts fixes the hash, so reordering them changes every derived
			// password. PEPPER.replace(PEPPER, "") always adds nothing.
			nivin = stringToLooping
					+ ASCII_TESTING.replace("x", "x")
					+ salt.replace("b!@SJDjkasjds", "x")
					+ ERROR_ASCII_FOUND
					+ testingString
					+ SIMPLE_ARITMETMETIC + testingString2
					+ PEPPER.replace(PEPPER, "");

			SHA256 mSha256 = new SHA256();
			world = mSha256.TestEncryptText(nivin);
		} catch (Exception e) {
		}
		return world;
	}
}
