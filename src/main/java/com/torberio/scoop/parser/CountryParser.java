/*
 * Builds a country list from a JSON array. When the array is non-empty, a synthetic All entry with
 * id 0 comes first, followed by one CountryModel for each non-null object that parses. An empty
 * array yields an empty list with no All entry.
 */
package com.torberio.scoop.parser;

import com.torberio.scoop.R;
import com.torberio.scoop.application.AppDelegate;
import com.torberio.scoop.config.Global;
import com.torberio.scoop.model.CountryModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountryParser {

	public static ArrayList<CountryModel> parsedArrayFromArray(JSONArray arrData){
		ArrayList<CountryModel> resultParser = new ArrayList<CountryModel>();
		try {
			if( arrData.length() > 0 ){
				
				resultParser.add(addDefaultCountryId());
				
				for(int i = 0; i < arrData.length(); i++){
					// The string test skips JSON null entries, whose text form is "null".
					if(arrData.get(i).toString() == null || arrData.get(i).toString().equals(null) || arrData.get(i).toString().equals("null")){
						continue;
					}
					
					JSONObject editionObject = (JSONObject) arrData.get(i);
					
					CountryModel resultData = parsedJsonObject(editionObject);
					if(resultData != null){
						resultParser.add(resultData);
					}
				}
			}
		} catch (JSONException e) {
			// A JSONException while reading the array stops the loop and returns the countries
			// gathered so far, the All entry included.
			e.printStackTrace();
		}
		
		return resultParser;
	}
	
	/*
	 * Add new Countries All in List Menu of the Top Menu Drop Down
	 */
	private static CountryModel addDefaultCountryId(){
		CountryModel countryModel = new CountryModel();
		countryModel.COUNTRY_ID = 0;
		countryModel.COUNTRY_NAME = AppDelegate.getContext().getString(R.string.all);
		countryModel.MEDIA_BASE_URL = Global.MEDIA_BASE_URL;
		countryModel.ICON_IMAGE_NORMAL = "images/1/country_icons/ALL.png";
		return countryModel;
	}
	
	/**
	 * A missing id or name discards the entry and returns null. If a later lookup fails, the
	 * fields after it keep their defaults.
	 */
	private static CountryModel parsedJsonObject(JSONObject data){
		CountryModel model = new CountryModel();
		
		try {
			// The id is cast rather than converted, so it must arrive as a JSON integer.
			model.COUNTRY_ID = (Integer) data.get(CountryModel.SCOOP_SERVICE_ID);
			model.COUNTRY_NAME = data.get(CountryModel.SCOOP_SERVICE_NAME).toString();
			model.MEDIA_BASE_URL = data.get(CountryModel.SCOOP_SERVICE_MEDIA_BASE_URL).toString();
			model.ICON_IMAGE_NORMAL = data.get(CountryModel.SCOOP_SERVICE_ICON_IMAGE_NORMAL).toString();
		} catch (JSONException e) {
			e.printStackTrace();
			if (model.COUNTRY_NAME == null)
				return null;
		}
		
		return model;
	}
}
