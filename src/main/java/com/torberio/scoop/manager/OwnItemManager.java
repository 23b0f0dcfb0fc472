/*
 * Marks store items that the user already owns. requestUpdateStoreByUserOwnItems sends an
 * authorized GET for the user's owned items among the given ids and hands the response to the
 * caller's listener. The caller then passes that JSON to processUpdateStoreByUserOwnItems for a
 * product list, or to processUpdateStoreByUserOwnItemsDetail for a single detail model, and both
 * set the owned flag on matching item ids.
 */
package com.torberio.scoop.manager;

import android.app.Activity;
import android.util.Log;

import com.torberio.scoop.config.Global;
import com.torberio.scoop.config.Logging;
import com.torberio.scoop.model.Auth;
import com.torberio.scoop.model.EditionProductModel;
import com.torberio.scoop.model.StoreDetailModel;
import com.torberio.scoop.task.TaskConnection;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OwnItemManager {

	public static final int OWNED_ITEM_TAG						= 1;
	
	/**
	 * Static, so getTask returns the request most recently started by any caller, whichever
	 * instance asks.
	 */
	private static TaskConnection taskUserItems;

	public TaskConnection getTask() {
		return taskUserItems;
	}
	
public static void requestUpdateStoreByUserOwnItems(Auth userAuth, JSONArray arrayItemIds, int limit, Activity activity, TaskConnection.TaskConnectionListener taskConnectionListener)
	{
		
		// isNull(0) is true for an empty array or a null first element, and then no request is
		// sent.
		if(!arrayItemIds.isNull(0))
		{
		
		Logging.setLog(Logging.LOGTYPE.info, "", "owned_items param detail:" + arrayItemIds, null);
		
		// The brackets of the JSON text are cut off to form a comma list, so [101,102] becomes
		// "101,102".
		String strListItems = arrayItemIds.toString();
		
		taskUserItems = new TaskConnection(activity);
		taskUserItems.setUrl(Global.COR_RETRIEVE_USER_OWNED_ITEMS + "order=id" + "&fields=item_id" + "&user_id=" + userAuth.getUserId() 
				+ "&item_id=" + strListItems.substring(1, strListItems.length() - 1) + "&is_active=true" + "&item_status=9,10"
				+ "&limit=" + limit);
		taskUserItems.setRequestMethod("GET");
		taskUserItems.setNeedAuthorization(true);
		taskUserItems.setAuthorizationValue(userAuth.getAuthorization());
		taskUserItems.setRequest("");
		taskUserItems.setTaskConnectionListener(taskConnectionListener);
		taskUserItems.executeRequest();
		}
	}
	
	public static ArrayList<EditionProductModel> processUpdateStoreByUserOwnItems(ArrayList<EditionProductModel> eiditionProductList, JSONObject responseUserItems)
	{
		ArrayList<EditionProductModel> copyArraylist = new ArrayList<EditionProductModel>();
		
    	// A null list yields a new empty list.
    	if(eiditionProductList != null)
    	{
    		// This is the same list, not a copy: models are changed in place, and each remove/add
    		// at index i puts the model back where it was.
    		copyArraylist = eiditionProductList;
    		try {
				JSONArray jsUserItems = responseUserItems.getJSONArray("owned_items");
				
				// With a non-empty owned list, only matches are set true and the others keep their
				// current flag; with an empty list, every item is set false. Example: ids "5" and
				// "7" with owned [{item_id:7}] flag only the second.
				if(jsUserItems.length() > 0)
				{
					for(int i=0; i < eiditionProductList.size(); i++)
					{
						// Product ids must be numeric strings; parseInt throws otherwise, and that
						// exception is not caught here.
						int itemId = Integer.parseInt(eiditionProductList.get(i).getProductID());
						for(int a=0; a < jsUserItems.length(); a++)
						{
							int userItemId 			= jsUserItems.getJSONObject(a).getInt("item_id");
							EditionProductModel newModel = eiditionProductList.get(i);
							if(itemId == userItemId)
							{
								Log.i("", "Mach user item id : " + itemId + "--" + userItemId);
								newModel.setIsUserItem(true);
								copyArraylist.remove(i);
								copyArraylist.add(i, newModel);
								
							}
						}
					}
					return copyArraylist;
				}
				else
				{
					for(int i=0; i < eiditionProductList.size(); i++)
					{
						
							EditionProductModel newModel = eiditionProductList.get(i);
							newModel.setIsUserItem(false);
							copyArraylist.remove(i);
							copyArraylist.add(i, newModel);
						
					}
				}
    		} catch (JSONException e1) {
    		// A missing owned_items key prints the trace, and the list is returned unchanged.
    		e1.printStackTrace();
    		}
    	}
		return copyArraylist;
	}
	
	public static StoreDetailModel processUpdateStoreByUserOwnItemsDetail(StoreDetailModel storeDetailModel, JSONObject responseUserItems)
	{
		StoreDetailModel storeDetailModelNew = storeDetailModel;
		
		// storeDetailModel must be non-null. The flag is only ever set to true here, and the same
		// object is returned.
		int itemId = storeDetailModel.getProductID();
    	
    		try {
				JSONArray jsUserItems = responseUserItems.getJSONArray("owned_items");
				
					for(int a=0; a < jsUserItems.length(); a++)
					{
						int userItemId 			= jsUserItems.getJSONObject(a).getInt("item_id");
						if(itemId == userItemId)
						{
							storeDetailModelNew.setISOwnItem(true);
						}
					}
				
					return storeDetailModelNew;
				}
    		 catch (JSONException e1) {
    			e1.printStackTrace();
    		}
    	
		return storeDetailModelNew;
	}
}
