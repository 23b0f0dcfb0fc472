/*
 * Turns edition entries from the service response, with nested parental_control, vendor, authors
 * and display_offers values, into EditionProductModel instances, and checks whether an edition may
 * be sold in the device's country. parsedArrayFromArray passes each object element of an array to
 * parsedJsonObjectCategory. That method fills the top-level fields with defaults for missing
 * values, gathers offer ids from every display offer, and takes free status, prices and discounts
 * from the first offer only. clearCharacterJSON rewrites brackets and braces in name-like text
 * before it is stored. isEditionAvailable stands apart and hands the country lists to ItemInfo for
 * the decision.
 */
package com.torberio.scoop.parser;

import com.torberio.scoop.application.AppDelegate;
import com.torberio.scoop.component.ItemInfo;
import com.torberio.scoop.config.Logging;
import com.torberio.scoop.element.DeviceInfo;
import com.torberio.scoop.model.EditionProductModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditionProductResponseParser {
	
	/**
	 * Keys read from the service JSON; id and name are reused for the top-level item, the vendor
	 * object and each author object.
	 */
	static String kSCOOP_SERVICE_ID             = "id";
	static String kSCOOP_SERVICE_NAME           = "name";
	static String kSCOOP_SERVICE_MEDIA_BASE_URL = "media_base_url";
	static String kSCOOP_SERVICE_THUMB_IMAGE_HIGHRES = "thumb_image_highres";
	static String kSCOOP_SERVICE_ITEM_TYPE_ID = "item_type_id";
	static String kSCOOP_SERVICE_IS_LATEST = "is_latest";
	static String kSCOOP_SERVICE_ISSUE_NUMBER = "issue_number";
	static String kSCOOP_SERVICE_RESTRICTED_COUNTRIES = "restricted_countries";
	static String kSCOOP_SERVICE_ALLOWED_COUNTRIES = "allowed_countries";
	static String kSCOOP_SERVICE_VENDOR = "vendor";
	static String kSCOOP_SERVICE_AUTHORS = "authors";
	
	/**
	 * These keys are public, and none of the keys here are final, so a reassignment anywhere
	 * changes what every later parse reads.
	 */
	public static String kSCOOP_SERVICE_STORE_TYPE_VALUE = "storeTypeValue";
	public static String kSCOOP_SERVICE_IS_OWN_BUFFET = "is_own_buffet";
	public static String kSCOOP_SERVICE_IS_USER_ITEM = "is_user_item";
	public static String kSCOOP_SERVICE_IS_AVAILABLE = "is_available";
	
	static String kSCOOP_SERVICE_PARENTAL_CONTROL = "parental_control";
	/**
	 * Keys inside the nested parental_control object, equal in text to the top-level id and name
	 * keys.
	 */
	public static String kSCOOP_SERVICE_PARENTAL_CONTROL_ID = "id";
	public static String kSCOOP_SERVICE_PARENTAL_CONTROL_NAME = "name";
	
	/**
	 * Only JSONException is caught, so non-numeric text given to parseInt or Integer.valueOf, or a
	 * nested value that is not the expected object, throws out of this method instead of returning
	 * a partial model.
	 */
	public static EditionProductModel parsedJsonObjectCategory(JSONObject jsonObject) {
		
		EditionProductModel editionProductModel = new EditionProductModel();
		
		try {
			
			String edition_product_id = jsonObject.get(EditionProductResponseParser.kSCOOP_SERVICE_ID).toString();
			if(edition_product_id == null || edition_product_id.equals("null"))
				edition_product_id = "0";
			editionProductModel.setProductID(edition_product_id);
			
			String product_name =  jsonObject.get(EditionProductResponseParser.kSCOOP_SERVICE_NAME).toString();
			if(product_name == null || product_name.equals("null"))
				product_name = "";
			// Product name, issue number and author name go through clearCharacterJSON, so "Vol
			// [2]" is stored as "Vol (2)".
			editionProductModel.setProductName(clearCharacterJSON(product_name));
			
			//parental control
			int parental_control_id = 0;
			String parental_control_name = "";
			// When parental_control is missing or JSON null, id 0 and an empty name are stored;
			// when it is present, its id must be an int or numeric text.
			if(!jsonObject.isNull(kSCOOP_SERVICE_PARENTAL_CONTROL)){
				JSONObject parental_controlObj = (JSONObject) jsonObject.get(kSCOOP_SERVICE_PARENTAL_CONTROL);
				parental_control_id = parental_controlObj.getInt(kSCOOP_SERVICE_PARENTAL_CONTROL_ID);
				parental_control_name = parental_controlObj.get(kSCOOP_SERVICE_PARENTAL_CONTROL_NAME).toString();
			}
			editionProductModel.setParentalControlId(parental_control_id);
			editionProductModel.setParentalControlName(parental_control_name);
			//end  parental control
			
			String media_base_url =  jsonObject.get(EditionProductResponseParser.kSCOOP_SERVICE_MEDIA_BASE_URL).toString();
			if(media_base_url == null || media_base_url.equals("null"))
				media_base_url = "";
			editionProductModel.setMediaBaseUrl(media_base_url);
			
			String thumbImageHighres =  jsonObject.get(EditionProductResponseParser.kSCOOP_SERVICE_THUMB_IMAGE_HIGHRES).toString();
			if(thumbImageHighres == null || thumbImageHighres.equals("null"))
				thumbImageHighres = "";
			editionProductModel.setThumbImageHighres(thumbImageHighres);
			
			// A JSON null item type becomes empty text and is then left unset, keeping the model's
			// default; a missing key instead throws and ends parsing.
			String item_type_id =  jsonObject.get(EditionProductResponseParser.kSCOOP_SERVICE_ITEM_TYPE_ID).toString();
			if(item_type_id == null || item_type_id.equals("null"))
				item_type_id = "";
			if(item_type_id.length() > 0)
				editionProductModel.setItemTypeId(Integer.parseInt(item_type_id));
			
			if(!jsonObject.isNull(EditionProductResponseParser.kSCOOP_SERVICE_IS_LATEST)){
				boolean is_latest =  jsonObject.getBoolean(EditionProductResponseParser.kSCOOP_SERVICE_IS_LATEST);
				editionProductModel.setIsLatest(is_latest);
			}
			
			String issue_number = "";
			if(!jsonObject.isNull(EditionProductResponseParser.kSCOOP_SERVICE_ISSUE_NUMBER)){
				issue_number =  jsonObject.get(EditionProductResponseParser.kSCOOP_SERVICE_ISSUE_NUMBER).toString();
			}
			editionProductModel.setIssueNumber(clearCharacterJSON(issue_number));
			
			
			
			//vendor
			String vendor_id = "";
			String vendor_name = "";
			// Vendor id and name are read from the nested vendor object and stay empty when it is
			// missing or null.
			if(!jsonObject.isNull(EditionProductResponseParser.kSCOOP_SERVICE_VENDOR)){
				JSONObject vendorObj = (JSONObject) jsonObject.get(kSCOOP_SERVICE_VENDOR);
				vendor_id = vendorObj.get(EditionProductResponseParser.kSCOOP_SERVICE_ID).toString();
				vendor_name = vendorObj.get(EditionProductResponseParser.kSCOOP_SERVICE_NAME).toString();
			}
			editionProductModel.setVendorID(vendor_id);
			editionProductModel.setVendorName(vendor_name);
			
			
			
			
			String authorName = "";
			JSONObject authorObj;
			JSONArray authorArr;
			
			// Only the first author is used. isNull(0) is also true for an empty array, so []
			// leaves the author name empty.
			if(!jsonObject.isNull(kSCOOP_SERVICE_AUTHORS)){
				if(!jsonObject.getJSONArray(kSCOOP_SERVICE_AUTHORS).isNull(0)){
					authorArr = jsonObject.getJSONArray(kSCOOP_SERVICE_AUTHORS);
					authorObj = authorArr.getJSONObject(0);
					String authorID =   authorObj.get(kSCOOP_SERVICE_ID).toString();
					authorName =   authorObj.get(kSCOOP_SERVICE_NAME).toString();
				}
			}
			editionProductModel.setAuthorName(clearCharacterJSON(authorName));
			
		
			// Without the key, the store type defaults to 1 and availability defaults to false.
			int storeTypeValue = 1;
			if(!jsonObject.isNull(kSCOOP_SERVICE_STORE_TYPE_VALUE)){
				 storeTypeValue =  jsonObject.getInt(kSCOOP_SERVICE_STORE_TYPE_VALUE);
			}
			editionProductModel.setStoreTypeValue(storeTypeValue);
			
			boolean is_available = false;
			if(!jsonObject.isNull(kSCOOP_SERVICE_IS_AVAILABLE)){
				is_available =  jsonObject.getBoolean(kSCOOP_SERVICE_IS_AVAILABLE);
			}
			editionProductModel.setIsAvailable(is_available);
			
			
			// display_offers is required: a missing key throws JSONException, which skips every
			// offer field below.
			JSONArray dispayOffer = jsonObject.getJSONArray("display_offers");
			JSONObject dipslayObject;
			boolean is_buffet = false;
			String kSCOOPFiledNameOfferIds = "";
			List<Integer> offerIDs = new ArrayList<Integer>(); 
			// Every non-null offer adds its id to the list and to a comma-joined string. Offers 7
			// and 9 give "7,9," here, which is trimmed to "7,9" after the loop.
			for(int i=0;i<dispayOffer.length();i++) {
				if(dispayOffer.get(i).toString() == null || dispayOffer.get(i).toString().equals(null) || dispayOffer.get(i).toString().equals("null")  )
					continue;
				dipslayObject = (JSONObject) dispayOffer.get(i);
				
				if(dipslayObject!=null){
					// offers id
					String offerID = dipslayObject.getString(DisplayOferResponseParser.kSCOOP_SERVICE_OFFER_ID).toString();
					offerIDs.add(Integer.valueOf(offerID));
					String temp = dipslayObject.getString(DisplayOferResponseParser.kSCOOP_SERVICE_OFFER_ID).toString()+",";
					kSCOOPFiledNameOfferIds += temp;
					
					
					int offer_type_id = dipslayObject.getInt(DisplayOferResponseParser.kSCOOP_SERVICE_OFFER_TYPE_ID);

					// Offer type 4 marks the item as buffet and records that offer's id; with
					// several such offers, the last one wins.
					if(offer_type_id == 4){
						is_buffet = true;
						editionProductModel.setOfferID(Integer.valueOf(offerID));
					}
				}
				
			}
			if(kSCOOPFiledNameOfferIds.trim().length()>0){
				kSCOOPFiledNameOfferIds = kSCOOPFiledNameOfferIds.substring(0, kSCOOPFiledNameOfferIds.length()-1);
			}
			editionProductModel.setOfferIds(kSCOOPFiledNameOfferIds);
			editionProductModel.setListOfferId(offerIDs);
			editionProductModel.setBuffet(is_buffet);
			
			

			
			
			
			// The first offer alone supplies free status, prices and discounts. On an empty array
			// get(0) throws JSONException, so those fields stay unset, while the offer list and
			// buffet flag above are already stored.
			jsonObject = JSONObject.NULL.equals(dispayOffer.get(0)) ? null : (JSONObject) dispayOffer.get(0);
			if(!dispayOffer.isNull(0)){
				
				
					if(!jsonObject.isNull(DisplayOferResponseParser.kSCOOP_SERVICE_IS_FREE)){
						boolean is_free =  jsonObject.getBoolean(DisplayOferResponseParser.kSCOOP_SERVICE_IS_FREE);
						editionProductModel.setIsFree(is_free);
					}
					
					// offers id
					if (editionProductModel.isFree()){
						if(!jsonObject.isNull(DisplayOferResponseParser.kSCOOP_SERVICE_OFFER_ID)){
							int offer_id = jsonObject.getInt(DisplayOferResponseParser.kSCOOP_SERVICE_OFFER_ID);
							editionProductModel.setOfferID(offer_id);
						}
					}
					
					
					
					if(!jsonObject.isNull(DisplayOferResponseParser.kSCOOP_SERVICE_OFFER_NAME)){
						String offerName = jsonObject.get(DisplayOferResponseParser.kSCOOP_SERVICE_OFFER_NAME).toString();
						editionProductModel.setOfferName(offerName);
					}
					
					if(!jsonObject.isNull(DisplayOferResponseParser.kSCOOP_SERVICE_PRICE_USD)){
						String price_usd = jsonObject.getString(DisplayOferResponseParser.kSCOOP_SERVICE_PRICE_USD).toString();
						editionProductModel.setPriceUSD(price_usd);
					}
					
					
					if(!jsonObject.isNull(DisplayOferResponseParser.kSCOOP_SERVICE_PRICE_IDR)){
						String price_idr = jsonObject.getString(DisplayOferResponseParser.kSCOOP_SERVICE_PRICE_IDR).toString();
						editionProductModel.setPriceIDR(price_idr);
					}
					
					
					if(!jsonObject.isNull(DisplayOferResponseParser.kSCOOP_SERVICE_DISCOUNT_TAG)){
						String discount_tag = jsonObject.getString(DisplayOferResponseParser.kSCOOP_SERVICE_DISCOUNT_TAG).toString();
						editionProductModel.setDiscountTag(discount_tag);
					}
					if(!jsonObject.isNull(DisplayOferResponseParser.kSCOOP_SERVICE_DISCOUNT_NAME)){
						String discount_name = jsonObject.getString(DisplayOferResponseParser.kSCOOP_SERVICE_DISCOUNT_NAME).toString();
						editionProductModel.setDiscountName(discount_name);
						if(discount_name.trim().length()>0){
						}
					}
					if(!jsonObject.isNull(DisplayOferResponseParser.kSCOOP_SERVICE_DISCOUNT_PRICE_IDR)){
						String discount_price_idr = jsonObject.getString(DisplayOferResponseParser.kSCOOP_SERVICE_DISCOUNT_PRICE_IDR).toString();
						editionProductModel.setDiscountPriceIDR(discount_price_idr);
					}
					if(!jsonObject.isNull(DisplayOferResponseParser.kSCOOP_SERVICE_DISCOUNT_PRICE_USD)){
						String discount_price_usd = jsonObject.getString(DisplayOferResponseParser.kSCOOP_SERVICE_DISCOUNT_PRICE_USD).toString();
						editionProductModel.setDiscountPriceUSD(discount_price_usd);
					}
			}
			
			
			
			return editionProductModel;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Reached after a JSONException; fields set before the failure are kept.
		return editionProductModel;
		
	}
	
	/**
	 * The device country code falls back to empty text if DeviceInfo throws anything. A country
	 * array that is missing, null, or has a null first element is passed on as an empty array. The
	 * yes-or-no answer comes from ItemInfo.getItemAvailableToBought, which takes the allowed list
	 * before the restricted list.
	 */
	public static boolean isEditionAvailable(JSONObject jsonObject){
		//check get country code
		String countrycode = "";
		try{
			countrycode = DeviceInfo.getCountryCode(AppDelegate.getContext());
		}
		catch(Exception e){
			
		}
		
		
		//check edition country available
		ItemInfo itemInfo = new ItemInfo(AppDelegate.getContext());
		JSONArray arrResCountry = new JSONArray();
		JSONArray arrAllCountry = new JSONArray();
		try {
			if (!jsonObject.isNull(EditionProductResponseParser.kSCOOP_SERVICE_RESTRICTED_COUNTRIES)
					&& !jsonObject.getJSONArray(EditionProductResponseParser.kSCOOP_SERVICE_RESTRICTED_COUNTRIES).isNull(0))
				arrResCountry = jsonObject.getJSONArray(EditionProductResponseParser.kSCOOP_SERVICE_RESTRICTED_COUNTRIES);
			if (!jsonObject.isNull(EditionProductResponseParser.kSCOOP_SERVICE_ALLOWED_COUNTRIES)
					&& !jsonObject.getJSONArray(EditionProductResponseParser.kSCOOP_SERVICE_ALLOWED_COUNTRIES).isNull(0))
				arrAllCountry = jsonObject.getJSONArray(EditionProductResponseParser.kSCOOP_SERVICE_ALLOWED_COUNTRIES);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return itemInfo.getItemAvailableToBought(countrycode, arrAllCountry, arrResCountry);
	}
	
	/**
	 * A JSONException here discards all gathered models and returns null, so callers must check
	 * for null; an empty array gives an empty list.
	 */
	public static ArrayList<EditionProductModel> parsedArrayFromArray(JSONArray jsonArray) {

		JSONObject jsonObject;
		
		ArrayList<EditionProductModel> resultParser = new ArrayList<EditionProductModel>(); 
		
		try {
			for(int i=0;i<jsonArray.length();i++) {
				
				if(jsonArray.get(i).toString() == null || jsonArray.get(i).toString().equals(null) || jsonArray.get(i).toString().equals("null")  )
					continue;
				
				jsonObject = (JSONObject) jsonArray.get(i);
				// Logs each input object, and below it the model rebuilt as JSON.
				Logging.setLog(Logging.LOGTYPE.info, "", "parsedArrayFromArray jsonObject: "+jsonObject, null);
				
				EditionProductModel resultData = parsedJsonObjectCategory(jsonObject);
				Logging.setLog(Logging.LOGTYPE.info, "", "parsedArrayFromArray  result:--"+resultData.getJSONObject(), null);
				
				if(resultData != null)
					resultParser.add(resultData);
			}	
		} catch (JSONException e) {
			e.printStackTrace();
			resultParser = null;
		}
		return resultParser;
	}
	
	
	/**
	 * Replaces each [ and { with ( and each ] and } with ), escaped because they are regex
	 * metacharacters; for example "{A}[B]" becomes "(A)(B)". A null argument throws
	 * NullPointerException, so callers pass empty text instead.
	 */
	public static String clearCharacterJSON(String stringParam){
		String strObjet = stringParam;
		strObjet = strObjet.replaceAll("\\[", "(");
		strObjet = strObjet.replaceAll("\\]", ")");
		strObjet = strObjet.replaceAll("\\{", "(");
		strObjet = strObjet.replaceAll("\\}", ")");
		return strObjet;
	}

}
