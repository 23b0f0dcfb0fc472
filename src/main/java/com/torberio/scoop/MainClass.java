/*
 * Derives per-file password strings from a file version, media id and edition id. getPassword and
 * getZipPassword each call getTableOfChar with a different salt constant. When the file version is
 * null or blank they replace the result with a fixed fallback, since getTableOfChar returns an
 * empty string in that case.
 */
package com.torberio.scoop;

import com.torberio.scoop.util.SHA256;

public class MainClass {
	
	public static final String ZIP_PASSWORD = "ZIP_PASSWORD_PLACEHOLDER";
	public static final String RICE = "RICE_PLACEHOLDER";
	public static final String CHUNK = "CHUNK_PLACEHOLDER";
	public static String ASCII_TESTING = "~#%&";
	public static String ERROR_ASCII_FOUND = "*&#@!";
	public static String SIMPLE_ARITMETMETIC = "&%^)";
	public static String SALT = "SALT_PLACEHOLDER";
	public static String MICIN = "MICIN_PLACEHOLDER";
	public static String PEPPER = "!a&D";
	public static String WING = "WING_PLACEHOLDER";
	public String getPassword(String fileVersion , String media_id,  String edition_id)
	{
		String buffer = getTableOfChar(new StringBuilder(String.valueOf(edition_id)).toString() , media_id ,fileVersion, SALT);
		
		
		if(fileVersion == null || fileVersion.trim().equals(""))
		{   
			// fallback password for files without a version
			buffer = new StringBuilder(String.valueOf(CHUNK.replace("x", ""))).append( "PASSWORD_PART_PLACEHOLDER".replace("0", "")).append(WING.replace("2013","")).append("PASSWORD_PART_PLACEHOLDER".replace(RICE, "")).toString();
		}
		
		return buffer;
	}
	
	public String getZipPassword(String fileVersion , String media_id,  String edition_id)
	{
		String buffer = getTableOfChar(new StringBuilder(String.valueOf(edition_id)).toString() , media_id ,fileVersion, MICIN);
		if(fileVersion == null || fileVersion.trim().equals(""))
		{
			buffer = ZIP_PASSWORD;
		}
		
		return buffer;
	}
	
	 
	/**
	 * Concatenates, in order, stringToLooping, ASCII_TESTING, the salt with one substring
	 * replaced, ERROR_ASCII_FOUND, testingString, SIMPLE_ARITMETMETIC and testingString2, and
	 * returns what SHA256.TestEncryptText gives for that text. It returns an empty string when
	 * testingString2 is null or blank, or when any exception occurs, because the catch block is
	 * empty.
	 */
	public static String getTableOfChar(String stringToLooping, String testingString, String testingString2, String salt)
	{
		String result = "";
		try
		{
			if(testingString2 != null && !testingString2.trim().equals(""))
			{

				String buffer = new  StringBuilder(String.valueOf(stringToLooping)).append(ASCII_TESTING.replace("x","x")).append(salt.replace("b!@SJDjkasjds", "x")).append(ERROR_ASCII_FOUND).append(testingString).append(SIMPLE_ARITMETMETIC).append(testingString2).append(PEPPER.replace(PEPPER,"")).toString();

				new SHA256();
				result = SHA256.TestEncryptText(buffer);

			}

		}
		catch(Exception e)
		{

		}

		return result;

	}
	
}
