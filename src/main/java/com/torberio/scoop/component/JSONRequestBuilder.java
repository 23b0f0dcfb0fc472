package com.torberio.scoop.component;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.torberio.scoop.config.Global;
import com.torberio.scoop.model.Auth;
import com.torberio.requestmanagement.Base;
import com.torberio.scoop.model.RequestInfo;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONRequestBuilder {
  public static String buildRequest(Context context, Object data) {
	  return buildRequest(context, data, null, null);
  }

  /**
   * Returns a JSON string shaped as {"request":{"auth","info","data"},"pair_key"}, or null if a
   * JSONException occurs while building it.
   */
  public static String buildRequest(Context context, Object data, Global.SERVICE_NAME serviceName, Calendar calDevice) {
	  String json = null;
	  JSONObject request = new JSONObject();
      JSONObject content = new JSONObject();
    
	  try {
		  //Add authentication object if user logged on
		  Auth auth = new Auth(context);
		  // "auth" is included only when the stored credential is valid, so anonymous requests
		  // carry no auth key.
		  if (auth.isCredentialValid()) {			  
			  content.put("auth", auth.toJSONObject());
		  }
		  
		  //Add header to every request
		  JSONObject info = RequestInfo.getRequestInfo(context);
		  // Add different origin_partner_id to registration service
		  if (serviceName == Global.SERVICE_NAME.Registration) {
			// add preload data
			  SharedPreferences pref = context.getSharedPreferences("com.torberio.scoop", Context.MODE_PRIVATE);				  
			  
			  // Partner fields are added only for the Registration service on a preloaded install.
			  // A missing partner id is sent as 0.
			  if (pref.getBoolean("pref.preload", false) == true) {
			  	 int partnerId = pref.getInt("pref.partner.id", 0);
			  	 info.put("origin_partner_id", partnerId);
			  	 info.put("origin_device_model",Build.MODEL);
			  }
		  }     
		  content.put("info", info);
			  
		  //Add data
		  if (data != null) {
			  // Base models are serialized through toJSONObject(). Any other object is stored as
			  // given.
			  if (data instanceof Base) {
				  content.put("data", ((Base) data).toJSONObject());
			  } else {
				  content.put("data", data);
			  }
		  }
		 
		  request.put("request", content);
		  
		  // add pair key to every url
		  if (serviceName != null && calDevice != null) {
			  String strHashPair = Util.getHashPairKey(calDevice, serviceName);
			  request.put("pair_key",strHashPair);
		  }
		  
		  
		  json = request.toString();
	  } catch (JSONException e) {
		  // request could not be built; null is returned
	  }
	  
	  return json;
  }
  
/**
 * Same envelope as buildRequest, but the array goes under "batch" instead of "data", and no
 * pair_key is added. Returns null on JSONException.
 */
public static String buildRequestForBatch(Context context, JSONArray data) {
	
	String json = null;
	JSONObject request = new JSONObject();
    JSONObject content = new JSONObject();
  
	try {
		//Add authentication object if user logged on
		  Auth auth = new Auth(context);
		  if (auth.isCredentialValid()) {			  
			  content.put("auth", auth.toJSONObject());
		  }

		  
		  content.put("info", RequestInfo.getRequestInfo(context));
	
		content.put("batch", data);
		request.put("request", content);
		
		json = request.toString();
	} catch (JSONException e) {
		// request could not be built; null is returned
	}
	
	return json;
	}
  
  
}
