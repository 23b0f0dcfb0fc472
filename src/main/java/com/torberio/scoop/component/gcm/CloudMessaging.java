/*
 * Registers this device for Google Cloud Messaging and keeps the server told about the
 * registration ID. registerId and unregisterId each run on an AsyncTask background thread. They
 * call the GCM client first, then the local store, then the push endpoint through TaskConnection.
 * The ID is kept in the app's private shared preferences under one key, which several methods read
 * and write. Server replies come back through the TaskConnectionListener callbacks, and the tag
 * set on each request tells register replies from unregister replies.
 */
package com.torberio.scoop.component.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.torberio.scoop.component.JSONRequestBuilder;
import com.torberio.scoop.config.Global;
import com.torberio.scoop.config.Logging;
import com.torberio.scoop.manager.RMSManager;
import com.torberio.scoop.task.TaskConnection;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.math.BigDecimal;

import org.json.JSONObject;

/**
 * One instance acts as listener for both the register and the unregister request, so replies are
 * told apart only by the tag set on each TaskConnection.
 */
public class CloudMessaging implements TaskConnection.TaskConnectionListener{

    private Context context;

    /**
     * The callbacks compare these tag values with equals, so a tag changed here must stay the same
     * string that setTag receives.
     */
    private final String REGISTER_TASK = "register";
    private final String UNREGISTER_TASK = "unregister";
	public CloudMessaging(Context context){

		this.context = context;
	}

	/**
	 * Builds a body with the token and a seconds-based timestamp, then POSTs it to the
	 * registration endpoint. If building the JSON throws, the error is only printed and the
	 * request is still sent with whatever fields were added.
	 */
	private void registerIdToServer(String regId) {
		JSONObject data = new JSONObject();
		try {
			data.put("token", regId);
			// This is seconds since the epoch as a plain decimal string, so 1700000000123 ms
			// is sent as "1700000000.123".
			data.put("timestamp", BigDecimal.valueOf(System.currentTimeMillis(), 3).toPlainString());
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The payload is handed to JSONRequestBuilder together with the constructor's context, not
		// the context passed to registerId.
		String requestString = JSONRequestBuilder.buildRequest(context, data);

        TaskConnection taskConnection = new TaskConnection(context);
        taskConnection.setUrl(Global.PUSH_REGIS);
        taskConnection.setRequest(requestString);
        taskConnection.setRequestMethod("POST");
        taskConnection.setTaskConnectionListener(this);
        taskConnection.setTag(REGISTER_TASK);
        taskConnection.executeRequest();

	}

    /**
     * Sends a null payload to the unregister endpoint, so the body carries only what
     * JSONRequestBuilder adds from the context.
     */
    private void unregisterIdtoServer(){
        String requestString = JSONRequestBuilder.buildRequest(context, null);
        TaskConnection taskConnection = new TaskConnection(context);
        taskConnection.setUrl(Global.PUSH_UNREGIS);
        taskConnection.setRequest(requestString);
        taskConnection.setRequestMethod("POST");
        taskConnection.setTaskConnectionListener(this);
        taskConnection.setTag(UNREGISTER_TASK);
        taskConnection.executeRequest();
        //delete regid
        clearRegistrationId();
    }

    private void clearRegistrationId(){
        // The key "Prefs.Gcm.User" is written out again in each of the four methods that use it,
        // so renaming it means changing all four.
        String PREFS_USER = "Prefs.Gcm.User";
        SharedPreferences gcmPreferences = getGCMPreferences(context);
        SharedPreferences.Editor edit = gcmPreferences.edit();
        edit.remove(PREFS_USER);
        edit.commit();
    }

    /**
     * A missing key and an empty stored string both give false, because the lookup defaults to "".
     */
    public boolean isIdRegistered(){
        String PREFS_USER = "Prefs.Gcm.User";
        SharedPreferences gcmPreferences = getGCMPreferences(context);
        if(gcmPreferences.getString(PREFS_USER, "").equals("")){
            return false;
        }
        return true;
    }
    private void saveRegistrationId(String regId){
		Log.i("", "GCM saveRegistrationId :"+regId);
    	String PREFS_USER="Prefs.Gcm.User";
    	SharedPreferences gcmPreferences = getGCMPreferences(context);
    	SharedPreferences.Editor edit = gcmPreferences.edit();
    	edit.putString(PREFS_USER, regId);
    	edit.commit();
    }

    /**
     * Returns "" when no ID has been saved. It uses the given context rather than the field, but
     * the preferences file and key are the same.
     */
    public String getRegistrationId(Context context){
        String PREFS_USER="Prefs.Gcm.User";
        SharedPreferences gcmPreferences = getGCMPreferences(context);
        return gcmPreferences.getString(PREFS_USER, "");
    }
    
    private SharedPreferences getGCMPreferences(Context context) {
    	// The registration ID is persisted in shared preferences.
    	return context.getSharedPreferences("com.torberio.scoop",
    	Context.MODE_PRIVATE);
    	
    }
    
    /**
     * Runs register, save, RMS registration and the server call in that order on a background
     * thread. The ID is stored locally before the server is told.
     */
    public void registerId(final Context context){
    	 new AsyncTask<Void, Void, Void>() {
    		 @Override
    		 protected Void doInBackground(Void... params) {
				GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
				try {
					String regId = gcm.register("YOUR_GCM_SENDER_ID");
					saveRegistrationId(regId);
					registerRMS(context);
					registerIdToServer(regId);
					registerRMS(context);
				} catch (IOException e) {
					e.printStackTrace();
				}
    		 
				return null;
    		 }

    	}.execute(null, null, null);
    }

    private void registerRMS(Context context) {
        RMSManager.registerRMS(context, "CloudMessaging");
    }

    /**
     * The GCM unregister call comes first. If it throws IOException, the server is not told and
     * the local ID is kept.
     */
    public void unregisterId(final Context context){
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
                try {
                    gcm.unregister();
                    unregisterIdtoServer();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return null;
            }

        }.execute(null, null, null);
    }

    @Override
    public void onPreExecute() {

    }

    @Override
    public void onTaskConnectionFailedWithErrorCode(Object tag, int responseCode) {

    }

    @Override
    public void onTaskRequestSuccess(Object tag, JSONObject response) {
        // A tag other than the two known strings is ignored. A null tag would throw, because
        // equals is called on it.
        if(tag.equals(REGISTER_TASK)){
            Logging.setLog(Logging.LOGTYPE.debug, "com.torberio.scoop", "Register id to server success :" + response.toString(), null);
        }else if(tag.equals(UNREGISTER_TASK)){
            Logging.setLog(Logging.LOGTYPE.debug, "com.torberio.scoop", "Unregister id to server success :" + response.toString(), null);
        }
    }

    @Override
    public void onTaskRequestFailed(Object tag, JSONObject response) {
        if(tag.equals(REGISTER_TASK)){
            Logging.setLog(Logging.LOGTYPE.debug, "com.torberio.scoop", "Register id to server failed :" + response.toString(), null);
        }else if(tag.equals(UNREGISTER_TASK)){
            Logging.setLog(Logging.LOGTYPE.debug, "com.torberio.scoop", "Unregister id to server failed :" + response.toString(), null);
        }
    }
}
