/*
 * Copies one cached-response JSON object (id, URL, last-modified and last-request times, ETag and
 * the stored JSON body) into a ResponseCacheModel.
 */
package com.torberio.scoop.parser;

import com.torberio.scoop.model.ResponseCacheModel;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseCacheParser {
	
	public static ResponseCacheModel parsedJsonObject(JSONObject data)
	{
		ResponseCacheModel responseCacheModel = new ResponseCacheModel();

		try {
			
			// Fields are read in order, so the first missing or mistyped key leaves it and every
			// later field at its default.
			responseCacheModel.RESPONSE_ID       	= data.getInt(ResponseCacheModel.SCOOP_SERVICE_ID) ;
			responseCacheModel.URL         	= data.getString(ResponseCacheModel.SCOOP_SERVICE_URL) ;
			
			responseCacheModel.LAST_MODIFIED         = data.getInt(ResponseCacheModel.SCOOP_SERVICE_LAST_MODIFIED) ;
			responseCacheModel.LAST_REQUEST       = data.getInt(ResponseCacheModel.SCOOP_SERVICE_LAST_REQUEST) ;
			responseCacheModel.E_TAG       = data.getString(ResponseCacheModel.SCOOP_SERVICE_ETAG) ;

            responseCacheModel.JSON_RESPONSE = data.getString(ResponseCacheModel.SCOOP_SERVICE_JSON_RESPONSE) ;

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return responseCacheModel;
	}
}
