/*
 * Converts a JSON array of promotion banners into CurrentPromoModel objects in input order,
 * skipping JSON null entries. Fields are copied as integers or text, and the expiry date is
 * reformatted for display.
 */
package com.torberio.scoop.parser;

import com.torberio.scoop.component.TimeUtility;
import com.torberio.scoop.model.CurrentPromoModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CurrentPromoParser {


	public static ArrayList<CurrentPromoModel> parsedArrayFromArray(JSONArray arrData){
		ArrayList<CurrentPromoModel> resultParser = new ArrayList<CurrentPromoModel>();
		try {
			if( arrData.length() > 0 ){
				for(int i = 0; i < arrData.length(); i++){
					if(arrData.get(i).toString() == null || arrData.get(i).toString().equals(null) || arrData.get(i).toString().equals("null")){
						continue;
					}
					
					JSONObject editionObject = (JSONObject) arrData.get(i);
					
					CurrentPromoModel resultData = parsedJsonObject(editionObject);
					if(resultData != null){
						resultParser.add(resultData);
					}
				}
			}
		} catch (JSONException e) {
			// A JSONException while reading the array stops the loop and returns the promos
			// gathered so far.
			e.printStackTrace();
		}
		
		return resultParser;
	}
	
	/**
	 * Never returns null. If a key is missing, the fields after it keep their defaults, and the
	 * partly filled model is still added to the list.
	 */
	private static CurrentPromoModel parsedJsonObject(JSONObject data){
		CurrentPromoModel model = new CurrentPromoModel();
		
		try {
			model.BANNER_ID = (Integer) data.get(CurrentPromoModel.SCOOP_SERVICE_ID);
			model.BANNER_TYPE_ID = (Integer) data.get(CurrentPromoModel.SCOOP_SERVICE_BANNER_TYPE);
			model.MEDIA_BASE_URL = data.get(CurrentPromoModel.SCOOP_SERVICE_MEDIA_BASE_URL).toString();
			model.ICON_IMAGE_NORMAL = data.get(CurrentPromoModel.SCOOP_SERVICE_ICON_IMAGE_NORMAL).toString();
			model.TITLE_NAME = data.get(CurrentPromoModel.SCOOP_SERVICE_TITLE_NAME).toString();
			model.DESCRIPTION = data.get(CurrentPromoModel.SCOOP_SERVICE_DESCRIPTION).toString();
			// valid_to is reformatted to day, short month and year before it is stored, so
			// VALID_TO holds display text rather than the server's value.
			String formatedDate = TimeUtility.changeFormatDate(data.get(CurrentPromoModel.SCOOP_SERVICE_VALID_TO).toString(), "dd MMM yyyy");
			model.VALID_TO = formatedDate;
			model.TERM_AND_CONDITION = data.get(CurrentPromoModel.SCOOP_SERVICE_TERM_AND_CONDITION).toString();
			model.PAYLOAD = data.get(CurrentPromoModel.SCOOP_SERVICE_PAYLOAD).toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return model;
	}
}
