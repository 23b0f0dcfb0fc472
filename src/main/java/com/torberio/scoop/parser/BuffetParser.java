/*
 * Turns a JSON array of buffet subscriptions into BuffetModel objects in input order, skipping
 * JSON null entries and keeping only the first entry for each offer id.
 */
package com.torberio.scoop.parser;

import com.torberio.scoop.model.BuffetModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuffetParser {
	public static ArrayList<BuffetModel> parsedArrayFromArray(JSONArray buffetArray){
		ArrayList<BuffetModel> resultParser = new ArrayList<BuffetModel>();
		List<Integer> offerIdTmp = new ArrayList<Integer>();
		try {
			for(int i = 0; i < buffetArray.length(); i++){
				if( buffetArray.get(i).toString() == null || buffetArray.get(i).toString().equals(null) || buffetArray.get(i).toString().equals("null") ){
					continue;
				}
				
				JSONObject jObj = (JSONObject) buffetArray.get(i);
				BuffetModel resultData = parsedJsonObjectCategory(jObj);
				// Duplicates are dropped by offer id: ids 5, 7, 5 yield two models, the first 5
				// and then 7.
				if(resultData != null && !offerIdTmp.contains(resultData.OFFER_ID)){
					resultParser.add(resultData);
					offerIdTmp.add(resultData.OFFER_ID);
				}
			}
			offerIdTmp.clear();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultParser;
	}
	
	/**
	 * Reads the id and name from offerbuffet.offer and the expiry from valid_to. It never returns
	 * null, and after a failed lookup the later fields keep their defaults.
	 */
	private static BuffetModel parsedJsonObjectCategory(JSONObject data){
		BuffetModel buffetModel = new BuffetModel();
		
		try {
			buffetModel.OFFER_ID = data.getJSONObject("offerbuffet").getJSONObject("offer").getInt("id");
			buffetModel.OFFER_NAME = data.getJSONObject("offerbuffet").getJSONObject("offer").getString("name");
			buffetModel.EXPIRED_DATE = data.getString("valid_to");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return buffetModel;
	}
}
