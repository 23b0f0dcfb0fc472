/*
 * Decides whether a buffet subscription (an owned offer) grants access, and keeps the local state
 * behind that decision in step with the server. Two asynchronous requests, one for server time and
 * one for owned buffets, come back through the TaskConnection callbacks. The tag set on each
 * request picks the handling branch in those callbacks. Results land in the owned_buffet table and
 * in the "com.torberio.scoop" shared preferences: encrypted server and local timestamps, the
 * premium flag and a valid-to date. grantPermission and the static store helpers later read that
 * state back, so they only reflect what the last successful sync stored.
 */
package com.torberio.scoop.manager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.torberio.encryptionaes256.EncryptAES256;
import com.torberio.scoop.component.DatabasePersistentData;
import com.torberio.scoop.component.TimeUtility;
import com.torberio.scoop.config.Global;
import com.torberio.scoop.config.Logging;
import com.torberio.scoop.model.BuffetModel;
import com.torberio.scoop.model.EditionProductModel;
import com.torberio.scoop.model.StoreDetailModel;
import com.torberio.scoop.parser.BuffetParser;
import com.torberio.scoop.task.TaskConnection;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the outcome of its own requests as the TaskConnection listener and forwards
 * owned-buffet results to an optional UserOwnedBuffetListener.
 */
public class BuffetManager implements TaskConnection.TaskConnectionListener {
	private Context context;
	/**
	 * Tag values compared in the callbacks to tell a server-time response from an owned-buffet
	 * response.
	 */
	public static final int SERVER_TIME_TAG = 1;
	public static final int OWNED_BUFFET_TAG = 2;
	/**
	 * Replaced on every request call, so it only refers to the most recent request.
	 */
	private TaskConnection taskConnection;
	
	private UserOwnedBuffetListener userOwnedBuffetListener;

	/**
	 * Callback set by setUserOwnedBuffetListener; only the owned-buffet request reports through
	 * it, and server-time results are never forwarded.
	 */
	public interface UserOwnedBuffetListener {
		public void PreExecute();
		public void onUserOwnedBuffetSuccess(Object tag, int responseCode, ArrayList<BuffetModel> arrBuffet);
		public void onUserOwnedBuffetFailed(Object tag, int responseCode, JSONObject response);
	}
	
	/**
	 * Outcomes of grantPermission; validatePermission returns the first failing check in the order
	 * server sync, local time consistency, subscription expiry.
	 */
	public enum BUFFET_GRANT_PERMISSION_HANDLE {
		buffetPermissionGranted,
		buffetPermissionFailSubscriptionExpired,
		buffetPermissionFailServerSyncExpired,
		buffetPermissionFailIncosistentLocalTime,
		buffetPermissionFailNoSubscription
	}
	
	public BuffetManager(Context context) {
		this.context = context;
	}

	// -----------------------------------------
	// grant buffet package permission; item purchase type 1 is always granted
	// -----------------------------------------
	public BUFFET_GRANT_PERMISSION_HANDLE grantPermission(int itemPurchaseType, int offerId) {
		// Starts as no-subscription so a non-200 database result, or any exception, falls through
		// to that status.
		BUFFET_GRANT_PERMISSION_HANDLE permissionStatus = BUFFET_GRANT_PERMISSION_HANDLE.buffetPermissionFailNoSubscription;
		try {
			if (itemPurchaseType != 1) {
				final ArrayList<String> tableNamesOwnedBuffet = new ArrayList<String>();
				// Table and column lists use the same shape as the static store helpers: each
				// column is prefixed "owned_buffet." and the row _id is appended.
				tableNamesOwnedBuffet.add(DatabasePersistentData.getTableName(DatabasePersistentData.PersistentTable.owned_buffet));

				final ArrayList<String> fieldNamesOwnedBuffet = DatabasePersistentData.getFieldNames(DatabasePersistentData.PersistentTable.owned_buffet);
				for (int i = 0; i < fieldNamesOwnedBuffet.size(); i++) {
					fieldNamesOwnedBuffet.set(i, "owned_buffet." + fieldNamesOwnedBuffet.get(i));
				}
				
				fieldNamesOwnedBuffet.add("owned_buffet._id");
				
				// The integer offerId is concatenated straight into the WHERE clause, so only rows
				// for that offer are loaded.
				final String where = " WHERE owned_buffet.offer_id = " + offerId;
				
				JSONObject loadDataOwnedBuffet = DatabasePersistentData.loadInnerJoinDataWithCustomJoin(this.context, tableNamesOwnedBuffet, fieldNamesOwnedBuffet, "", where, "");
				Logging.setLog(Logging.LOGTYPE.debug, "owned_buffet data from db", "owned_buffet data from db : " + loadDataOwnedBuffet.getJSONObject("response").toString(), null);

				// Only a 200 code from the load counts as found data; any other code leaves the
				// no-subscription status.
				if (loadDataOwnedBuffet.getJSONObject("response").getInt("code") == 200) {
					permissionStatus = validatePermission(loadDataOwnedBuffet, offerId);
					return permissionStatus;
				}
				tableNamesOwnedBuffet.clear();
				fieldNamesOwnedBuffet.clear();
			} else {
				permissionStatus = BUFFET_GRANT_PERMISSION_HANDLE.buffetPermissionGranted;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return permissionStatus;
	}
	
	/**
	 * Runs three checks in order and returns at the first that fails; any exception, including one
	 * thrown while decrypting the stored server time, yields no-subscription.
	 */
	private BUFFET_GRANT_PERMISSION_HANDLE validatePermission(JSONObject loadDataOwnedBuffet, int offer_id) {
		BUFFET_GRANT_PERMISSION_HANDLE permissionStatus = BUFFET_GRANT_PERMISSION_HANDLE.buffetPermissionFailNoSubscription;
		String expiredDate = null;
		try {
			// Both stored timestamps come from the encrypted preferences written by the request
			// callbacks. Without a prior sync the stored values may be missing.
			String serverTime = this.getServerTime();
			String localTime = this.getLocalTime();
			String deviceTime = TimeUtility.nowWithUtc("yyyy-MM-dd'T'HH:mm:ssZ");

			// If several rows share the offer id the last one's expired_date wins; if none match,
			// expiredDate stays null when passed to compareDate.
			JSONArray arrJson = loadDataOwnedBuffet.getJSONObject("response").getJSONArray("data");
			for (int i = 0; i < arrJson.length(); i++) {
				final JSONObject tmp = (JSONObject)arrJson.getJSONObject(i);
				final int offerTmp = tmp.getInt("offer_id");
				if (offerTmp == offer_id) expiredDate = tmp.getString("expired_date");
			}
			
			// compare serverTime to localTime with tolerance a week
			if (TimeUtility.compareDateWithTolerance(serverTime, localTime, 7 * 24 * 60 * 60 * 1000L)) {
				Logging.setLog(Logging.LOGTYPE.info, "", "compare serverTime with localTime -> serverTime expired", null);
				permissionStatus = BUFFET_GRANT_PERMISSION_HANDLE.buffetPermissionFailServerSyncExpired;
				return permissionStatus;
			}

			// compare deviceTime to localTime with tolerance 15 minutes
			if (TimeUtility.compareDateWithTolerance(deviceTime, localTime, 15 * 60 * 1000L)) {
				Logging.setLog(Logging.LOGTYPE.info, "", "compare deviceTime with localTime -> deviceTime Incosistent", null);
				permissionStatus = BUFFET_GRANT_PERMISSION_HANDLE.buffetPermissionFailIncosistentLocalTime;
				return permissionStatus;
			}
			 
			// compare localTime with expiredDate
			if (TimeUtility.compareDate(localTime, expiredDate)) {
				Logging.setLog(Logging.LOGTYPE.info, "", "compare localTime with expiredDate -> subscription expired", null);
				permissionStatus = BUFFET_GRANT_PERMISSION_HANDLE.buffetPermissionFailSubscriptionExpired;
				return permissionStatus;
			}
			
			permissionStatus = BUFFET_GRANT_PERMISSION_HANDLE.buffetPermissionGranted;
		} catch (Exception e) {
			e.printStackTrace();
			permissionStatus = BUFFET_GRANT_PERMISSION_HANDLE.buffetPermissionFailNoSubscription;
		}
		return permissionStatus;
	}
	
	// -----------------------------------------
	// save to shared prefs buffet subscription state
	// -----------------------------------------
	public boolean isPremiumUser() {
		SharedPreferences prefs = context.getSharedPreferences("com.torberio.scoop", Context.MODE_PRIVATE);
        boolean result = prefs.getBoolean("Prefs.Premium.User", false);
        return result;
	}
	
	/**
	 * commit writes synchronously, so the flag is stored before the caller continues.
	 */
	private void setPremiumUser(boolean premiumUserValue) {
	    SharedPreferences prefs = context.getSharedPreferences("com.torberio.scoop", Context.MODE_PRIVATE);
	    SharedPreferences.Editor edit = prefs.edit();
	    // persist pref
	    edit.putBoolean("Prefs.Premium.User", premiumUserValue); 
	    edit.commit();
	}
	
	// -----------------------------------------
	// save to shared prefs buffet subscription valid time
	// -----------------------------------------
	public String buffetValidTo() {
		SharedPreferences prefs = context.getSharedPreferences("com.torberio.scoop", Context.MODE_PRIVATE);
        String result = prefs.getString("Prefs.Premium.User.Valid.To", "");
        return result;
	}
	
	private void setBuffetValidTo(String validToValue) {
	    SharedPreferences prefs = context.getSharedPreferences("com.torberio.scoop", Context.MODE_PRIVATE);
	    SharedPreferences.Editor edit = prefs.edit();
	    // persist pref
	    edit.putString("Prefs.Premium.User.Valid.To", validToValue); 
	    edit.commit();
	}
	
	// -----------------------------------------
	// request to server time service, for anti serverSync expired
	// -----------------------------------------
	public void requestServerTime(String authValue) {
		taskConnection = new TaskConnection(context);
		taskConnection.setNeedAuthorization(true);
		taskConnection.setAuthorizationValue(authValue);
		taskConnection.setUrl(Global.DOMAIN_COR);
		taskConnection.setRequestMethod("GET");
		taskConnection.setRequest("");
		taskConnection.setTag(SERVER_TIME_TAG);
		taskConnection.setTaskConnectionListener(this);
		taskConnection.executeRequest();
	}
	
	// -----------------------------------------
	// request to server buffet subscribtion service
	// -----------------------------------------
	public void requestOwnedBuffet(int userId, String authValue) {
		taskConnection = new TaskConnection(context);
		taskConnection.setNeedAuthorization(true);
		taskConnection.setAuthorizationValue(authValue);
		String url = Global.COR_OWNED_BUFFET;
		// Fills the {user_id} placeholder of the configured endpoint with the given id.
		url = url.replace("{user_id}", String.valueOf(userId));
		taskConnection.setUrl(url);
		taskConnection.setRequestMethod("GET");
		taskConnection.setRequest("");
		taskConnection.setTag(OWNED_BUFFET_TAG);
		taskConnection.setTaskConnectionListener(this);
		taskConnection.executeRequest();
	}

	@Override
	public void onPreExecute() {
	}

	/**
	 * Requires a "response_code" field; without it the JSONException is caught and neither branch
	 * nor the listener runs.
	 */
	@Override
	public void onTaskRequestSuccess(Object tag, JSONObject response) {
		Logging.setLog(Logging.LOGTYPE.info, "Buffet Manager", "Buffet Manager onTaskRequestSuccess tag : " + tag + " | response : " + response.toString(), null);

		try {
		int responseCode = response.getInt("response_code");		
		if (tag != null) {
			// equals against the int constant autoboxes it, so only an Integer tag of the same
			// value matches.
			if (tag.equals(SERVER_TIME_TAG)) {
				String serverTime = response.getString("server_timestamp");
				String deviceTime = TimeUtility.nowWithUtc("yyyy-MM-dd'T'HH:mm:ssZ");
				Logging.setLog(Logging.LOGTYPE.info, "Buffet Manager", "Buffet Manager serverTime : " + serverTime + " | deviceTime : " + deviceTime, null);
				
				// save serverTime, localTime
				saveServerTime(serverTime);
				// The server timestamp is stored in both the server-time and local-time slots, so
				// right after a successful sync the two compare as equal in validatePermission.
				saveLocalTime(serverTime);
			} else if (tag.equals(OWNED_BUFFET_TAG)) {
				// Count comes from metadata.resultset; a response missing that path throws and
				// skips the sync entirely.
				int count = response.getJSONObject("metadata").getJSONObject("resultset").getInt("count");
				ArrayList<BuffetModel> arrBuffet = new ArrayList<BuffetModel>();
				
				// delete local buffet item first, before add new one
				deleteDataOwnedBuffet();
				
				// sync local buffet item from server
				if (count > 0) {
					JSONArray arrOwnedBuffets = response.getJSONArray("owned_buffets");
					arrBuffet = BuffetParser.parsedArrayFromArray(arrOwnedBuffets);
					inputDataOwnedBuffet(arrBuffet);
				} else {
					// reset user_premium and valid_to
					setPremiumUser(false);
					setBuffetValidTo("");
				}
				
				if (userOwnedBuffetListener != null) userOwnedBuffetListener.onUserOwnedBuffetSuccess(tag, responseCode, arrBuffet);
			}
		} } catch(JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onTaskConnectionFailedWithErrorCode(Object tag, int errorCode) {
		if (tag != null) {
			if (tag.equals(SERVER_TIME_TAG)) {
				String localTime = this.getLocalTime();
				String deviceTime = TimeUtility.nowWithUtc("yyyy-MM-dd'T'HH:mm:ssZ");
				
				// An empty localTime happens when nothing was saved or decryption threw, because
				// getLocalTime returns its "" default in those cases.
				if ("".equals(localTime) || TimeUtility.compareDate(deviceTime, localTime)) {
					// save localTime
					saveLocalTime(deviceTime);
				}
			} else if (tag.equals(OWNED_BUFFET_TAG)) {
				if (userOwnedBuffetListener != null) userOwnedBuffetListener.onUserOwnedBuffetFailed(tag, errorCode, null);
			}
		}
	}

	@Override
	public void onTaskRequestFailed(Object tag, JSONObject response) {
		try
		{
		int responseCode = response.getInt("response_code");
		
		if (tag != null) {
			if (tag.equals(SERVER_TIME_TAG)) {
				String localTime = this.getLocalTime();
				String deviceTime = TimeUtility.nowWithUtc("yyyy-MM-dd'T'HH:mm:ssZ");
				if ("".equals(localTime) || TimeUtility.compareDate(deviceTime, localTime)) {
					// save localTime
					saveLocalTime(deviceTime);
				}
			} else if (tag.equals(OWNED_BUFFET_TAG)) {
				if (userOwnedBuffetListener != null) userOwnedBuffetListener.onUserOwnedBuffetFailed(tag, responseCode, response);
			}
		} } catch(JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes one row per distinct OFFER_ID and the first occurrence wins. Example: offers 5 (d1),
	 * 7 (d2), 5 (d3) store rows 5/d1 and 7/d2, and valid-to becomes d2.
	 */
	private void inputDataOwnedBuffet(ArrayList<BuffetModel> arrBuffet) {
		try {
			final List<Integer> offerIDTmp = new ArrayList<Integer>();
			String validToValue = "";
			final JSONArray arrOwnedBuffet = new JSONArray();
			for (int i = 0; i < arrBuffet.size(); i++) {
				BuffetModel buffetModel = arrBuffet.get(i);
				if (!offerIDTmp.contains(buffetModel.OFFER_ID)) {
					final JSONObject objOwnedBuffet = new JSONObject();
					objOwnedBuffet.put("offer_id", buffetModel.OFFER_ID);
					objOwnedBuffet.put("offer_name", buffetModel.OFFER_NAME);
					objOwnedBuffet.put("expired_date", buffetModel.EXPIRED_DATE);
					
					arrOwnedBuffet.put(objOwnedBuffet);
					validToValue = buffetModel.EXPIRED_DATE;
					offerIDTmp.add(buffetModel.OFFER_ID);
				}
			}
			
			// set user_premium, valid_to
			setPremiumUser(true);
			setBuffetValidTo(validToValue);
			
			// Insertion happens after the preferences are committed; an insert failure is caught,
			// leaving the flag set while the table may be empty.
			DatabasePersistentData.insertData(this.context, DatabasePersistentData.PersistentTable.owned_buffet, arrOwnedBuffet, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Removes every owned_buffet row; also called before each sync insert.
	 */
	public void deleteDataOwnedBuffet() {
		try {
			DatabasePersistentData.deleteData(this.context, DatabasePersistentData.PersistentTable.owned_buffet, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A fresh IV is generated per save, and the IV and key are stored beside the ciphertext so
	 * getServerTime can decrypt it.
	 */
	private void saveServerTime(String serverTime) {
		SharedPreferences pref = context.getSharedPreferences("com.torberio.scoop", Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = pref.edit();

	    // generate IV, take key
	    final String iv = EncryptAES256.getIV();
		final String key = Global.KEY_PASSWORD;
		final String encryptServerTime = EncryptAES256.encryptText(serverTime, iv, key);

	    // persist
		editor.putString("Prefs.Server.Time.IV", iv);
		editor.putString("Prefs.Server.Time.Key", key);
	    editor.putString("Prefs.Server.Time", encryptServerTime);
	    editor.commit();
	}
	
	/**
	 * Has no catch, so a decryption failure propagates to the caller; validatePermission maps it
	 * to no-subscription.
	 */
	private String getServerTime() {
		SharedPreferences pref = context.getSharedPreferences("com.torberio.scoop", Context.MODE_PRIVATE);

	    // get iv and key
		final String iv = pref.getString("Prefs.Server.Time.IV", "");
		final String key = pref.getString("Prefs.Server.Time.Key", "");
	    final String encryptServerTime = pref.getString("Prefs.Server.Time", "");
	    final String serverTime = EncryptAES256.decryptText(encryptServerTime, iv, key);
	    return serverTime;
	}
	
	/**
	 * Same scheme as saveServerTime under separate Local.Time keys.
	 */
	private void saveLocalTime(String localTime) {
		SharedPreferences pref = context.getSharedPreferences("com.torberio.scoop", Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = pref.edit();

	    // generate IV, take key
	    final String iv = EncryptAES256.getIV();
		final String key = Global.KEY_PASSWORD;
		final String encryptLocalTime = EncryptAES256.encryptText(localTime, iv, key);

	    // persist
		editor.putString("Prefs.Local.Time.IV", iv);
		editor.putString("Prefs.Local.Time.Key", key);
	    editor.putString("Prefs.Local.Time", encryptLocalTime);
	    editor.commit();
	}
	
	/**
	 * Swallows any decryption error and returns "", which the failure callbacks read as no stored
	 * local time.
	 */
	private String getLocalTime() {
		SharedPreferences pref = context.getSharedPreferences("com.torberio.scoop", Context.MODE_PRIVATE);

	    // get iv and key
		final String iv = pref.getString("Prefs.Local.Time.IV", "");
		final String key = pref.getString("Prefs.Local.Time.Key", "");
	    final String encryptLocalTime = pref.getString("Prefs.Local.Time", "");
	    String localTime = "";
	    try {
			localTime = EncryptAES256.decryptText(encryptLocalTime, iv, key);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	    return localTime;
	}
	
	// -----------------------------------------
	// mark items whose offer is found in owned_buffet
	// -----------------------------------------
	public static ArrayList<EditionProductModel> processUpdateStoreByOwnedBuffetItem(ArrayList<EditionProductModel> editionProductList, Activity activity) {
		// Alias, not a copy: edits through copyArraylist change editionProductList as well.
		ArrayList<EditionProductModel> copyArraylist = editionProductList;

		// An empty list is returned as is; a null first element makes the result null.
		if (editionProductList.isEmpty() == false){
			if (editionProductList.get(0) != null){
				final ArrayList<String> tableNamesOwnedBuffet = new ArrayList<String>();
				tableNamesOwnedBuffet.add(DatabasePersistentData.getTableName(DatabasePersistentData.PersistentTable.owned_buffet));

				final ArrayList<String> fieldNamesOwnedBuffet = DatabasePersistentData.getFieldNames(DatabasePersistentData.PersistentTable.owned_buffet);
				for (int i = 0; i < fieldNamesOwnedBuffet.size(); i++) {
					fieldNamesOwnedBuffet.set(i, "owned_buffet." + fieldNamesOwnedBuffet.get(i));
				}
				
				fieldNamesOwnedBuffet.add("owned_buffet._id");

				String where = "";
				// No filter is applied, so all owned_buffet rows are loaded and each one is
				// checked against every product.
				JSONObject loadDataOwnedBuffet = DatabasePersistentData.loadInnerJoinDataWithCustomJoin(activity, tableNamesOwnedBuffet, fieldNamesOwnedBuffet, "", where, "");
				Logging.setLog(Logging.LOGTYPE.info, "", "owned_buffet DB:" + loadDataOwnedBuffet, null);
				try {
					if (loadDataOwnedBuffet.getJSONObject("response").getInt("code") == 200) {
						JSONArray arrJson;
						arrJson = loadDataOwnedBuffet.getJSONObject("response").getJSONArray("data");
						if (arrJson.length() != 0) {
							for (int i = 0; i < arrJson.length(); i++) {
								final JSONObject tmp = (JSONObject)arrJson.getJSONObject(i);
								final int offerTmp = tmp.getInt("offer_id");
								for (int j = 0; j < editionProductList.size(); j++) {
									EditionProductModel newModel = editionProductList.get(j);
									
									List<Integer> listOfferId = newModel.getListOfferId();
									// A product matching several owned offers ends with the offer
									// id of the last matching row; products with no match keep
									// their current flag.
									if (listOfferId.contains(offerTmp))
									{		
										newModel.setOfferID(offerTmp);
										newModel.setIsOwnBuffet(true); //member of buffet
										// The remove and add at index j put the same object back
										// at the same position, so the list order and size stay
										// unchanged.
										copyArraylist.remove(j);
										copyArraylist.add(j, newModel);
									}
								}
							}

						} 
					}
					else if (loadDataOwnedBuffet.getJSONObject("response").getInt("code") == 400)
					{			
						Logging.setLog(Logging.LOGTYPE.info, "", "owned_buffet DB 400 <==:" + loadDataOwnedBuffet + " editionProductList :" + editionProductList.size(), null);

						for (int j = 0; j < copyArraylist.size(); j++) 
						{
							EditionProductModel newModel = new EditionProductModel();
							newModel = copyArraylist.get(j);
							newModel.setIsOwnBuffet(false);
							copyArraylist.remove(j);
							copyArraylist.add(j, newModel);
						}	
					}
				} catch (JSONException e) 
				{
					e.printStackTrace();
				}

				tableNamesOwnedBuffet.clear();
				fieldNamesOwnedBuffet.clear();
			}
			else{
				copyArraylist = null;
			}
		}

		return copyArraylist;
	}
	
	/**
	 * Same lookup for a single store item. The flag is only ever set to true here and never
	 * cleared, and null input returns null.
	 */
	public static StoreDetailModel processUpdateStoreByOwnedBuffetItem(StoreDetailModel storeDetailModel, Activity activity) {
		if (storeDetailModel != null){
			final ArrayList<String> tableNamesOwnedBuffet = new ArrayList<String>();
			tableNamesOwnedBuffet.add(DatabasePersistentData.getTableName(DatabasePersistentData.PersistentTable.owned_buffet));

			final ArrayList<String> fieldNamesOwnedBuffet = DatabasePersistentData.getFieldNames(DatabasePersistentData.PersistentTable.owned_buffet);
			for (int i = 0; i < fieldNamesOwnedBuffet.size(); i++) {
				fieldNamesOwnedBuffet.set(i, "owned_buffet." + fieldNamesOwnedBuffet.get(i));
			}
			
			fieldNamesOwnedBuffet.add("owned_buffet._id");

			String where = "";
			JSONObject loadDataOwnedBuffet = DatabasePersistentData.loadInnerJoinDataWithCustomJoin(activity, tableNamesOwnedBuffet, fieldNamesOwnedBuffet, "", where, "");
			try {
				if (loadDataOwnedBuffet.getJSONObject("response").getInt("code") == 200) {
					JSONArray arrJson;
					arrJson = loadDataOwnedBuffet.getJSONObject("response").getJSONArray("data");
						// Any owned row whose offer id is in the item's offer list is enough to
						// mark it owned.
						for (int i = 0; i < arrJson.length(); i++) {
							final JSONObject tmp = (JSONObject)arrJson.getJSONObject(i);
							final int offerTmp = tmp.getInt("offer_id");
							List<Integer> listOfferId = storeDetailModel.getListOfferId();
							if (listOfferId.contains(offerTmp))
							{		
								storeDetailModel.setISOwnBuffet(true);
							}
						}
					} 					
	        }
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
			tableNamesOwnedBuffet.clear();
			fieldNamesOwnedBuffet.clear();
		}
		else{
			storeDetailModel = null;
		}

		return storeDetailModel;
	}

	/**
	 * @param userOwnedBuffetListener the userOwnedBuffetListener to set
	 */
	public void setUserOwnedBuffetListener(
			UserOwnedBuffetListener userOwnedBuffetListener) {
		// Pass null to stop receiving owned-buffet results; each callback checks for null before
		// calling.
		this.userOwnedBuffetListener = userOwnedBuffetListener;
	}
	
	
}
