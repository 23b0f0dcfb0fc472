/*
 * Builds a StoreDetailModel from one store item's detail JSON. Most scalar fields fall back to a
 * default ("0", "", 1 or true) when absent or JSON null, since isNull is true in both cases.
 * Availability is delegated to isAvailable, which checks the device country against the item's
 * country lists. The display_offers array supplies the offer id list, the buffet flag and, from
 * its first entry only, the free flag, prices and discount data. Everything runs in one try block,
 * so a JSON error stops parsing and returns a partly filled model.
 */
package com.torberio.scoop.parser;

import android.content.Context;
import android.util.Log;

import com.torberio.scoop.component.ItemInfo;
import com.torberio.scoop.element.DeviceInfo;
import com.torberio.scoop.model.StoreDetailModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreDetailParserResponse {

	public static StoreDetailModel parserStoreDetailJSON(JSONObject storeDetailJson,Context context)
    {
        StoreDetailModel storeDetailModel = new StoreDetailModel();

        // A JSONException anywhere below skips all remaining fields; the model is still returned.
        try {

            // Defaults to "0" so that parseInt yields 0 for an absent id. A present but
            // non-numeric value throws NumberFormatException, which this catch does not handle.
            String productID = "0";
            if((!storeDetailJson.isNull(StoreDetailModel.kSCOOPFiledNameProductID))) {
                productID = storeDetailJson.getString(StoreDetailModel.kSCOOPFiledNameProductID);
            }
            storeDetailModel.setProductID(Integer.parseInt(productID));

            String productName = "";
            if((!storeDetailJson.isNull(StoreDetailModel.kSCOOPFiledNameProductName))) {
                productName = storeDetailJson.getString(StoreDetailModel.kSCOOPFiledNameProductName);
            }
            storeDetailModel.setProductName(productName);

            String edition_code = "";
            if((!storeDetailJson.isNull(StoreDetailModel.kSCOOPFiledNameEditionCode))) {
                edition_code = storeDetailJson.getString(StoreDetailModel.kSCOOPFiledNameEditionCode);
            }
            storeDetailModel.setEditionCode(edition_code);

            String media_base_url = "";
            if((!storeDetailJson.isNull(StoreDetailModel.kSCOOPFiledNameMediaBaseUrl))) {
                media_base_url = storeDetailJson.getString(StoreDetailModel.kSCOOPFiledNameMediaBaseUrl);
            }
            storeDetailModel.setMedia_base_url(media_base_url);

            String realse_date = "";
            if((!storeDetailJson.isNull(StoreDetailModel.kSCOOPFiledNameReleaseDate))) {
                realse_date = storeDetailJson.getString(StoreDetailModel.kSCOOPFiledNameReleaseDate);
            }
            storeDetailModel.setRelease_date(realse_date);

            String thumb_image_highres = "";
            if((!storeDetailJson.isNull(StoreDetailModel.kSCOOPFiledNameThumbImageHighres))) {
                thumb_image_highres = storeDetailJson.getString(StoreDetailModel.kSCOOPFiledNameThumbImageHighres);
            }
            storeDetailModel.setThumb_image_highres(thumb_image_highres);
            if((!storeDetailJson.isNull(StoreDetailModel.kSCOOPFiledNameThumbImageNormal))) {
                storeDetailJson.getString(StoreDetailModel.kSCOOPFiledNameThumbImageNormal);
            }
            storeDetailModel.setThumb_image_highres(thumb_image_highres);


            String conten_type = "";
            if((!storeDetailJson.isNull(StoreDetailModel.kSCOOPFiledNameContentType))) {
                conten_type = storeDetailJson.getString(StoreDetailModel.kSCOOPFiledNameContentType);
            }
            storeDetailModel.setContent_type(conten_type);

            String description = "";
            if((!storeDetailJson.isNull(StoreDetailModel.kSCOOPFiledNameDescription))) {
                description = storeDetailJson.getString(StoreDetailModel.kSCOOPFiledNameDescription);
            }
            storeDetailModel.setDescription(description);

            String brand_id = "0";
            String brand_name = "";
            // Brand and vendor are nested objects whose "id" and "name" are both required once the
            // object is present. Brand id must parse as an int, while vendor id is kept as a
            // string.
            if(!storeDetailJson.isNull(StoreDetailModel.kSCOOPFiledNameBrand)) {
                JSONObject brandObject = storeDetailJson.getJSONObject(StoreDetailModel.kSCOOPFiledNameBrand);
                brand_id = brandObject.getString("id");
                brand_name = brandObject.getString("name");
            }
            storeDetailModel.setBrand_id(Integer.parseInt(brand_id));
            storeDetailModel.setBrand_name(brand_name);


            String vendor_id = "0";
            String vendor_name = "";
            if(!storeDetailJson.isNull(StoreDetailModel.kSCOOPFiledNameVendor)) {
                JSONObject vendorObject = storeDetailJson.getJSONObject(StoreDetailModel.kSCOOPFiledNameVendor);
                vendor_id = vendorObject.getString("id");
                vendor_name = vendorObject.getString("name");
            }
            storeDetailModel.setVendor_id(vendor_id);
            storeDetailModel.setVendor_name(vendor_name);


            String country_id = "0";
            String country_name = "";
            // Only the first country is used. isNull(0) is also true for an empty array, so []
            // keeps id 0 and an empty name, while [{"id":"5","name":"X"},...] gives id 5 and name
            // X.
            if(!storeDetailJson.isNull(StoreDetailModel.kSCOOPFiledNameCountries))
            {
                JSONArray countryArray = storeDetailJson.getJSONArray(StoreDetailModel.kSCOOPFiledNameCountries);
                if(!countryArray.isNull(0)) {
                    JSONObject vendorObject = (JSONObject)countryArray.get(0);
                    country_id = vendorObject.getString("id");
                    country_name = vendorObject.getString("name");
                }

            }
            storeDetailModel.setCountry_name(country_name);
            storeDetailModel.setCountry_id(Integer.parseInt(country_id));



            //start parental contol
            int parental_control_id =0;
            String parental_control_name= "";
            // The parental control object must carry an int "id" and a "name". When the key is
            // absent, id 0 and an empty name are stored.
            if(!storeDetailJson.isNull(StoreDetailModel.kSCOOP_SERVICE_PARENTAL_CONTROL))
            {
                JSONObject parentalObj= (JSONObject)storeDetailJson.get(StoreDetailModel.kSCOOP_SERVICE_PARENTAL_CONTROL);
                parental_control_id = parentalObj.getInt("id");
                parental_control_name = parentalObj.getString("name");


                Log.i("","parse_parentalObj:"+parentalObj + " parental_control_id :"+parental_control_id + "  parental_control_name:"+parental_control_name);
            }

            storeDetailModel.setParentalControlId(parental_control_id);
            storeDetailModel.setParentalControlName(parental_control_name);
            //end parental control

            String item_type_name = "";
            // An absent item type leaves id 1 and an empty name.
            int item_type_id = 1;
            if(!storeDetailJson.isNull(StoreDetailModel.kSCOOPFiledNameItemType)) {
                JSONObject typeItem = (JSONObject)storeDetailJson.get(StoreDetailModel.kSCOOPFiledNameItemType);
                item_type_id = typeItem.getInt("id");
                item_type_name = typeItem.getString("name");
            }
            storeDetailModel.setItem_type_id(item_type_id);
            storeDetailModel.setItem_type_name(item_type_name);

            // An absent or null is_latest flag counts as true.
            boolean is_latest = true;
            if(!storeDetailJson.isNull(StoreDetailModel.kSCOOPFiledNameIsLatest))
                is_latest = storeDetailJson.getBoolean(StoreDetailModel.kSCOOPFiledNameIsLatest);
            storeDetailModel.setISLatest(is_latest);

            // isAvailable also writes its result into storeDetailJson under "is_available", so the
            // caller's JSON object is changed as a side effect.
            boolean isAvailable = isAvailable(storeDetailJson, context);
            storeDetailModel.setISAvailable(isAvailable);

            // getJSONArray throws when display_offers is missing or not an array. That skips every
            // offer-related field, including the buffet flag and offer ids.
            JSONArray displayOffers = storeDetailJson.getJSONArray("display_offers");
            boolean is_buffet = false;

            String offerIDs = "";
            List<Integer> listOfferId = new ArrayList<Integer>() ;
            // Each non-null offer adds its id both to listOfferId and to a comma-terminated
            // string. Offer ids must be numeric strings for Integer.valueOf.
            for(int i=0;i<displayOffers.length();i++)
            {
                //start casting json object
                if(displayOffers.get(i).toString()==null || displayOffers.get(i).toString().equals(null) || displayOffers.get(i).toString().equals("null"))
                {
                    continue;
                }
                JSONObject jsonObject = (JSONObject) displayOffers.get(i);
                if(jsonObject != null){

                    String availableOfferId = jsonObject.getString(DisplayOferResponseParser.kSCOOP_SERVICE_OFFER_ID).toString() ;
                    listOfferId.add(Integer.valueOf(availableOfferId));

                    String temp = jsonObject.getString(DisplayOferResponseParser.kSCOOP_SERVICE_OFFER_ID).toString()+ ",";
                    offerIDs += temp ;

                    int offer_type_id = jsonObject.getInt(DisplayOferResponseParser.kSCOOP_SERVICE_OFFER_TYPE_ID);
                    // Offer type 4 marks the item as buffet and records that offer's id. If
                    // several such offers exist, the last one's id is kept.
                    if(offer_type_id==4)
                    {
                        is_buffet = true;
                        storeDetailModel.setOfferID(Integer.valueOf(availableOfferId));
                    }
                }
            }

            // Drops the trailing comma, e.g. "12,34," becomes "12,34". The string is empty only
            // when no offer was added.
            if(offerIDs.trim().length()>0){
                offerIDs = offerIDs.substring(0,offerIDs.length()-1);
            }
            storeDetailModel.setOffer_ids(offerIDs);
            storeDetailModel.setListOfferId(listOfferId);

            storeDetailModel.setISBuffet(is_buffet);

            // Only the first offer feeds the fields below. On an empty array, get(0) throws a
            // JSONException, so these fields stay unset. A JSON null first entry gives a null
            // jsonObject, which isNull(0) then keeps out of the block.
            JSONObject jsonObject = JSONObject.NULL.equals(displayOffers.get(0)) ? null : (JSONObject)displayOffers.get(0);
            if(!displayOffers.isNull(0))
            {
                if(!jsonObject.isNull(DisplayOferResponseParser.kSCOOP_SERVICE_IS_FREE)) {
                    boolean is_free = jsonObject.getBoolean(DisplayOferResponseParser.kSCOOP_SERVICE_IS_FREE);
                    storeDetailModel.setISFree(is_free);
                }
                // Runs after the offer loop, so when the first offer is free its id replaces any
                // buffet offer id set there. isFree reads the flag just set, or the model's
                // default when is_free was absent.
                if((storeDetailModel.isFree()) && (!jsonObject.isNull(DisplayOferResponseParser.kSCOOP_SERVICE_OFFER_ID))){
                    int offerID = jsonObject.getInt(DisplayOferResponseParser.kSCOOP_SERVICE_OFFER_ID);
                    storeDetailModel.setOfferID(offerID);
                }

                if(!jsonObject.isNull(DisplayOferResponseParser.kSCOOP_SERVICE_OFFER_NAME)){
                    String offerName = jsonObject.get(DisplayOferResponseParser.kSCOOP_SERVICE_OFFER_NAME).toString();
                    storeDetailModel.setOfferName(offerName);
                }

                if(!jsonObject.isNull(DisplayOferResponseParser.kSCOOP_SERVICE_PRICE_USD)){
                    String priceUsd = jsonObject.getString(DisplayOferResponseParser.kSCOOP_SERVICE_PRICE_USD).toString();
                    storeDetailModel.setPriceUsd(priceUsd);
                }

                if(!jsonObject.isNull(DisplayOferResponseParser.kSCOOP_SERVICE_PRICE_IDR)){
                    String priceIdr = jsonObject.getString(DisplayOferResponseParser.kSCOOP_SERVICE_PRICE_IDR).toString();
                    storeDetailModel.setPriceIdr(priceIdr);
                }

                if(!jsonObject.isNull(DisplayOferResponseParser.kSCOOP_SERVICE_DISCOUNT_TAG)){
                    String discount_tag = jsonObject.getString(DisplayOferResponseParser.kSCOOP_SERVICE_DISCOUNT_TAG).toString();
                    storeDetailModel.setDiscount_tag(discount_tag);
                }



                if(!jsonObject.isNull(DisplayOferResponseParser.kSCOOP_SERVICE_DISCOUNT_NAME)){
                    String discount_name = jsonObject.getString(DisplayOferResponseParser.kSCOOP_SERVICE_DISCOUNT_NAME).toString();
                    storeDetailModel.setDiscount_name(discount_name);

                    if(discount_name.trim().length()>0)
                    {
                    }
                }

                if(!jsonObject.isNull(DisplayOferResponseParser.kSCOOP_SERVICE_DISCOUNT_PRICE_IDR)){
                    String discount_price_idr = jsonObject.getString(DisplayOferResponseParser.kSCOOP_SERVICE_DISCOUNT_PRICE_IDR).toString();
                    storeDetailModel.setDiscount_price_idr(discount_price_idr);
                }



                if(!jsonObject.isNull(DisplayOferResponseParser.kSCOOP_SERVICE_DISCOUNT_PRICE_USD)){
                    String discount_price_usd = jsonObject.getString(DisplayOferResponseParser.kSCOOP_SERVICE_DISCOUNT_PRICE_USD).toString();
                    storeDetailModel.setDiscount_price_usd(discount_price_usd);
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return storeDetailModel;
    }

	
	/**
	 * Returns whether the item can be bought from the device's country. The decision is delegated
	 * to ItemInfo, using the allowed and restricted country arrays. A JSONException yields false.
	 */
	private static boolean isAvailable(JSONObject response, Context context){
		//if now is in restricted country then item is not available
        boolean isAvailable = false;

		String countryCode = DeviceInfo.getCountryCode(context);
        ItemInfo itemInfo = new ItemInfo(context);

        // Both lists default to empty arrays and are replaced only when the key is non-null and
        // its first element is non-null. An absent, null or empty list is therefore passed on as
        // empty.
        JSONArray restrictedCountriesArr = new JSONArray();
        JSONArray allowedCountriesArr = new JSONArray();
        try {
            if (!response.isNull("restricted_countries")) {
                if (!response.getJSONArray("restricted_countries").isNull(0)) {
                    restrictedCountriesArr = response.getJSONArray("restricted_countries");
                }
            }
            if (!response.isNull("allowed_countries")) {
                if (!response.getJSONArray("allowed_countries").isNull(0)) {
                    allowedCountriesArr = response.getJSONArray("allowed_countries");
                }
            }
            isAvailable = itemInfo.getItemAvailableToBought(countryCode, allowedCountriesArr, restrictedCountriesArr);
            // Stores the computed flag in the response object, so later readers of the same JSON
            // see "is_available".
            response.put("is_available", isAvailable);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return isAvailable;
	}
}
