/*
 * Fills in missing parental control ids for downloaded editions. migrationParentalControl reads
 * every row of the downloads table and collects all edition ids, plus a flag for whether any row
 * has a parental_control_id of 0. Only when that flag is set does it call
 * requestParentalControlByEditionId, whose authorized GET reports back through the inline
 * listener. On success, processParentalResponse turns the "items" array into
 * ParentalModelMigration pairs and updateTableDownload writes each id back by edition_id. The
 * static context saved at the start is reused later to reload and log the table.
 */
package com.torberio.scoop.manager;

import android.content.Context;
import android.util.Log;

import com.torberio.scoop.application.AppDelegate;
import com.torberio.scoop.component.DatabasePersistentData;
import com.torberio.scoop.config.Global;
import com.torberio.scoop.config.Logging;
import com.torberio.scoop.model.Auth;
import com.torberio.scoop.task.TaskConnection;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills in the parental_control_id of downloaded editions that have none,
 * by requesting it from the server and updating the downloads table.
 */
public class ParentalControlMigrationManager {

    /**
     * Set on each migration call and read again in updateTableDownload when it reloads the table
     * after writing.
     */
    public static Context context;
    /**
     * Replaced with a new list on each migration call and filled with every edition id found in
     * the downloads table.
     */
    static ArrayList<Integer> listEdition ;

    static public void migrationParentalControl(Context context) {
        Log.i("", "ParentalControlMigrationManager entered");
        ParentalControlMigrationManager.context=context;

        boolean isParentalEmpty=false;
        String itemIDs="";
         listEdition = new ArrayList<Integer>();
        try {
            // Loads the whole downloads table with no filter; the rows sit under response.data.
            JSONObject json = DatabasePersistentData.loadData(context,DatabasePersistentData.PersistentTable.downloads, null, null).getJSONObject("response");
            Log.i("", "migrationParentalControl :" + json);
            JSONArray jsonArray = json.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject data = jsonArray.getJSONObject(i);
                int itemID = data.getInt("edition_id");
                // A value of 0 counts as a missing id. One such row is enough to trigger the
                // request, and the request then covers every collected edition, not only the rows
                // with 0.
                if ( data.getInt("parental_control_id") == 0 ){
                    Logging.setLog(Logging.LOGTYPE.info, "isParentalControlFound", "isParentalControlFound NOT FOUND  at :" + itemID, null);
                    isParentalEmpty=true;
                }

                itemIDs=itemIDs+itemID+",";
                listEdition.add(itemID);
            }
            // Drops the trailing comma, so ids 3 and 7 become "3,7". If the table is empty,
            // substring(0, -1) throws and the catch below swallows it; the flag stays false, so
            // nothing is requested.
            itemIDs = itemIDs.substring(0, itemIDs.length() - 1);
            Logging.setLog(Logging.LOGTYPE.info, "", "ParentalControlMigrationManager -> isParentalControlFound  thereParentalEmpty:"+isParentalEmpty+" dataDownload:" + itemIDs+" json"+json+" itemIDs:"+itemIDs, null);

        }catch (Exception e){
        }

        if ( isParentalEmpty ) {
            requestParentalControlByEditionId(context, itemIDs, new TaskConnection.TaskConnectionListener() {
                @Override
                public void onPreExecute() {

                }

                @Override
                public void onTaskConnectionFailedWithErrorCode(Object tag, int errorCode) {

                }

                @Override
                public void onTaskRequestSuccess(Object tag, JSONObject response) {
                    // Runs once the server answers; each returned item is written back into the
                    // downloads table.
                    ArrayList<ParentalModelMigration> parentalList = processParentalResponse(response);
                    updateTableDownload(parentalList);
                    Logging.setLog(Logging.LOGTYPE.info, "", "ParentalControlMigrationManager -> onTaskRequestSuccess-parental :" + response, null);

                }

                @Override
                public void onTaskRequestFailed(Object tag, JSONObject response) {
                    Logging.setLog(Logging.LOGTYPE.info, "", "ParentalControlMigrationManager -> onTaskRequestFailed:" + response, null);
                }
            });
        }
    }

    /**
     * Requests the parental control ids of the given comma separated item ids.
     */
    public  static  void requestParentalControlByEditionId(Context context , String itemIDs,TaskConnection.TaskConnectionListener taskConnectionListener){

        Logging.setLog(Logging.LOGTYPE.info , "", "ParentalControlMigrationManager ->  requestParentalControlByEditionId", null);
        String url = getURL(itemIDs);
        Auth auth = new Auth(context);

        TaskConnection taskConnection = new TaskConnection(context);
        taskConnection.setNeedAuthorization(true);
        taskConnection.setAuthorizationValue(auth.getAuthorization());
        taskConnection.setUrl(url);
        taskConnection.setTaskConnectionListener(taskConnectionListener);
        taskConnection.setRequestMethod("GET");
        taskConnection.setRequest("");
        taskConnection.setTag("");
        taskConnection.executeRequest();
    }


    /**
     * Builds the query on Global.COR_RETRIEVE_ITEM_URL and asks only for the id and
     * parental_control_id fields of the listed items.
     */
    public static String getURL(String itemIDs){

        String url = Global.COR_RETRIEVE_ITEM_URL;
        String param = ("?item_id=" + (itemIDs+","+itemIDs) + "&fields=" + "id" + "," + "parental_control_id");
        url = url + param;
        return url;
    }

    public static  ArrayList<ParentalModelMigration> processParentalResponse(JSONObject response) {

        ArrayList<ParentalModelMigration> parentalList = new ArrayList<ParentalModelMigration>();
        try {
            // If the JSON is malformed partway through, the catch returns the pairs parsed up to
            // that point.
            JSONArray jsonArray = response.getJSONArray("items");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                int itemId = json.getInt("id");
                int parentalControlId = json.getInt("parental_control_id");

                ParentalModelMigration parentalModelObject = new ParentalModelMigration();
                parentalModelObject.itemId = itemId;
                parentalModelObject.parentalControlID = parentalControlId;
                parentalList.add(parentalModelObject);
            }
        } catch (JSONException ex){
            ex.printStackTrace();
        }
        return parentalList;
    }

    public static void updateTableDownload( ArrayList<ParentalModelMigration> parentalUpdateList ){

        // The try sits inside the loop, so one failed update does not stop the remaining items.
        for (int i=0 ; i<parentalUpdateList.size(); i++ ) {

            try {
                JSONObject updateParamJson = new JSONObject();
                updateParamJson.put("parental_control_id", parentalUpdateList.get(i).parentalControlID);
                // Matches rows by edition_id, using the item id the server sent back.
                DatabasePersistentData.updateData(AppDelegate.getContext(), DatabasePersistentData.PersistentTable.downloads, updateParamJson, "edition_id = " + parentalUpdateList.get(i).itemId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        try {
            // Re-reads the table only to log its state after the updates.
            JSONObject json = DatabasePersistentData.loadData(context, DatabasePersistentData.PersistentTable.downloads, null, null).getJSONObject("response");
            Logging.setLog(Logging.LOGTYPE.info, "", "ParentalControlMigrationManager -> After update data  :" + json, null);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Holds one server item id together with its parental control id, as passed from
     * processParentalResponse to updateTableDownload.
     */
    static public class ParentalModelMigration {
        public int itemId;
        public int parentalControlID;
    }
}
