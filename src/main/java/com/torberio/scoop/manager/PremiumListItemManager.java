/*
 * Fetches the brands of one fixed premium offer and passes them to a listener. loadData sends an
 * authorized GET tagged PREMIUM_LIST_ITEM_TAG, with this object as the connection listener.
 * onTaskRequestSuccess takes the first entry of the offers array and parses its brands array with
 * PremiumListItemParser. The result reaches the caller only through the listener set with
 * setPremiumListItemManagerListener. If no listener is set when the response arrives, results and
 * connection errors are dropped.
 */
package com.torberio.scoop.manager;

import android.content.Context;

import com.torberio.scoop.config.Global;
import com.torberio.scoop.model.Auth;
import com.torberio.scoop.model.PremiumListItemModel;
import com.torberio.scoop.parser.PremiumListItemParser;
import com.torberio.scoop.task.TaskConnection;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PremiumListItemManager implements TaskConnection.TaskConnectionListener {

    private static String TAG = PremiumListItemManager.class.getName();
    /**
     * Requests offer 43103 with the ext expansion.
     */
    private static String PREMIUM_LIST_ITEM_URL =
            Global.COR_RETRIEVE_OFFER +
                    "offer_id=" + "43103" + "&" +
                    "expand=ext";

    /**
     * Callbacks are filtered on this tag, so they act only on responses from loadData.
     */
    public static final int PREMIUM_LIST_ITEM_TAG = 1;
    /**
     * Static, so each new instance replaces the context that every instance uses for its next
     * request.
     */
    private static Context context;
    private Auth auth;


    public PremiumListItemManager(Context context, Auth auth) {
        PremiumListItemManager.context = context;
        this.auth = auth;
    }

    public interface PremiumListItemManagerListener {
        public void onRequestPremiumListItemSuccess(Object tag,  ArrayList<PremiumListItemModel> arrPremiumItem);
        public void onRequestPremiumListItemFailed(Object tag,  int requestCode);
    }

    private PremiumListItemManagerListener premiumListItemManagerListener = null;

    public void loadData(){


        TaskConnection taskConnection = new TaskConnection(context);
        taskConnection.setUrl(PREMIUM_LIST_ITEM_URL);
        taskConnection.setTag(PREMIUM_LIST_ITEM_TAG);
        taskConnection.setTaskConnectionListener(this);
        taskConnection.setRequestMethod("GET");
        taskConnection.setNeedAuthorization(true);
        taskConnection.setAuthorizationValue(auth.getAuthorization());
        taskConnection.setRequest("");
        taskConnection.executeRequest();
    }

    @Override
    public void onPreExecute() {

    }

    @Override
    public void onTaskConnectionFailedWithErrorCode(Object tag, int errorCode) {
        if(tag.equals(PREMIUM_LIST_ITEM_TAG)){
            if(premiumListItemManagerListener != null)
                premiumListItemManagerListener.onRequestPremiumListItemFailed(tag, errorCode);
        }
    }



    @Override
    public void onTaskRequestFailed(Object tag, JSONObject response) {
    }


    @Override
    public void onTaskRequestSuccess(Object tag, JSONObject response) {

        if(tag.equals(PREMIUM_LIST_ITEM_TAG)){


            try {

                // Only the first offer is read. If the offers array is empty, this throws, and the
                // catch leaves the listener uncalled.
                JSONObject offerJSON = response.getJSONArray(PremiumListItemModel.SCOOP_SERVICE_OFFERS).getJSONObject(0);
                JSONArray brandArray = offerJSON.getJSONArray(PremiumListItemModel.SCOOP_SERVICE_BRANDS);

                ArrayList<PremiumListItemModel> arrPremiumItem = PremiumListItemParser.parsedArrayFromArray(brandArray);

                if(premiumListItemManagerListener != null)
                    premiumListItemManagerListener.onRequestPremiumListItemSuccess(tag, arrPremiumItem);

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }



        }

    }

    public void setPremiumListItemManagerListener(PremiumListItemManagerListener premiumListItemManagerListener) {
        this.premiumListItemManagerListener = premiumListItemManagerListener;
    }
}
