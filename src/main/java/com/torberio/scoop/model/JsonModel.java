/*
 * Sends a JSON request body to a URL through Service.connectToService and parses the reply into a
 * JSONObject. Both overloads serialize the request, then remove quotes around bracketed arrays, so
 * arrays supplied as strings go out as raw JSON arrays.
 */
package com.torberio.scoop.model;

import android.content.Context;

import com.torberio.scoop.component.Service;
import com.torberio.scoop.component.Util;

import java.util.HashMap;

import org.json.JSONObject;

public class JsonModel {
	private Context _context;

	public JsonModel(Context context) {
		_context = context;
	}

	public JSONObject loadResponse(String urlStr, HashMap<String, Object> request) throws Exception {
		JSONObject jsonRequest = new JSONObject(request);
		String strRequest = jsonRequest.toString();
		Util.log("json request="+strRequest);
		// Example: a map value "[1,2]" serializes as {"ids":"[1,2]"} and is sent as {"ids":[1,2]}.
		strRequest = strRequest.replaceAll("\"\\[", "\\[").replaceAll("\\]\"", "\\]");
		try {
			String strResponse = Service.connectToService(urlStr, strRequest);

			// A null reply gives null; an unparsable reply or a connection failure is thrown to
			// the caller.
			return (strResponse == null) ? null : new JSONObject(strResponse);
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * Same path as the map overload, but logs after the quote removal instead of before it.
	 */
	public JSONObject loadResponse(String urlStr, JSONObject request) throws Exception {
		JSONObject jsonRequest = request;
		String strRequest = jsonRequest.toString();
		strRequest = strRequest.replaceAll("\"\\[", "\\[").replaceAll("\\]\"", "\\]");
		Util.log("request="+strRequest.toString());
		
		try {
			String strResponse = Service.connectToService(urlStr, strRequest);

			return (strResponse == null) ? null : new JSONObject(strResponse);
		} catch (Exception e) {
			throw e;
		}
	}
}
