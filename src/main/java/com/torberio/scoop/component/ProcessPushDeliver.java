/*
 * Turns a push-notification bundle into queued library downloads through one of two entry points.
 * requestProcessCompletedPushDelivery posts the item type and code to the completed-push-delivery
 * service. Its success callback hands the response to requestDownloadPermission, which sends the
 * returned edition codes to the download-permission service and inserts a download for each
 * permitted edition. executePushDelivery instead fetches one item by id with an authorized GET and
 * inserts it directly. Both paths insert through AppDelegate.insertNewDownload, reload the library
 * if a listener is registered, and hide the shared loading view when they finish.
 */
package com.torberio.scoop.component;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.torberio.scoop.application.AppDelegate;
import com.torberio.scoop.config.Global;
import com.torberio.scoop.config.Logging;
import com.torberio.scoop.element.LibraryLoadingView;
import com.torberio.scoop.model.Auth;
import com.torberio.scoop.model.DisplayOfferModel;
import com.torberio.scoop.parser.DisplayOferResponseParser;
import com.torberio.scoop.task.Task;
import com.torberio.scoop.task.TaskConnection;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProcessPushDeliver {
	/**
	 * Must belong to an application whose application context is an AppDelegate, because both
	 * success callbacks cast to it.
	 */
	Context mContext;
	/**
	 * The constructor does not set this, but every listener callback calls it, so setLoadingView
	 * must run before any request is started.
	 */
	LibraryLoadingView mLoadingView;

	public ProcessPushDeliver(Context context) {
		mContext = context;
	}
	public void setLoadingView(LibraryLoadingView loading){
		mLoadingView = loading;
	}
	/**
	 * Reads itemType and itemCode from the bundle into the request body. If reading them throws,
	 * the error is only printed and the request is still sent with whatever fields were already
	 * set.
	 */
	public void requestProcessCompletedPushDelivery(final Bundle bundlePushDeliver){

		// The same instance goes to buildRequest and setCalDevice, so the request body and the
		// task share one device time.
		Calendar calDevice  = Calendar.getInstance();

		JSONObject data = new JSONObject();


		Logging.setLog(Logging.LOGTYPE.info
    			,"bundle download"
				,"bundle=" + bundlePushDeliver
				, null);


		try 
    	{
			data.put("type"	, bundlePushDeliver.getString("itemType"));
			data.put("code"	, bundlePushDeliver.getString("itemCode"));
    	}
    	catch(Exception e){
    		e.printStackTrace();
    	}
		String requestString = JSONRequestBuilder.buildRequest(mContext,
				data, Global.SERVICE_NAME.ProcessCompletedPushDelivery,calDevice);

		Task task = new Task(mContext);
		task.setUrl(Global.PROCESS_COMPLETED_PUSH_DELIVERY);
		task.setIsUsePairKey(true);
		task.setCalDevice(calDevice);
		task.setServiceName(Global.SERVICE_NAME.ProcessCompletedPushDelivery);
		task.setRequest(requestString);

		// onPreExecute shows the loading view and every failure callback hides it. Success does
		// not hide it, so it stays visible while the follow-up permission request runs; that
		// request's empty onPreExecute leaves it as it is, and its callbacks hide it.
		task.setTaskListener(new Task.TaskListener() {
			
			@Override
			public void onRequestSuccess(Object tag, JSONObject json) {
				requestDownloadPermission(json);
			}
			
			@Override
			public void onRequestFailed(Object tag, JSONObject json) {
				mLoadingView.showViewWithParam(false, true);
				Util.log("request failed requestProcessCompletedPushDelivery JSON: " + json.toString());
			}
			
			@Override
			public void onPreExecute() {
				mLoadingView.showViewWithParam(true, true);
			}
			
			@Override
			public void onKeyPairError() {
				mLoadingView.showViewWithParam(false, true);
			}
			
			@Override
			public void onConnectionFailedWithErrorCode(Object tag, int errorCode) {
				mLoadingView.showViewWithParam(false, true);
			}
		});
		
		task.executeRequest();
	}




    /**
     * Collects the "code" of each entry in response.data.magazine_detail_data into edition_codes.
     * For example, entries with codes A and B give {"edition_codes":["A","B"]}. The array is added
     * only after the loop finishes, so any lookup failure sends the request with an empty data
     * object.
     */
    private void requestDownloadPermission(final JSONObject responseProcessCompletedPushDelivery){

    	JSONObject data = new JSONObject();

    	JSONArray jsArrEditionCode = new JSONArray();
    	
    	try 
    	{
    		JSONArray jsArrData = responseProcessCompletedPushDelivery.getJSONObject("response")
    				.getJSONObject("data").getJSONArray("magazine_detail_data");
    		
    		for( int i = 0; i < jsArrData.length(); i++)
    		{
    			JSONObject jsItem = jsArrData.getJSONObject(i);
    			jsArrEditionCode.put(jsItem.getString("code"));
    		}
    		
    		data.put("edition_codes" , jsArrEditionCode);
    	}
    	catch(Exception e){
    		e.printStackTrace();
    	}
    	
    	Calendar calDevice  = Calendar.getInstance();
    	
    	String jsonRequest = JSONRequestBuilder.buildRequest(mContext,data,Global.SERVICE_NAME.DownloadPermission,calDevice);
    	
    	Task task = new Task(mContext);
    	
    	task.setUrl(Global.DOWNLOAD_PERMISSION);
    	
    	task.setIsUsePairKey(true);

    	task.setCalDevice(calDevice);
    	
    	task.setServiceName(Global.SERVICE_NAME.DownloadPermission);
    	
    	task.setRequest(jsonRequest);
    	
    	task.setTaskListener(new Task.TaskListener() {
			
			// Only entries whose status is the string "1" become downloads; all others are skipped
			// without notice.
			@Override
			public void onRequestSuccess(Object tag, JSONObject json) {
				
				try
				{
					AppDelegate appDelegate = ((AppDelegate)mContext.getApplicationContext());
					
					JSONArray jsArrData = json.getJSONObject("response").getJSONArray("data");
					
					for( int i = 0;  i < jsArrData.length(); i++ )
					{
						JSONObject jsData = jsArrData.getJSONObject(i);
						
						if( jsData.getString("status").equals("1"))
						{
							String thumbURL 	= jsData.getString("cover");
							long editionID 	= jsData.getInt("edition_id");
							int mediaID 		= jsData.getInt("magazine_id");
							int  mediaCategory = jsData.getInt("media_category");
							String contentName  = jsData.getString("content_name");
							String editionCode 	= jsData.getString("edition_code");
							String description 	= jsData.getString("description");
							String publishDate 	= jsData.getString("publish_date");
                            // Defaults for the case where the offer data cannot be read: an
                            // individual purchase with offer id "0".
                            JSONObject dataOfferAndBuffet = null;
                            JSONArray arrayOffer;
                            int itemPurchaseType = 1; // 1: individual, 2: buffet
                            boolean is_buffet = false;
                            String  offer_id = "0";

                            try {
                                // display_offers is read from the top-level response, not from
                                // jsData, so every entry in the loop gets the same offer and
                                // buffet values. A JSONException here keeps the defaults and does
                                // not stop the insert.
                                arrayOffer = json.getJSONArray("display_offers");
                                dataOfferAndBuffet = DisplayOferResponseParser.parserToGetOfferAndBuffetFromDetail(arrayOffer);
                                is_buffet = dataOfferAndBuffet.getBoolean(DisplayOfferModel.kSCOOPFiledNameIsBuffet);
                                offer_id  =  dataOfferAndBuffet.getString(DisplayOfferModel.FILED_NAME_OFFER_ID);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Logging.setLog(Logging.LOGTYPE.info
                                    ,""
                                    ,"COR_RETRIEVE_INDIVIDUAL_ITEM_URL request ProcessPushDeliver.java :"+dataOfferAndBuffet
                                    , null);

                            // A buffet offer switches the purchase type from 1 (individual) to 2.
                            if(is_buffet){
                                itemPurchaseType = 2;
                            }
						 
							 
							String prefix;
							 
							 try
							 {
								 // The prefix comes from the key that
								 // Util.getCountryCodeDownloadURL returns, and falls back to the
								 // "ID" key if that lookup throws. If "ID" is also missing, the
								 // exception reaches the outer catch, which ends the loop and
								 // skips the remaining entries.
								 prefix = jsData.getString(Util.getCountryCodeDownloadURL(mContext));
							 }
							 catch(Exception e)
							 {
								 prefix = jsData.getString("ID");
							 }
							 
							// The prefix and the relative path are joined with no separator. For
							// example, prefix "p/" and download_url "x.pdf" give "p/x.pdf".
							String downloadURL  = prefix + jsData.getString("download_url");
							
							// Stays 1 when content_type is missing or not an integer.
							int contentType = 1;
							
							try
							{
								contentType = jsData.getInt("content_type");
							}
							catch(Exception e)
							{
								 Util.log("error content_type: " + e.getMessage());
							}
							
							// Integer.valueOf throws if offer_id is not numeric. The outer catch
							// then stops the loop, but the loading view is still hidden.
							appDelegate.insertNewDownload(
									 (int) editionID, 
									 downloadURL, 
									 editionCode, 
									 mediaCategory, 
									 thumbURL, 
									 publishDate,
									 contentName, 
									 description, 
									 mediaID, 
									 contentType,
									 null,
                                    Integer.valueOf(offer_id),
                                    itemPurchaseType);
				            
				            appDelegate.setIsStoreShouldRefresh(true);
				            appDelegate.setIsFeatureShouldRefresh(true);
			            

						}
					}

					// Runs once after all entries are processed, and only if a library listener is
					// registered.
					if( appDelegate.libraryUpdate != null )
					appDelegate.libraryUpdate.itemReload();
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
				// Outside the try block, so the view is hidden even when parsing the response
				// fails.
				mLoadingView.showViewWithParam(false, true);
			}
			
			@Override
			public void onRequestFailed(Object tag, JSONObject json) {
				mLoadingView.showViewWithParam(false, true);
			}
			
			@Override
			public void onPreExecute() {
			}
			
			@Override
			public void onKeyPairError() {
				mLoadingView.showViewWithParam(false, true);
			}
			
			@Override
			public void onConnectionFailedWithErrorCode(Object tag, int errorCode) {
				mLoadingView.showViewWithParam(false, true);
			}
		});
    	
    	task.executeRequest();
    	
    }


    /**
     * Fetches the single item named by the bundle's item_id and stores it as a download. Buffet
     * offer details come from the bundle, not from the response.
     */
    public void executePushDelivery(final Bundle bundlePush){
        Log.i("","ProcessPushDeliver bundlePush 4 ==>" + bundlePush);

        Auth auth			= new Auth(mContext);

        String itemId = bundlePush.getString("item_id");

        TaskConnection taskConnection = new TaskConnection(mContext);

        taskConnection.setNeedAuthorization(true);

        taskConnection.setAuthorizationValue(auth.getAuthorization());

        taskConnection.setRequestMethod("GET");
        // "expand=ext" is appended directly with no separator, so the template must already end
        // with the query separator.
        taskConnection.setUrl(Global.COR_RETRIEVE_INDIVIDUAL_ITEM_URL.replace("{item_id}", itemId)+"expand=ext");
        taskConnection.setRequest("");

        taskConnection.setTaskConnectionListener(new TaskConnection.TaskConnectionListener() {

            @Override
            public void onTaskRequestSuccess(Object tag, JSONObject json) {
                AppDelegate appDelegate = ((AppDelegate)mContext.getApplicationContext());

                try
                {
                    int edition_id     = json.getInt("id");

                    int itemType       = json.getInt("item_type_id");

                    int mediaId        = json.getJSONObject("brand").getInt("id");

                    // The cover URL is the media base URL joined directly to the thumbnail path.
                    String cover       = json.getString("media_base_url") + json.getString("thumb_image_normal"); //Url cover

                    String publishdate = json.getString("release_date");

                    String editionName = json.getString("name");
                    String description = json.getString("description");
                    String pageName    = json.getString("edition_code");

                    String  offer_id = "0";
                    int itemPurchaseType = 1; // 1: individual, 2: buffet

                    String apnType = bundlePush.getString("apnType");
                    Logging.setLog(Logging.LOGTYPE.info
                            ,""
                            ,"COR_RETRIEVE_INDIVIDUAL_ITEM_URL request ProcessPushDeliver.java offer and offer_id:"+offer_id+  "apnType:"+apnType
                            , null);
                    // Only pushes of type "Buffet" carry an offer id. Within those, offerTypeID 4
                    // sets purchase type 2; any other offer type keeps type 1 but still records
                    // the offer id.
                    if(apnType.equals("Buffet")){
                        offer_id = bundlePush.getString("offerID");
                        String offer_type_id = bundlePush.getString("offerTypeID");

                        if(Integer.parseInt(offer_type_id) == 4){
                            itemPurchaseType = 2;
                        }
                    }

                    // Unlike the permission path, this insert has an empty download URL and
                    // content type 0, and item_type_id fills the slot that the other path gives
                    // media_category.
                    appDelegate.insertNewDownload(edition_id, "", pageName, itemType, cover, publishdate,
                            editionName, description, mediaId, 0,null,Integer.valueOf(offer_id),itemPurchaseType);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs after the try block, so the store is flagged and the view hidden even when
                // parsing the item fails.
                appDelegate.setIsStoreShouldRefresh(true);

                if( appDelegate.libraryUpdate != null )
                appDelegate.libraryUpdate.itemReload();

                mLoadingView.showViewWithParam(false, true);
            }

            @Override
            public void onTaskRequestFailed(Object tag, JSONObject json) {
                mLoadingView.showViewWithParam(false, true);
            }

            @Override
            public void onTaskConnectionFailedWithErrorCode(Object tag, int errorCode) {
                mLoadingView.showViewWithParam(false, true);
            }

            @Override
            public void onPreExecute() {
                mLoadingView.showViewWithParam(true, true);
            }
        });

        taskConnection.executeRequest();

    }
    
    
    

	
}
