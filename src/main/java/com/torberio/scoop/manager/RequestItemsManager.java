/*
 * Builds item-listing request URLs from the user's saved filter settings, sends them as authorized
 * GET requests, and turns the JSON replies into EditionProductModel lists. requestItemStore and
 * requestItemProduct write grid type, limit and offset into fields before calling genereteItemURL,
 * which reads limit and offset from those fields, so the fields must be set first.
 * processResultStore later reads mEditionGridType and offset from the same instance to decide
 * where the item array sits and whether to refresh the local store cache. The running
 * TaskConnection is held in a static field, so the newest request from any instance replaces the
 * one getTask returns.
 */
package com.torberio.scoop.manager;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.torberio.scoop.component.DatabasePersistentData;
import com.torberio.scoop.component.ItemInfo;
import com.torberio.scoop.component.Util;
import com.torberio.scoop.config.Global;
import com.torberio.scoop.config.Logging;
import com.torberio.scoop.element.DeviceInfo;
import com.torberio.scoop.model.Auth;
import com.torberio.scoop.model.EditionProductModel;
import com.torberio.scoop.model.Filter;
import com.torberio.scoop.model.ParentalControlModel;
import com.torberio.scoop.parser.EditionProductResponseParser;
import com.torberio.scoop.store.element.EditionGridView;
import com.torberio.scoop.task.TaskConnection;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestItemsManager {

    public static final String PATH_SERVICE_PARAM_LIMIT = "limit";
    public static final String PATH_SERVICE_PARAM_OFFSET = "offset";
    public static final String PATH_SERVICE_PARAM_COUNTRY_ID = "country_id";
    public static final String PATH_SERVICE_PARAM_CATEGORY_ID = "category_id";
    public static final String PATH_SERVICE_PARAM_BRAND_ID = "brand_id";
    public static final String PATH_SERVICE_PARAM_ITEM_TYPE_ID = "item_type_id";
    public static final String PATH_SERVICE_PARAM_LANGUAGE_ID = "language_id";
    public static final String PATH_SERVICE_PARAM_VENDOR_ID = "vendor_id";
    public static final String PATH_SERVICE_PARAM_IS_BUFFET = "is_buffet";

    /**
     * Page size used instead of DEFAULT_LIMIT_ITEM for an also-viewed grid on a store screen when
     * recomendation_phone is 0.
     */
    public static final int LIMIT_ITEM_RECOMENDATION_ON_DETAIL = 2;
    /**
     * Page size requestItemProduct uses for every request except the also-viewed case above.
     */
    public static final int DEFAULT_LIMIT_ITEM = 24;
    int recomendation_phone = 0;
    Activity activity;

    Auth userAuth;
    boolean isStorePhone;

    DatabasePersistentData.PersistentTable mCacheTable;
    int mEditionGridType;

    /**
     * Static, so it is shared by every instance, and each request method overwrites it with its
     * new connection.
     */
    static TaskConnection taskStore;

    /**
     * Written by both request methods and read by genereteItemURL for the query, and by
     * processResultStore to tell a first page (offset 0) from later pages.
     */
    int limit, offset;

    View parentView;

    public RequestItemsManager(Activity activity) {
        this.activity = activity;
        userAuth = new Auth(activity);
    }


    public static TaskConnection getTask() {
        return taskStore;
    }

    /**
     * The base URL comes from pathServiceFilterStore and depends on the store-type filter;
     * addParam is appended raw as extra query text, and the listener receives the reply.
     */
    public void requestItemStore(TaskConnection.TaskConnectionListener listener, int editionType, int isRecomend, int limit, int offset, int mTypeItemRequest, String addParam) {
        this.mEditionGridType = editionType;
        this.recomendation_phone = isRecomend;
        this.limit = limit;
        this.offset = offset;
        // Built only after limit and offset are stored, because genereteItemURL reads them from
        // the fields rather than from parameters.
        String genereteUrl = genereteItemURL(pathServiceFilterStore(), addParam, mTypeItemRequest);
        taskStore = new TaskConnection(activity);
        taskStore.setAuthorizationValue(userAuth.getAuthorization());
        taskStore.setNeedAuthorization(true);
        taskStore.setUrl(genereteUrl);
        taskStore.setRequestMethod("GET");
        taskStore.setRequest("");
        taskStore.setTaskConnectionListener(listener);
        taskStore.setTag("Store");
        // The request carries the tag "Store", which the listener receives in its callbacks.
        taskStore.executeRequest();
        Logging.setLog(Logging.LOGTYPE.info, "RequestItemManager", "RequestItemManager-> requestItemStore  :" + genereteUrl, null);
    }


    /**
     * request item product  / service from server
     *
     * @param criteria
     */
    public void requestItemProduct(String criteria,
                                   String modifiedDate,
                                   int productGridType,
                                   int offset,
                                   int recomendation_phone,
                                   boolean isStore,
                                   int mTypeItemRequest, TaskConnection.TaskConnectionListener listener) {
        this.mEditionGridType = productGridType;
        this.recomendation_phone = recomendation_phone;
        // It is overridden just below for an also-viewed store request with recomendation_phone 0.
        this.limit = DEFAULT_LIMIT_ITEM;
        this.offset = offset;
        // Example: an also-viewed grid with isStore true and recomendation_phone 0 requests 2
        // items instead of 24. Setting recomendation_phone to 1 changes only the parameter, whose
        // value appears in the log below; the field keeps the value stored above.
        if (productGridType == EditionGridView.EDITION_GRID_TYPE_ALSO_VIEWED && isStore && recomendation_phone == 0) {
            Log.i("", "------> Search Activity requestDataFromService mLimit_2 = 2");
            recomendation_phone = 1;
            this.limit = LIMIT_ITEM_RECOMENDATION_ON_DETAIL;
        }
        // Here criteria is the base URL and modifiedDate is passed in as the extra query text.
        String genereteUrl = genereteItemURL(criteria, modifiedDate, mTypeItemRequest);
        Logging.setLog(Logging.LOGTYPE.info, "RequestItemManager", "RequestItemManager->  requestItemStore genereteUrl:" + genereteUrl +
                "" +
                " mEditionGridType :" + mEditionGridType + " recomendation_phone:" + recomendation_phone + " limit :" + this.limit + " offset", null);
        taskStore = new TaskConnection(activity);
        taskStore.setAuthorizationValue(userAuth.getAuthorization());
        taskStore.setNeedAuthorization(true);
        taskStore.setUrl(genereteUrl);
        taskStore.setRequestMethod("GET");
        taskStore.setRequest("");
        taskStore.setTaskConnectionListener(listener);
        taskStore.setTag("Store");
        taskStore.executeRequest();
    }

    /**
     * mItemurl is joined directly to the query, so it must already end where a parameter can
     * start; the free-store base built in pathServiceFilterStore ends with "&" for this reason.
     * Example: offset 0, limit 24 and additionalParam "item_type_id=1" give
     * "...&offset=0&limit=24&item_type_id=1", followed by any parental-control, brand or vendor
     * parameters.
     */
    private String genereteItemURL(String mItemurl, String additionalParam, int mTypeItemRequest) {
        new Filter(activity);
        //no include : thumb profile, longdesc, profile details, screenshots, images
        String url = new StringBuilder().append(mItemurl).append("item_status=9&is_active=true&expand=ext&fields=parental_control,media_base_url,id,authors,issue_number,display_offers,thumb_image_normal,thumb_image_highres,item_type_id,brand_id,is_latest,restricted_countries,allowed_countries,vendor,name")
                .append("&display_offer_plid=2&")
                .append("offset").append("=").append(this.offset).append("&")
                .append("limit").append("=").append(this.limit).append("&")
                .append(additionalParam).toString();

        // Request type 3 never gets the parental-control parameter, even when the setting is on.
        if (ParentalControlModel.isParentalControlEnable(activity) && mTypeItemRequest != 3)
            url = new StringBuilder().append(url).append("&parental_control_id=1").toString();

        // BRAND ID && VENDOR ID
        if (mTypeItemRequest != 2) {
            // Request type 2 skips both white-label parameters; for other types the brand is added
            // only when its id is positive.
            if (Global.SCOOP_WL_BRAND_ID > 0) {
                url = new StringBuilder().append(url).append("&brand_id=").append(Global.SCOOP_WL_BRAND_ID).toString();
            }

            // The vendor id is a string, and "-1" means no vendor parameter is added.
            if (!Global.SCOOP_WL_VENDOR_ID.equals("-1")) {
                url = new StringBuilder().append(url).append("&vendor_id=").append(Global.SCOOP_WL_VENDOR_ID).toString();
            }
        }


        Logging.setLog(Logging.LOGTYPE.info, "additional param", "genereteItemURL:" + additionalParam + " typeItemRequest :" + mTypeItemRequest, null);
        Logging.setLog(Logging.LOGTYPE.info, "additional param", "completeUrl:" + url, null);

        return url;
    }

    /**
     * Builds "key=value&" pairs only for filters that are set: -1 means no media type, and 0 means
     * no country, language or category. Example: media type 1, country 5 and buffet on give
     * "item_type_id=1&country_id=5&is_buffet=1".
     */
    public String getParamFilterUrl() {
        Filter filter = new Filter(activity);
        String urlPathMediaType = "";
        int mediaType = filter.getFilterMediaType();
        int mCountryId = filter.getCountryId();
        int mLanguageId = filter.getLanguageID();
        int mCateogryID = filter.getCategoryID();
        boolean mBuffetStoreType = filter.isFilterBuffetStore();
        if (mediaType != -1) {
            urlPathMediaType = new StringBuilder().append(urlPathMediaType).append(PATH_SERVICE_PARAM_ITEM_TYPE_ID).append("=").append(mediaType).append("&").toString();
        }

        if (mCountryId != 0) {
            urlPathMediaType = new StringBuilder().append(urlPathMediaType).append(PATH_SERVICE_PARAM_COUNTRY_ID).append("=").append(mCountryId).append("&").toString();
        }

        if (mLanguageId != 0) {
            urlPathMediaType = new StringBuilder().append(urlPathMediaType).append(PATH_SERVICE_PARAM_LANGUAGE_ID).append("=").append(mLanguageId).append("&").toString();
        }

        if (mCateogryID != 0) {
            urlPathMediaType = new StringBuilder().append(urlPathMediaType).append(PATH_SERVICE_PARAM_CATEGORY_ID).append("=").append(mCateogryID).append("&").toString();
        }

        // The buffet parameter applies only to media type 1, whatever the buffet flag is for other
        // types.
        if (mediaType == 1 && mBuffetStoreType) {
            urlPathMediaType = new StringBuilder().append(urlPathMediaType).append(PATH_SERVICE_PARAM_IS_BUFFET).append("=1").append("&").toString();
        }

        // drop the trailing '&', if any filter was added
        String tmp = urlPathMediaType;
        // With no filter set the string stays empty and is returned as "", so there is no
        // character to trim.
        if (!tmp.isEmpty())
            urlPathMediaType = tmp.substring(0, tmp.length() - 1);


        return urlPathMediaType;
    }

    /**
     * Store type 1 uses the latest-items URL, type 3 uses the same URL plus "is_free=true&", and
     * any other value uses the popular-items URL.
     */
    private String pathServiceFilterStore() {
        Filter filter = new Filter(activity);
        String urlPathStore = "";

        if (filter.getFilterStoreType() == 1
                || filter.getFilterStoreType() == 3) {

            if (filter.getFilterStoreType() == 1)
                urlPathStore = Global.COR_RETRIEVE_LATEST_ITEMS_URL;
            else
                urlPathStore = new StringBuilder().append(Global.COR_RETRIEVE_LATEST_ITEMS_URL).append("is_free=true").append("&").toString();
        } else {

            urlPathStore = Global.COR_RETRIEVE_POPULAR_ITEMS_URL;
        }


        return urlPathStore;
    }

    /**
     * process store request
     */
    public ArrayList<EditionProductModel> processResultStore(boolean isFromService, JSONObject response, DatabasePersistentData.PersistentTable mCacheTable) {
        // The filter values read here decide which cached rows are replaced when a first page is
        // saved to the local store.
        Filter filter = new Filter(activity);
        int mediaTypeValue = filter.getFilterMediaType();
        int storeTypeValue = filter.getFilterStoreType();
        boolean isBuffetStore = filter.isFilterBuffetStore();
        ArrayList<EditionProductModel> newEditionProductArrayList = new ArrayList<EditionProductModel>();
        JSONArray editions = new JSONArray();
        try {
            // Service replies keep items under "items"; other replies do too, except on the store
            // grid, where they sit under "response" then "data". If parsing fails, editions stays
            // an empty array and an empty list is returned.
            if (isFromService) {
                editions = response.getJSONArray("items");


            } else {
                if (mEditionGridType == EditionGridView.EDITION_GRID_TYPE_STORE) {
                    editions = response.getJSONObject("response").getJSONArray("data");

                } else {

                    editions = response.getJSONArray("items");
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Logging.setLog(Logging.LOGTYPE.info, "is from service", " is from service=" + isFromService + " this.offset = " + offset + " mCacheTable =" + mCacheTable + " processResult response=" + response, null);

        //TODO,optimize : taking some data from local database, based on common sense. By filters etc.

        editions = checkAvailableItems(editions);


        // isNull(0) is also true for an empty array, so a reply with no items skips parsing and
        // returns an empty list.
        if (!editions.isNull(0)) //recheck
        {
            // A first page from the service with a cache table replaces the cached rows for the
            // current media and store type with the new items. A later page is only parsed. A
            // first page that did not come from the service matches neither branch and returns an
            // empty list.
            if (offset == 0 && isFromService) {
                if (mCacheTable != null) {

                    try {

                        newEditionProductArrayList = EditionProductResponseParser.parsedArrayFromArray(editions);
                        // Magazines (media type 1) in buffet mode clear the cache with the
                        // magazine-specific removal; every other case clears it by media and store
                        // type.
                        if (mediaTypeValue == 1) {
                            if (isBuffetStore)
                                EditionProductModel.removeStoreByTypeMagazine(mediaTypeValue, storeTypeValue, isBuffetStore);
                            else
                                EditionProductModel.removeStoreByType(mediaTypeValue, storeTypeValue);
                        } else {
                            EditionProductModel.removeStoreByType(mediaTypeValue, storeTypeValue);
                        }
                        Logging.setLog(Logging.LOGTYPE.info, "", "insert  processResult :" + newEditionProductArrayList.size(), null);
                        EditionProductModel.insertStoreProductToDB(newEditionProductArrayList);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }


                } else {
                    newEditionProductArrayList = EditionProductResponseParser.parsedArrayFromArray(editions);
                    Logging.setLog(Logging.LOGTYPE.info, "", "process result else  offset == 0 && isFromService  not mCacheTable" + mCacheTable + " new :" + newEditionProductArrayList.size(), null);
                }


            } else if (offset > 0) {
                newEditionProductArrayList = EditionProductResponseParser.parsedArrayFromArray(editions);

            }

        }
        return newEditionProductArrayList;
    }

    /**
     * Changes the item objects in place and returns the same array, adding "is_available" and
     * "storeTypeValue" to each item so the parsed models carry them.
     */
    public JSONArray checkAvailableItems(JSONArray jsonArray) {

        if (!jsonArray.isNull(0)) {
            // Check available country
            Filter filter = new Filter(activity);
            int storeTypeValue = filter.getFilterStoreType();
            String deviceCountryCode = "";

            try {
                // If the country lookup throws, the code is left as "" and the check still runs
                // for every item.
                deviceCountryCode = DeviceInfo.getCountryCode(activity);

            } catch (Exception ex) {
            }

            //Set free /buy
            ItemInfo item = new ItemInfo(activity);
            for (int x = 0; x < jsonArray.length(); x++) {
                try {
                    JSONObject objItem = jsonArray.getJSONObject(x);

                    JSONArray restrictedCountries = new JSONArray();
                    JSONArray allowedCountries = new JSONArray();

                    try {
                        // A missing, null or empty country list is passed on as an empty array.
                        if (!objItem.isNull("restricted_countries") && !objItem.getJSONArray("restricted_countries").isNull(0))
                            restrictedCountries = objItem.getJSONArray("restricted_countries");

                        if (!objItem.isNull("allowed_countries") && !objItem.getJSONArray("allowed_countries").isNull(0))
                            allowedCountries = objItem.getJSONArray("allowed_countries");


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    boolean availableInCountry = item.getItemAvailableToBought(deviceCountryCode, allowedCountries, restrictedCountries);


                    objItem.put("is_available", availableInCountry);
                    objItem.put("storeTypeValue", storeTypeValue);

                } catch (JSONException e) {
                    // An entry that is not a JSON object, or cannot be updated, is logged and
                    // skipped; the loop goes on with the next index.
                    Util.log("error add data=" + e.getMessage());
                }
            }


        }

        return jsonArray;
    }
}
