/*
 * Handles incoming GCM intents delivered through GCMBroadcastReceiver and turns regular data
 * messages into system notifications. onHandleIntent filters by message type and hands regular
 * messages to handleMessage. handleMessage reads the push extras and uses the APNType value to
 * choose the activity that a tap on the notification opens. It attaches the title, the alert text
 * and a fresh purchase tracker, then posts the notification. The wakeful intent is completed on
 * every path, either in onHandleIntent or at the end of handleMessage. Two static helpers POST the
 * registration token to the push endpoints, or withdraw it, through Task.
 */
package com.torberio.scoop.component.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.torberio.scoop.LibraryActivity;
import com.torberio.scoop.R;
import com.torberio.scoop.ScoopWebView;
import com.torberio.scoop.SearchActivity;
import com.torberio.scoop.StoreActivity;
import com.torberio.scoop.StoreDetailActivity;
import com.torberio.scoop.component.JSONRequestBuilder;
import com.torberio.scoop.component.Util;
import com.torberio.scoop.config.Global;
import com.torberio.scoop.receiver.GCMBroadcastReceiver;
import com.torberio.scoop.task.Task;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;

public class GCMIntentService extends IntentService {

	private static final String TAG = "GCM";
	/**
	 * Rebuilt on every message as a one-element JSON array holding mPurchaseTrackerName, and
	 * passed to the opened activity as a string.
	 */
	private JSONArray mPurchaseTracker;
	private String mPurchaseTrackerName = "RN";
	
    public GCMIntentService() {
        super("YOUR_GCM_SENDER_ID");
    }

    /**
     * Runs on the IntentService worker thread, one intent at a time.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

	    // Only a non-empty bundle with the regular message type reaches handleMessage. Send
	    // errors, deleted-message notices and intents with a null type are dropped.
	    if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
	        // Only regular GCM messages are handled.
	    	if (messageType != null){
		        if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
	            	handleMessage(this, intent);
	            }
	        }	    
	    }
	    // This is the exact opposite of the condition that calls handleMessage, so each intent has
	    // its wakeful lock released once: here, or inside handleMessage.
	    if (extras.isEmpty() || !GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
	        GCMBroadcastReceiver.completeWakefulIntent(intent);
	    }
    }
    

	/**
	 * Chooses a target intent from the push extras, posts one notification for it, and releases
	 * the wakeful intent at the end.
	 */
	private void handleMessage(Context context, Intent intent) {
		Intent resultIntent = null;

		/**
		 * reset purchase tracker due intent change.
		 */
		mPurchaseTracker = new JSONArray();
		mPurchaseTracker.put(mPurchaseTrackerName);

		Util.log("~~~intent handleMessage1: " + intent.getExtras().toString());

		Bundle bundlePush = intent.getExtras();
		String key = bundlePush.getString("APNType");
		String itemId = bundlePush.getString("itemId");
		String titlePush = bundlePush.getString("title");
		String alertMessagePush = bundlePush.getString("alert_message");
		intent.getExtras().toString();
		Util.log("~~~intent handleMessage2: " + key);
		Util.log("~~~intent handleMessage3: " + itemId);

		// When the title or the alert text is missing, both become the app name and the key
		// becomes "", so the message falls through to the default StoreActivity branch.
		if(titlePush == null || alertMessagePush == null){
			itemId = "";
			titlePush = context.getString(R.string.app_name);
			alertMessagePush = context.getString(R.string.app_name);
			key = "";
		}

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		try{
			// A push with no APNType is treated like an unknown type.
			if(key==null) key = "";
			// Branches match exact, case-sensitive APNType strings. Any other value opens
			// StoreActivity with only the title and alert extras.
			if(key.equals("OpenStoreDetails")){

				Intent detailIntent = new Intent(context,
						StoreDetailActivity.class);
				// Integer.parseInt throws on a null or non-numeric itemId, for example "abc". That
				// jumps to the catch block below, which opens a bare StoreActivity.
				detailIntent.putExtra("id", Integer
						.parseInt(itemId));
				detailIntent.putExtra("titlePush", titlePush);
				detailIntent.putExtra("alertMessagePush", alertMessagePush);

				resultIntent = detailIntent;

			}else if(key.equals("Purchase")){

				Intent detailIntent = new Intent(context,
						StoreDetailActivity.class);
				detailIntent.putExtra("id", Integer
						.parseInt(itemId));
				detailIntent.putExtra("show_packageListView", true);
				detailIntent.putExtra("titlePush", titlePush);
				detailIntent.putExtra("alertMessagePush", alertMessagePush);

				resultIntent = detailIntent;

			}else if(key.equals("OpenStoreByPublisher")){

				Intent detailIntent = new Intent(context,
						SearchActivity.class);
				detailIntent.putExtra("publisher_id", Integer
						.parseInt(itemId));
				detailIntent.putExtra("search_type",
						SearchActivity.SEARCH_TYPE_PUBLISHERS);
				detailIntent.putExtra("titlePush", titlePush);
				detailIntent.putExtra("alertMessagePush", alertMessagePush);

				resultIntent = detailIntent;

			}else if(key.equals("OpenStoreByMedia")){

				Intent detailIntent = new Intent(context,
						SearchActivity.class);
				detailIntent.putExtra("media_id", Integer
						.parseInt(itemId));
				detailIntent.putExtra("search_type",
						SearchActivity.SEARCH_TYPE_FAVORITES);
				detailIntent.putExtra("titlePush", titlePush);
				detailIntent.putExtra("alertMessagePush", alertMessagePush);

				resultIntent = detailIntent;

			}else if(key.equals("OpenStoreCustom")){

				Intent detailIntent = new Intent(context,
						SearchActivity.class);
				detailIntent.putExtra("store_type", Integer
						.parseInt(itemId));
				detailIntent.putExtra("search_type",
						SearchActivity.SEARCH_TYPE_GENERAL);
				detailIntent.putExtra("titlePush", titlePush);
				detailIntent.putExtra("alertMessagePush", alertMessagePush);

				resultIntent = detailIntent;

			}else if(key.equals("OpenURL")){

				String url = itemId;
				if (!url.startsWith("http://") && !url.startsWith("https://"))
					url = "http://" + url;

				Intent detailIntent = new Intent(
						Intent.ACTION_VIEW, Uri.parse(url));

				resultIntent = detailIntent;

			}else if(key.equals("OpenURLInApp")){
				String url = itemId;
				if (!url.startsWith("http://") && !url.startsWith("https://"))
					url = "http://" + url;

				// Same scheme rule as OpenURL, but the page opens in the app's own web view, and
				// the title and alert extras are passed along.
				Intent detailIntent = new Intent(context,ScoopWebView.class);
				detailIntent.putExtra("url", url);
				detailIntent.putExtra("titlePush", titlePush);
				detailIntent.putExtra("alertMessagePush", alertMessagePush);

				resultIntent = detailIntent;

			}else if(key.equals("OpenStore")){

				Intent detailIntent = new Intent(context,
						StoreActivity.class);
				detailIntent.putExtra("titlePush", titlePush);
				detailIntent.putExtra("alertMessagePush", alertMessagePush);

				resultIntent = detailIntent;

			}else if(key.equals("Other")){

				Intent detailIntent = new Intent(context,
						StoreActivity.class);
				detailIntent.putExtra("titlePush", titlePush);
				detailIntent.putExtra("alertMessagePush", alertMessagePush);

				resultIntent = detailIntent;
			}else if(key.equals("NewMagazineContent")){

				Intent detailIntent = new Intent(context,
						StoreActivity.class);
				detailIntent.putExtra("titlePush", titlePush);
				detailIntent.putExtra("alertMessagePush", alertMessagePush);

				resultIntent = detailIntent;
			}else if(key.equals("Deliver")){

				// Deliver and Buffet pass the raw string extras on unparsed, so a missing itemType
				// or offer field arrives as null rather than raising an error.
				Intent detailIntent = new Intent(context,
						LibraryActivity.class);
				detailIntent.putExtra("titlePush", titlePush);
				detailIntent.putExtra("alertMessagePush", alertMessagePush);
				detailIntent.putExtra("itemType", bundlePush.getString("itemType"));
				detailIntent.putExtra("item_id", bundlePush.getString("itemId"));
				detailIntent.putExtra("apnType", bundlePush.getString("APNType"));

				resultIntent = detailIntent;
			}else if(key.equals("Buffet")){

				//itemType | offerID | offerTypeID | itemId | title | alert_message | APNType

				Log.i("", "ProcessPushDeliver bundlePush 1 ==>"+bundlePush);
				Intent detailIntent = new Intent(context,
						LibraryActivity.class);
				detailIntent.putExtra("titlePush", titlePush);
				detailIntent.putExtra("alertMessagePush", alertMessagePush);
				detailIntent.putExtra("itemType", bundlePush.getString("itemType"));
				detailIntent.putExtra("item_id", bundlePush.getString("itemId"));
				detailIntent.putExtra("offerID", bundlePush.getString("offerID"));
				detailIntent.putExtra("offerTypeID", bundlePush.getString("offerTypeID"));
				detailIntent.putExtra("apnType", bundlePush.getString("APNType"));

				resultIntent = detailIntent;

				Log.i("", "ProcessPushDeliver bundlePush 2 ==>"+resultIntent.getExtras());
			}else {
				Intent detailIntent = new Intent(context,
						StoreActivity.class);
				detailIntent.putExtra("titlePush", titlePush);
				detailIntent.putExtra("alertMessagePush", alertMessagePush);

				resultIntent = detailIntent;
			}


		}catch(Exception e){
			// This fallback carries no title or alert extras. It still gets the purchase tracker
			// below.
			Intent detailIntent = new Intent(context,
					StoreActivity.class);
			resultIntent = detailIntent;

		}

		// The tracker string is the JSON text of ["RN"], attached on every path including the
		// fallback.
		resultIntent.putExtra("purchase_tracker", mPurchaseTracker
				.toString());

		// Because clicking the notification opens a new ("special") activity,
		// there's
		// no need to create an artificial back stack.
		int idPushNotif = (int) System.currentTimeMillis();
		// The id comes from the low 32 bits of the current millisecond time. A negative value is
		// flipped, so -5 becomes 5.
		if(idPushNotif < 0){
			idPushNotif = idPushNotif*-1;
		}
		// The time-based request code keeps each message's PendingIntent separate, so
		// FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier notification.
		PendingIntent contentIntent = PendingIntent.getActivity(context, idPushNotif,
				resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification n = new Notification(R.drawable.icon_v4,
				alertMessagePush, System.currentTimeMillis());
		n.setLatestEventInfo(context, titlePush, alertMessagePush,
				contentIntent);
		// The notification is removed when tapped, and a repost under the same id does not sound
		// again.
		n.flags |= Notification.FLAG_AUTO_CANCEL
				| Notification.FLAG_ONLY_ALERT_ONCE;
		n.defaults |= Notification.DEFAULT_LIGHTS
				| Notification.DEFAULT_SOUND;
		// The pattern waits 100 ms, vibrates 100 ms, pauses 200 ms, then vibrates 500 ms.
		n.vibrate = new long[] { 100, 100, 200, 500 };
		notificationManager.notify(idPushNotif, n);
		// Releases the wake lock taken by GCMBroadcastReceiver. This is the only release on the
		// handled path, so any new early return above needs it too.
		GCMBroadcastReceiver.completeWakefulIntent(intent);
	}
	
	 /**
	  * Static counterpart to CloudMessaging's registration: the same endpoint and the same token
	  * and timestamp body, sent through Task instead of TaskConnection.
	  */
	 public static boolean registerIdToServer(final Context context, String regId){

		    Task task = new Task(context);
		    task.setUrl(Global.PUSH_REGIS);

			JSONObject data = new JSONObject();
			try {
				data.put("token", regId);
				// This uses the same seconds timestamp as CloudMessaging, for example
				// "1700000000.123".
				data.put("timestamp", BigDecimal.valueOf(System.currentTimeMillis(), 3).toPlainString());
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			String requestString = JSONRequestBuilder.buildRequest(context, data);
	 
	                task.setRequest(requestString);
	                task.setTaskListener(new Task.TaskListener(){

	                        @Override
	                        public void onRequestSuccess(Object tag, JSONObject JSON) {
	                                Util.log("request success registerIdToServer JSON: "+JSON.toString());

	                        }

	                        @Override
	                        public void onRequestFailed(Object tag, JSONObject JSON) {

	                        }

	                        @Override
	                        public void onPreExecute() {

	                        }

	                        @Override
	                        public void onKeyPairError() {

	                        }

	                        @Override
							public void onConnectionFailedWithErrorCode(Object tag, int errorCode) {


							}

	                });
	                task.executeRequest();

			// Returns true right after executeRequest is called, whatever the server later
			// answers.
			return true;


		}
	 
	 /**
	  * Sends a null payload to the unregister endpoint, so only what JSONRequestBuilder adds from
	  * the context is sent.
	  */
	 public static boolean unRegisterIdToServer(final Context context){

		    Task task = new Task(context);
		    task.setUrl(Global.PUSH_UNREGIS);

			String requestString = JSONRequestBuilder.buildRequest(context, null);
	 
	                task.setRequest(requestString);
	                task.setTaskListener(new Task.TaskListener(){

	                        @Override
	                        public void onRequestSuccess(Object tag, JSONObject JSON) {
	                        	// Any exception while logging, such as a null response, is
	                        	// swallowed so that the callback returns normally.
	                        	try{
		                                Util.log("response registerIdToServer JSON: "+JSON.toString());
	                        	}catch(Exception e){
	                        	}

	                        }

	                        @Override
	                        public void onRequestFailed(Object tag, JSONObject JSON) {
	                        	try{
		                                Util.log("response registerIdToServer JSON: "+JSON.toString());
	                        	}catch(Exception e){
	                        	}

	                        }

	                        @Override
	                        public void onPreExecute() {

	                        }

	                        @Override
	                        public void onKeyPairError() {
	                        }

	                        @Override
							public void onConnectionFailedWithErrorCode(Object tag, int errorCode) {

								Util.log("request ConnectionFailedWithErrorCode registerIdToServer JSON: "+errorCode);
							}

	                });
	                task.executeRequest();

			return true;


		}
}
