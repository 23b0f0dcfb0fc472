/*
 * Keeps the app's content filter settings in the private preferences file "com.torberio.scoop" and
 * turns them into a URL query string. The constructor reads media type, store type, item library,
 * server, screen-time-off, buffet flag and the stored category for the current media type into
 * fields once. getFilterUrl combines those fields with the country and language that
 * CountryManager and LanguageManager report at call time. The save methods write only to
 * preferences and leave this object's fields alone, so a new Filter must be built to pick up saved
 * values.
 */
package com.torberio.scoop.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.torberio.requestmanagement.Base;
import com.torberio.scoop.R;
import com.torberio.scoop.component.Util;
import com.torberio.scoop.config.Global;
import com.torberio.scoop.manager.CountryManager;
import com.torberio.scoop.manager.LanguageManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Filter extends Base{
	
	/**
	 * -1 means unset: getFilterUrl leaves out item_type_id when mMediaType is -1. The constructor
	 * replaces both values with stored preferences or resource defaults.
	 */
	private int mMediaType = -1;
	private int mStoreType = -1;
	private int mFilterItemLibraryType;
	private int mFilterServerType;
	private int mFilterScreenTimeOffType;
	
	/**
	 * Stays 0 unless the constructor parses a stored category. While it is 0, getFilterUrl ignores
	 * the category array.
	 */
	private int categoryID = 0;
	private int languageID = 0;
	
	/**
	 * Holds at most one element, the category id the constructor parsed.
	 */
	private JSONArray category = new JSONArray();
	private JSONArray language = new JSONArray();
	private JSONArray country = new JSONArray();
	
	/**
	 * Snapshot of the buffet preference taken at construction; later saveISFilterBuffetStore calls
	 * do not change it.
	 */
	boolean isFilterBuffet;
	
	public Filter(Context context) {
		super(context);
		
		SharedPreferences preference = getContext().getSharedPreferences("com.torberio.scoop", Context.MODE_PRIVATE);
		
		this.mMediaType = preference.getInt("Prefs.Filter.Media", context.getResources().getInteger(R.integer.SCOOP_FEATURE_PERSISTENT_MEDIA_TYPE));
		this.mStoreType = preference.getInt("Prefs.Filter.Store", context.getResources().getInteger(R.integer.SCOOP_FEATURE_PERSISTENT_STORE_TYPE));
		this.mFilterItemLibraryType = preference.getInt("Prefs.Filter.Item.Library", 1);
		// The server default depends on the build flag: 2 when Global.IN_DEVELOPMENT is set,
		// otherwise 0.
		this.mFilterServerType = preference.getInt("Prefs.Filter.Server", (Global.IN_DEVELOPMENT) ? 2 : 0);
		this.mFilterScreenTimeOffType = preference.getInt("Prefs.Filter.ScreenTimeOff", 3);
		
		// Runs after super(context) because isFilterBuffetStore needs getContext().
		this.isFilterBuffet = this.isFilterBuffetStore();
		
		// The category key is per media type: with mMediaType 1 the key is
		// "Prefs.Filter.Category.1", holding a JSON string such as {"category_id":7}.
		String catData = preference.getString("Prefs.Filter.Category." + mMediaType, null);
		
		Util.log("category data="+catData);
		
		// If no category is stored, categoryID stays 0 and category stays empty. If the JSON is
		// malformed or lacks category_id, the failure is logged and both keep their values.
		if(catData != null){
			try {
				JSONObject obj = new JSONObject(catData);
				this.categoryID = obj.getInt("category_id");
				
				category.put(categoryID);
				
			} catch (Exception e) {
				Util.log("error Filter.java3: "+e.getMessage());
			}
		}
	}

	/**
	 * Builds a new empty JSONObject on every call; no field is written into it.
	 */
	public JSONObject toJSONObject() {
		JSONObject json = null;

		json = new JSONObject();

		return json;
	}
	
	/**
	 * Returns "key=value" pairs joined by "&" with no leading "?". Example: media 1, country 5, no
	 * language, resource category 0, stored category 7, buffet on gives
	 * "item_type_id=1&country_id=5&category_id=7&is_buffet=1".
	 */
	public String getFilterUrl(){
		String url = "";
		
		if(mMediaType != -1){
			url += "item_type_id="+mMediaType+"&";
		}
		// Country and language are read from the managers on each call, not from fields; 0 means
		// none is selected.
		if(CountryManager.getCountryIdSelected(getContext()) != 0){
			url += "country_id="+CountryManager.getCountryIdSelected(getContext())+"&";
		}
		if(LanguageManager.getLanguageIdSelected(getContext()) != 0){
			url += "language_id="+LanguageManager.getLanguageIdSelected(getContext())+"&";
		}
		// A resource category id above 0 takes priority over the stored category.
		int catID = getContext().getResources().getInteger(R.integer.SCOOP_FEATURE_PERSISTENT_CATEGORY_ID);
		if(catID > 0){
			url += "category_id="+catID+"&";
		}
		else{
		    if(category.length() > 0 && categoryID != 0){
		    	try {
					url += "category_id="+category.getInt(0)+"&";
				} catch (JSONException e) {
					e.printStackTrace();
				}
		    }
		}
		
		// is_buffet is sent only for media type 1, using the flag captured at construction.
		if(mMediaType == 1 && isFilterBuffet){
		    url += "is_buffet=1&";
		}
		
		// Returns the empty string early, because url.substring(0, -1) would throw on an empty
		// url.
		if(url.length() == 0){
			return url;
		}
		
		// strip the trailing "&"
		url = url.substring(0, url.length() -1);
		return url;
	}
	public int getFilterStoreType(){
		return this.mStoreType;
	}
	
	public int getFilterItemLibraryType(){
		return this.mFilterItemLibraryType;
	}
	public int getFilterServerType(){
		return this.mFilterServerType;
	}
	public int getFilterScreenTimeOffType(){
		return this.mFilterScreenTimeOffType;
	}
	
	public int getFilterMediaType(){
		return mMediaType;
	}
	
	/**
	 * Returns the language LanguageManager currently reports, or 0 when none is selected.
	 */
	public int getLanguageID(){
		int id = 0;
		if(LanguageManager.getLanguageIdSelected(getContext()) != 0){
			id = LanguageManager.getLanguageIdSelected(getContext());
		}
		Log.i("", "languageId : "+id);
		return id;
    }
    /**
     * Unlike categoryID, this reads the preference again on each call, so it sees categories saved
     * after construction. The key still uses the mMediaType captured at construction. Returns 0
     * when the data is missing or cannot be parsed.
     */
    public int getCategoryID(){
    	SharedPreferences preference = getContext().getSharedPreferences("com.torberio.scoop", Context.MODE_PRIVATE);
    	String catData = preference.getString("Prefs.Filter.Category." + mMediaType, null);
		
		Util.log("category data="+catData);
		
		int id = 0;
		
    	if(catData != null){
			try {
				JSONObject obj = new JSONObject(catData);
				id = obj.getInt("category_id");
			} catch (Exception e) {
				Util.log("error Filter.java3: "+e.getMessage());
			}
		}
		return id;
    }
    /**
     * Returns the country CountryManager currently reports, or 0 when none is selected.
     */
    public int getCountryId() {
		int countryId = 0;
		if (CountryManager.getCountryIdSelected(getContext()) != 0) {
			countryId = CountryManager.getCountryIdSelected(getContext());
		}
		Log.i("", "countryId : " + countryId);
		return countryId;
	}
	
	/**
	 * commit() writes synchronously. mMediaType in this object keeps its old value.
	 */
	public void saveFilterMediaTag(int value){
		SharedPreferences preferences = getContext().getSharedPreferences("com.torberio.scoop", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		
		Util.log("value");
		
		editor.putInt("Prefs.Filter.Media", value);
		editor.commit();
	}
	public void saveFilterStoreTag(int value){
		SharedPreferences preferences = getContext().getSharedPreferences("com.torberio.scoop", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		Util.log("value");
		
		editor.putInt("Prefs.Filter.Store", value);
		editor.commit();
	}
	
	public void saveFilterItemLibrary(int filterValue){
		SharedPreferences preference = getContext().getSharedPreferences("com.torberio.scoop", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		
		editor.putInt("Prefs.Filter.Item.Library", filterValue);
		editor.commit();
	}
	public void saveFilterServer(int filterValue){
		SharedPreferences preference = getContext().getSharedPreferences("com.torberio.scoop", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		
		editor.putInt("Prefs.Filter.Server", filterValue);
		editor.commit();
	}
	public void saveFilterScreenTimeOff(int filterValue){
		SharedPreferences preference = getContext().getSharedPreferences("com.torberio.scoop", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		
		editor.putInt("Prefs.Filter.ScreenTimeOff", filterValue);
		editor.commit();
	}
	
	/**
	 * Sets the flag that isFilterBuffetStore reads; the isFilterBuffet field of existing instances
	 * does not change.
	 */
	public void saveISFilterBuffetStore(boolean value){
		SharedPreferences _preference = getContext().getSharedPreferences("com.torberio.scoop", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = _preference.edit();
		editor.putBoolean("Prefs.Filter.Store.buffet", value);
		editor.commit();
	}
	
	public boolean isFilterBuffetStore(){
		boolean flag = false;
		SharedPreferences _preference = getContext().getSharedPreferences("com.torberio.scoop", Context.MODE_PRIVATE);
		flag = _preference.getBoolean("Prefs.Filter.Store.buffet", false);
		return flag;
	}
	
	/**
	 * The product id is kept under its own key; getProductIDPurchaseTemp returns 0 when none has
	 * been saved.
	 */
	public void saveProductIDPurchaseTemp(int productID){
		SharedPreferences _preference = getContext().getSharedPreferences("com.torberio.scoop", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = _preference.edit();
		editor.putInt("Prefs.purchase.productid", productID);
		editor.commit();
	}
	public int getProductIDPurchaseTemp(){
		int id = 0;
		SharedPreferences preference = getContext().getSharedPreferences("com.torberio.scoop", Context.MODE_PRIVATE);
		id = preference.getInt("Prefs.purchase.productid", 0);
		return id;
	}
}
