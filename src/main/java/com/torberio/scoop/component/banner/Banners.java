/*
 * Fetches banners from the remote banner endpoint through TaskConnection and passes the results to
 * a BannerListener. loadBanner replaces the adapter and starts an authorized GET, and the tag it
 * sets decides how onTaskRequestSuccess treats the response. The all-banners tag keeps the banners
 * whose country list matches the device and loads them into the adapter; the premium tag turns the
 * response into one image URL. Both success branches call the listener, so setBannerListener must
 * come before the response arrives. The failure callbacks do nothing.
 */
package com.torberio.scoop.component.banner;

import android.app.Activity;

import com.torberio.scoop.R;
import com.torberio.scoop.application.AppDelegate;
import com.torberio.scoop.config.Global;
import com.torberio.scoop.element.DeviceInfo;
import com.torberio.scoop.model.Auth;
import com.torberio.scoop.store.adapter.BannerAdapter;
import com.torberio.scoop.store.listener.BannerListener;
import com.torberio.scoop.task.TaskConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Banners implements TaskConnection.TaskConnectionListener{
	/**
	 * BANNER_BUFFET is sent as the banner_type filter for premium requests.
	 */
	public static final int BANNER_PLAIN = 3;
	public static final int BANNER_BRAND_ID = 4;
	public static final int BANNER_BUFFET = 5;
	public static final int BANNER_TYPE_LANDING_PAGE = 1;
	public static final int BANNER_TYPE_OPEN_URL = 2;

	/**
	 * These tags are boxed when passed to setTag and compared by value in onTaskRequestSuccess;
	 * any other tag is ignored there.
	 */
	public static final int REQUEST_ALL_BANNER_TAG = 1;
	public static final int REQUEST_BANNER_PREMIUM_TAG = 2;
	
	private Activity act;
	private BannerAdapter bannerAdapter;
	private BannerListener listener;
	
	public Banners(Activity act){
		this.act = act;
	}
	
	public void setBannerListener(BannerListener listener){
		this.listener =  listener;
	}
	
	public void loadBanner(int tag){
		Auth auth = new Auth(act);
		
		// Each call builds a new adapter, so an adapter obtained earlier from getAdapter never
		// receives later loads.
		bannerAdapter = new BannerAdapter(new JSONArray(), act);
		if(bannerAdapter != null) {
			bannerAdapter.clear();
			bannerAdapter.notifyDataSetChanged();
		}
		
		TaskConnection task = new TaskConnection(act);
		// For the premium tag the result is COR_BANNER?is_active=true&client_id=<resource
		// id>&banner_type=5.
		String url = Global.COR_BANNER + "?is_active=true" + "&client_id="+AppDelegate.getContext().getResources().getInteger(R.integer.BANNER_APPLICATION_ID);
		if(tag == REQUEST_BANNER_PREMIUM_TAG)
			url += "&banner_type="+BANNER_BUFFET;
		
		task.setTag(tag);
		task.setUrl(url);
		task.setNeedAuthorization(true);
		task.setAuthorizationValue(auth.getAuthorization());
		task.setRequestMethod("GET");
		task.setRequest("");
		task.setTaskConnectionListener(this);
		task.executeRequest();
	}
	
	
	@Override
	public void onPreExecute() {
		
	}


	@Override
	public void onTaskConnectionFailedWithErrorCode(Object tag, int errorCode) {
		
	}

	@Override
	public void onTaskRequestSuccess(Object tag, JSONObject res) {
		if(tag.equals(REQUEST_ALL_BANNER_TAG)) {
			bannerAdapter.setListener(listener);
			JSONArray jsArray = getAvailableBanner(res);
			bannerAdapter.addData(jsArray);
			bannerAdapter.notifyDataSetChanged();
			// The listener receives the adapter only after the filtered banners have been added to
			// it.
			listener.bannerOnLoad(bannerAdapter);
		} else if(tag.equals(REQUEST_BANNER_PREMIUM_TAG)) {
			// When "banners" is empty or missing, urlImage stays "" and the listener is still
			// called with the empty string. A last banner with base "b/" and image "x.jpg" gives
			// "b/x.jpg".
			String mediaBaseUrl = "", imageHighres = "", urlImage = "";
			JSONArray jsTemporaryData = new JSONArray();
			try {
				jsTemporaryData = res.getJSONArray("banners");
				// the last banner in the list wins
				for(int i = 0; i < jsTemporaryData.length(); i++) {
					JSONObject jsObj = jsTemporaryData.getJSONObject(i);
					mediaBaseUrl = jsObj.getString("media_base_url");
					imageHighres = jsObj.getString("image_highres");
				}
				urlImage = mediaBaseUrl + imageHighres;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			listener.bannerDynamicPremium(urlImage);
		}
	}
	
	@Override
	public void onTaskRequestFailed(Object tag, JSONObject res) {
		
	}
	
	public BannerAdapter getAdapter() {
		return bannerAdapter;
	}
	
	private JSONArray getAvailableBanner(JSONObject res){
        JSONArray jsArrayData = new JSONArray();
        JSONArray jsCountry;
        JSONArray jsTemporaryData;

        try {
            jsTemporaryData = res.getJSONArray("banners");
            for(int i = 0; i < jsTemporaryData.length(); i++){
                jsCountry = jsTemporaryData.getJSONObject(i).getJSONArray("countries");
                if(isValidBanner(jsCountry)){
                    jsArrayData.put(jsTemporaryData.get(i));
                }
            }
            
            // a lone banner is repeated so the list holds three entries
            if(jsArrayData.length() == 1){
                // Both put calls add the same JSONObject reference, so all three entries share one
                // object.
                jsArrayData.put(jsArrayData.getJSONObject(0));
                jsArrayData.put(jsArrayData.getJSONObject(0));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsArrayData;
    }
	
	// a banner with no countries is valid everywhere
	private boolean isValidBanner(JSONArray jsCountry){
        String userCountry = DeviceInfo.getCountryCode(act);
        String countryCode = "";
        boolean isValid = false;

        try {
            if(jsCountry.length() == 0) isValid = true;
            // Each non-matching code resets isValid and the first match breaks, so the result is
            // true exactly when some entry matches. With ["ID","SG"] and device "sg", i=0 gives
            // false and i=1 gives true.
            for(int i = 0; i < jsCountry.length(); i++){
                countryCode = jsCountry.getString(i);
                if(countryCode.equalsIgnoreCase(userCountry)) isValid = true; else isValid = false;
                if (isValid) break;
            }
        } catch (JSONException e) {
        	// A country entry that cannot be read as a string rejects the whole banner.
        	isValid = false;
            e.printStackTrace();
        }
        return isValid;
    }

}
