/*
 * Public fields holding the JSON key names for offers and brands, plus one brand's id and name.
 */
package com.torberio.scoop.model;

public class PremiumListItemModel {
	public static String SCOOP_SERVICE_OFFERS = "offers";
	public static String SCOOP_SERVICE_BRANDS = "brands";
	public static String SCOOP_SERVICE_BRAND_ID = "id";
	public static String SCOOP_SERVICE_BRAND_NAME = "name";

	public int BRAND_ID;
	public String BRAND_NAME;

}
