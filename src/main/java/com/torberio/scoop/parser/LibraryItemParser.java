/*
 * Turns a JSON array of library edition objects into a list of LibraryItemModel, one model per
 * non-null entry. parsedArrayFromArray walks the array and hands each object to
 * parsedJsonObjectCategory, which copies the listed keys as strings. It then builds local
 * thumbnail and cover file paths under Global.DEFAULT_DOWNLOAD_PATH and sets access permission to
 * Global.ACCESS_DENIED. Parsing is tolerant: a JSON error is printed and whatever has been filled
 * so far is kept, so callers can receive partly filled models or a shortened list.
 */
package com.torberio.scoop.parser;

import com.torberio.scoop.config.Global;
import com.torberio.scoop.model.LibraryItemModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LibraryItemParser {

        /**
         * Keys of each edition object in the service response, read in parsedJsonObjectCategory;
         * they are public and non-final, so reassigning one changes what every later parse looks
         * up.
         */
        public static String SCOOP_SERVICE_EDITION_ID = "edition_id";
        public static String SCOOP_SERVICE_MAGAZINE_NAME = "magazine_name";
        public static String SCOOP_SERVICE_MEDIA_TYPE = "media_type";
        public static String SCOOP_SERVICE_OFFER_ID  = "offer_id";
        public static String SCOOP_SERVICE_MAGAZINE_THUMB_FOLDER = "magazine_thumb_folder";
        public static String SCOOP_SERVICE_COVER_URL = "cover_url";
        public static String SCOOP_SERVICE_PUBLISH_DATE = "publish_date";
        public static String SCOOP_SERVICE_EDITION_NAME = "edition_name";
        public static String SCOOP_SERVICE_DOWNLOADED_BYTE = "downloaded_byte";
        public static String SCOOP_SERVICE_EDITION_FILE_VERSION_INFO = "edition_file_version_info";
        public static String SCOOP_SERVICE_MEDIA_ID = "media_id";
        public static String SCOOP_SERVICE_EDITION_CODE = "edition_code";
        public static String SCOOP_SERVICE_ITEM_PURCHASE_TYPE = "item_purchase_type";
        public static String SCOOP_SERVICE_DOWNLOAD_STATUS = "download_status";
        public static String SCOOP_SERVICE_DOWNLOAD_PERCENTAGE = "download_percentage";
        public static String SCOOP_SERVICE_DESCRIPTION = "description";
        public static String SCOOP_SERVICE_CONTENT_LENGTH = "content_length";
        public static String SCOOP_SERVICE_FILE_VERSION_INFO = "file_version_info";
        public static String SCOOP_SERVICE_MEDIA_ALREADY_OPEN = "media_already_open";
        public static String SCOOP_SERVICE_CONTENT_TYPE = "content_type";
        public static String SCOOP_SERVICE_LAST_ACCESSED = "last_accessed";
        public static String SCOOP_SERVICE_PARENTAL_CONTROL = "parental_control_id";
    /**
     * Builds the result in array order, skipping null entries and adding every model returned. A
     * JSONException ends the loop early, and the list built up to that point is still returned
     * rather than an exception.
     */
    public static ArrayList<LibraryItemModel> parsedArrayFromArray(
            JSONArray storeArray)
    {
        ArrayList<LibraryItemModel> resultParser = new ArrayList<LibraryItemModel>();
        try {
            for(int i = 0;i<storeArray.length();i++)
            {
                // JSONObject.NULL prints as "null", so this test is what filters out JSON null
                // entries before the cast below.
                if(storeArray.get(i).toString()==null || storeArray.get(i).toString().equals(null) || storeArray.get(i).toString().equals("null"))
                {
                    continue;
                }
                JSONObject editionObject = (JSONObject)storeArray.get(i);
                LibraryItemModel resultData = parsedJsonObjectCategory(editionObject);
                if(resultData!=null)
                {
                    resultParser.add(resultData);
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return resultParser;
    }

    /**
     * Reads each key with data.get, which throws when the key is absent, so the first missing key
     * stops the copying. That field and every later one keep the model's defaults, and the partly
     * filled model is still returned, never null.
     */
    private static LibraryItemModel parsedJsonObjectCategory(JSONObject data)
    {
        LibraryItemModel libraryItemModel = new LibraryItemModel();

        try {
            libraryItemModel.setEditionId((data.get(SCOOP_SERVICE_EDITION_ID).toString()));
            libraryItemModel.setMagazineName((data.get(SCOOP_SERVICE_MAGAZINE_NAME).toString()));
            libraryItemModel.setMediaType((data.get(SCOOP_SERVICE_MEDIA_TYPE).toString()));
            libraryItemModel.setOfferId((data.get(SCOOP_SERVICE_OFFER_ID).toString()));
            libraryItemModel.setMagazineThumbFolder((data.get(SCOOP_SERVICE_MAGAZINE_THUMB_FOLDER).toString()));
            libraryItemModel.setCoverUrl((data.get(SCOOP_SERVICE_COVER_URL).toString()));
            libraryItemModel.setPublishDate((data.get(SCOOP_SERVICE_PUBLISH_DATE).toString()));
            libraryItemModel.setEditionName((data.get(SCOOP_SERVICE_EDITION_NAME).toString()));
            libraryItemModel.setDownloadByte((data.get(SCOOP_SERVICE_DOWNLOADED_BYTE).toString()));
            libraryItemModel.setFileVersionInfo((data.get(SCOOP_SERVICE_EDITION_FILE_VERSION_INFO).toString()));
            libraryItemModel.setMediaId((data.get(SCOOP_SERVICE_MEDIA_ID).toString()));
            libraryItemModel.setEditionCode((data.get(SCOOP_SERVICE_EDITION_CODE).toString()));
            libraryItemModel.setItemPurchaseType((data.get(SCOOP_SERVICE_ITEM_PURCHASE_TYPE).toString()));
            libraryItemModel.setDownloadStatus((data.get(SCOOP_SERVICE_DOWNLOAD_STATUS).toString()));
            libraryItemModel.setDescription((data.get(SCOOP_SERVICE_DESCRIPTION).toString()));
            libraryItemModel.setContentLength((data.get(SCOOP_SERVICE_CONTENT_LENGTH).toString()));
            libraryItemModel.setFileVersionInfo((data.get(SCOOP_SERVICE_FILE_VERSION_INFO).toString()));
            libraryItemModel.setMediaAlreadyOpen((data.get(SCOOP_SERVICE_MEDIA_ALREADY_OPEN).toString()));
            libraryItemModel.setContentType((data.get(SCOOP_SERVICE_CONTENT_TYPE).toString()));
            libraryItemModel.setLastAccessed((data.get(SCOOP_SERVICE_LAST_ACCESSED).toString()));

            // Derives the local thumbnail location from the thumb folder, e.g. folder "abc" gives
            // DEFAULT_DOWNLOAD_PATH + "SCOOP/abc/thumbs/1.png". It must run after the setters
            // above because it reads the folder back from the model.
            String thumbsPath = Global.DEFAULT_DOWNLOAD_PATH + "SCOOP/" + libraryItemModel.getMagazineThumbFolder() + "/" + "thumbs/" + "1.png";
            libraryItemModel.setThumbsPath(thumbsPath);
            // Requires the edition id to be a decimal integer string. Integer.valueOf drops
            // leading zeros, so id "007" gives DEFAULT_DOWNLOAD_PATH + "SCOOP/covers/7.png". A
            // non-numeric id throws NumberFormatException, which the JSONException catch does not
            // handle.
            String coverPath = Global.DEFAULT_DOWNLOAD_PATH + "SCOOP/" + "covers/" + Integer.valueOf(libraryItemModel.getEditionId()) + ".png";
            libraryItemModel.setCoverPath(coverPath);
            libraryItemModel.setAccessPermission(Global.ACCESS_DENIED);
            // getInt accepts a JSON number or a numeric string; anything else throws and leaves
            // the parental control id at its default.
            libraryItemModel.setParentalControlID(data.getInt(SCOOP_SERVICE_PARENTAL_CONTROL));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return libraryItemModel;
    }

}
