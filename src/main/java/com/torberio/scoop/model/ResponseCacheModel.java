package com.torberio.scoop.model;

/**
 * The string constants name the columns of a cached response row, and the public fields hold the
 * values of one such row.
 */
public class ResponseCacheModel {
	/**********************************************************************************************************
	 * USE REMOTE SERVER DATABASE CACHE VALUE *
	 * ********************************************************************************************************/
	// -----Column names of a cached response-----//
	public static String SCOOP_SERVICE_ID = "_id";
	public static String SCOOP_SERVICE_URL = "url";
	public static String SCOOP_SERVICE_LAST_MODIFIED = "last_modified";
	public static String SCOOP_SERVICE_LAST_REQUEST = "last_request";
	public static String SCOOP_SERVICE_ETAG = "etag";
	public static String SCOOP_SERVICE_JSON_RESPONSE = "json_response";

	// -----Fields of a cached response-----//
	public int RESPONSE_ID;
	public String URL;
	public int LAST_MODIFIED;
	public int LAST_REQUEST;
	public String E_TAG;
	public String JSON_RESPONSE;

}
