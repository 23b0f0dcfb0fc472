/*
 * Holds one country, plus static strings naming the JSON keys of a countries reply; IS_SELECTED
 * starts false.
 */
package com.torberio.scoop.model;

public class CountryModel {

	public int COUNTRY_ID;
	public String COUNTRY_NAME;
	public String ICON_IMAGE_NORMAL;
	public String MEDIA_BASE_URL;
	public boolean IS_SELECTED;

	public static String SCOOP_SERVICE_TAG_COUNTRIES = "countries";
	public static String SCOOP_SERVICE_ID = "id";
	public static String SCOOP_SERVICE_ICON_IMAGE_NORMAL = "icon_image_normal";
	public static String SCOOP_SERVICE_MEDIA_BASE_URL = "media_base_url";
	public static String SCOOP_SERVICE_NAME = "name";
}
