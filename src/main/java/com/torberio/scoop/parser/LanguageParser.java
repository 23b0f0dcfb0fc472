/*
 * Builds a list of language models from a JSON array, putting a synthetic entry with id 0 first
 * whenever the array has any element. Elements pass one by one to parsedJsonObject, which may drop
 * an entry by returning null.
 */
package com.torberio.scoop.parser;

import com.torberio.scoop.R;
import com.torberio.scoop.application.AppDelegate;
import com.torberio.scoop.config.Global;
import com.torberio.scoop.model.LanguageModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LanguageParser {
	
	public static ArrayList<LanguageModel> parsedArrayFromArray(JSONArray jsonArray) {

		JSONObject jsonObject;
		
		ArrayList<LanguageModel> resultParser = new ArrayList<LanguageModel>(); 
		
		try {
			// An empty input gives an empty list with no default entry.
			if (jsonArray.length() > 0){
				resultParser.add(addDefaultLanguageId());
				for(int i=0;i<jsonArray.length();i++) {
					if(jsonArray.get(i).toString() == null || jsonArray.get(i).toString().equals(null) || jsonArray.get(i).toString().equals("null")  )
						continue;
					
					jsonObject = (JSONObject) jsonArray.get(i);
					
					LanguageModel resultData = parsedJsonObject(jsonObject);
					
					if(resultData != null)
						resultParser.add(resultData);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultParser;
	}
	
	private static LanguageModel addDefaultLanguageId(){
		// A new default entry is built on each call, so every returned list holds its own
		// instance.
		LanguageModel language = new LanguageModel();
		
		language.LANGUAGE_ID = 0;
		language.LANGUAGE_NAME = AppDelegate.getContext().getString(R.string.all);
		language.MEDIA_BASE_URL = Global.MEDIA_BASE_URL;
		language.ICON_IMAGE_NORMAL = "images/1/country_icons/ALL.png";
		
		return language;
	}

	/**
	 * Fields are read in order. A missing id or name discards the entry and returns null; a
	 * missing media base URL or icon leaves those fields unset.
	 */
	private static LanguageModel parsedJsonObject(JSONObject jsonObject) {
		LanguageModel Language = new LanguageModel();
		
		try {
			// The cast needs the id to be held as an Integer; a string or long value throws
			// ClassCastException, which is caught neither here nor by the caller.
			Language.LANGUAGE_ID = (Integer) jsonObject.get(LanguageModel.SCOOP_SERVICE_ID);
			Language.LANGUAGE_NAME = jsonObject.get(LanguageModel.SCOOP_SERVICE_NAME).toString();
			Language.MEDIA_BASE_URL = jsonObject.get(LanguageModel.SCOOP_SERVICE_MEDIA_BASE_URL).toString();
			Language.ICON_IMAGE_NORMAL = jsonObject.get(LanguageModel.SCOOP_SERVICE_ICON_IMAGE_NORMAL).toString();
		} catch (JSONException e) {
			e.printStackTrace();
			// LANGUAGE_NAME stays unset only if the failure came at the id or name read, since the
			// name is the second field assigned.
			if (Language.LANGUAGE_NAME == null)
				return null;
		}
		
		return Language;
	}
}
