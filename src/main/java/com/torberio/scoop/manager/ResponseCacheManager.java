/*
 * Stores and looks up cached API responses keyed by request URL in the scoopcor_response_cache
 * table. The static methods use a static Context that the most recent constructor call stored, so
 * an instance must be created before they are used. Saving deletes any row with the same URL and
 * then inserts the new one, so this path leaves one row per URL. Lookup parses the first matching
 * row into a ResponseCacheModel, or returns null.
 */
package com.torberio.scoop.manager;

import android.content.Context;

import com.torberio.scoop.component.DatabasePersistentData;
import com.torberio.scoop.config.Global;
import com.torberio.scoop.config.Logging;
import com.torberio.scoop.model.ResponseCacheModel;
import com.torberio.scoop.parser.ResponseCacheParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseCacheManager {
    private static String TAG_NAME = ResponseCacheManager.class.getName();
    /**
     * Static, so each new instance replaces the context used by every static method.
     */
    private static Context context;

    public ResponseCacheManager(Context context) {
        this.context = context;
    }

    /**
     * The reply is stored as its JSON text; a null jsonResponse throws NullPointerException here,
     * before anything is saved.
     */
    public static void generateResponseCacheModel(String urlApi, int lastModified, int lastRequest, String ETag, JSONObject jsonResponse) {

        ResponseCacheModel responseCacheModel = new ResponseCacheModel();

        responseCacheModel.URL = urlApi;
        responseCacheModel.LAST_MODIFIED = lastModified;
        responseCacheModel.LAST_REQUEST = lastRequest;
        responseCacheModel.E_TAG = ETag;
        responseCacheModel.JSON_RESPONSE = jsonResponse.toString();

        saveToDatabase(context, responseCacheModel);
    }

    private static void saveToDatabase(Context context, ResponseCacheModel responseCacheModel) {
        try {
            Logging.setLog(Logging.LOGTYPE.debug, TAG_NAME, "Save responseCacheModel : getUrl = " + responseCacheModel.URL + " | getLastModified = " + responseCacheModel.LAST_MODIFIED + " | getLastRequest = " + responseCacheModel.LAST_REQUEST + " | getEtag = " + responseCacheModel.E_TAG + " | getJsonResponse = " + responseCacheModel.JSON_RESPONSE, null);

            // insertData takes an array of rows, so the single row is wrapped in a one-element
            // array.
            JSONArray datas = new JSONArray();

            JSONObject data = new JSONObject();
            data.put(ResponseCacheModel.SCOOP_SERVICE_URL, responseCacheModel.URL);
            data.put(ResponseCacheModel.SCOOP_SERVICE_LAST_MODIFIED, responseCacheModel.LAST_MODIFIED);
            data.put(ResponseCacheModel.SCOOP_SERVICE_LAST_REQUEST, responseCacheModel.LAST_REQUEST);
            data.put(ResponseCacheModel.SCOOP_SERVICE_ETAG, responseCacheModel.E_TAG);
            data.put(ResponseCacheModel.SCOOP_SERVICE_JSON_RESPONSE, responseCacheModel.JSON_RESPONSE);

            /**** SAVE TO DATABASE *****/
            datas.put(data);

            // quotes in the url are escaped for the SQL literal
            String whereClause = "url = '" + String.valueOf(responseCacheModel.URL).replace("'", "''") + "'";

            // Remove data from table
            DatabasePersistentData.deleteData(context, DatabasePersistentData.PersistentTable.scoopcor_response_cache, whereClause);

            //Insert data to table
            DatabasePersistentData.insertData(context, DatabasePersistentData.PersistentTable.scoopcor_response_cache, datas, null);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            // Other errors are logged only in debug mode but always printed; a JSONException is
            // only printed.
            if (Global.DEBUG_MODE)
                Logging.setLog(Logging.LOGTYPE.error, TAG_NAME, "Save responseCache error to table. ", ex);

            ex.printStackTrace();
        }

    }

    /**
     * Although it declares JSONException, every error is caught inside, so the caller gets null
     * for no matching row, a non-200 code or any failure. An empty "data" array makes
     * getJSONObject(0) throw, which also ends in null.
     */
    public static ResponseCacheModel getCacheDataObjFromDB(String apiUrl) throws JSONException {
        ResponseCacheModel responseCacheModel = null;

        try {
            String tableName = DatabasePersistentData.getTableName(DatabasePersistentData.PersistentTable.scoopcor_response_cache);
            // quotes in the url are escaped for the SQL literal
            String additionalQuery = " WHERE " + tableName + ".url = '" + String.valueOf(apiUrl).replace("'", "''") + "'";

            // add tablename
            ArrayList<String> tableNames = new ArrayList<String>();
            tableNames.add(tableName);

            // field names with its table names
            ArrayList<String> fields = DatabasePersistentData.getFieldNames(DatabasePersistentData.PersistentTable.scoopcor_response_cache);
            // _id is added to the table's field names, and every name is then prefixed with the
            // table name, as the join query expects.
            fields.add("_id");
            for (int i = 0; i < fields.size(); i++) {
                fields.set(i, tableName + "." + fields.get(i));
            }

            // No join clause or trailing clause is passed; only the WHERE text filters the rows by
            // URL.
            JSONObject response = DatabasePersistentData.loadInnerJoinDataWithCustomJoin(context, tableNames, fields, "", additionalQuery, "");

            Logging.setLog(Logging.LOGTYPE.debug, TAG_NAME, "getCacheDataObjFromDB : " + response.toString(), null);

            if (response.getJSONObject("response").getInt("code") == 200) {
                JSONObject objData = response.getJSONObject("response").getJSONArray("data").getJSONObject(0);

                if (objData != null) {
                    responseCacheModel = ResponseCacheParser.parsedJsonObject(objData);

                    return responseCacheModel;
                }

            }

        } catch (Exception ex) {
            Logging.setLog(Logging.LOGTYPE.error, TAG_NAME, "getCacheDataObjFromDB error. ", ex);
            ex.printStackTrace();
        }

        return responseCacheModel;
    }

}
