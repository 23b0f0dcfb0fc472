/*
 * Turns stored edition records, JSON objects keyed by the EditionProductModel field-name
 * constants, into EditionProductModel instances, either one at a time or for a whole array.
 * parsedArrayFromDatabaseFetch walks the array and hands each object element to
 * parsedJsonObjectCategory, which copies the fields into a new model in a fixed order. A JSON null
 * read as text becomes the string "null", so several fields replace it with "0" or empty text
 * before use. A read or parse failure stops the filling at that field, and the partly filled model
 * is still returned.
 */
package com.torberio.scoop.parser;

import android.util.Log;

import com.torberio.scoop.model.EditionProductModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditionProductDatabaseParser {
	
	
	/**
	 * Required keys are read with get, getBoolean and getInt, so a missing key throws
	 * JSONException and every later field keeps the model's default. A NumberFormatException from
	 * parseInt is caught by the second handler in the same way.
	 */
	public static EditionProductModel parsedJsonObjectCategory(JSONObject jsonObject) {
		
		EditionProductModel editionProductModel = new EditionProductModel();
		
		try {
			
			// JSON null arrives as JSONObject.NULL, whose toString is "null", so the id then falls
			// back to "0".
			String edition_product_id =  jsonObject.get(EditionProductModel.kSCOOPFiledNameProductID).toString();
			if(edition_product_id == null || edition_product_id.equals("null"))
				edition_product_id = "0";
			editionProductModel.setProductID(edition_product_id);
			
			String product_name =  jsonObject.get(EditionProductModel.kSCOOPFiledNameProductName).toString();
			if(product_name == null || product_name.equals("null"))
				product_name = "";
			editionProductModel.setProductName(product_name);
			
			String media_base_url =  jsonObject.get(EditionProductModel.kSCOOPFiledNameMediaBaseUrl).toString();
			if(media_base_url == null || media_base_url.equals("null"))
				media_base_url = "";
			editionProductModel.setMediaBaseUrl(media_base_url);
			
			String parental_control_id =  jsonObject.get(EditionProductModel.kSCOOPFiledNameParentalID).toString();
			if(parental_control_id == null || parental_control_id.equals("null"))
				parental_control_id = "0";
			// The "0" fallback keeps parseInt from failing on a null value; any other non-numeric
			// text throws NumberFormatException and ends parsing here.
			editionProductModel.setParentalControlId(Integer.parseInt(parental_control_id));
			
			String parental_control_name =  jsonObject.get(EditionProductModel.kSCOOPFiledNameParentalName).toString();
			if(parental_control_name == null || parental_control_name.equals("null"))
				parental_control_name = "";
			editionProductModel.setParentalControlName(parental_control_name);
			
			String thumbImageHighres =  jsonObject.get(EditionProductModel.kSCOOPFiledNameThumbImageHighres).toString();
			if(thumbImageHighres == null || thumbImageHighres.equals("null"))
				thumbImageHighres = "";
			editionProductModel.setThumbImageHighres(thumbImageHighres);
			
			String item_type_id =  jsonObject.get(EditionProductModel.kSCOOPFiledNameItemTypeId).toString();
			if(item_type_id == null || item_type_id.equals("null"))
				item_type_id = "0";
			editionProductModel.setItemTypeId(Integer.parseInt(item_type_id));
			
			// Booleans and the store type have no null fallback: a null or non-convertible value
			// throws JSONException and skips all following fields.
			boolean is_latest =  jsonObject.getBoolean(EditionProductModel.kSCOOPFiledNameIsLatest);
			editionProductModel.setIsLatest(is_latest);
			
			// Author, issue number, prices, offer ids and vendor fields are stored as read, so a
			// JSON null becomes the literal text "null".
			String authorName =  jsonObject.get(EditionProductModel.kSCOOPFiledNameAuthorName).toString();
			editionProductModel.setAuthorName(authorName);
			
			String kSCOOPFiledNameIssueNumber =  jsonObject.get(EditionProductModel.kSCOOPFiledNameIssueNumber).toString();
			editionProductModel.setIssueNumber(kSCOOPFiledNameIssueNumber);
			
			int storeTypeValue =  jsonObject.getInt(EditionProductModel.kSCOOPFiledNameStoreTypeValue);
			editionProductModel.setStoreTypeValue(storeTypeValue);
			
			boolean is_available =  jsonObject.getBoolean(EditionProductModel.kSCOOPFiledNameIsAvailable);
			editionProductModel.setIsAvailable(is_available);
			
			boolean is_buffet =  jsonObject.getBoolean(EditionProductModel.kSCOOPFiledNameIs_Buffet);
			editionProductModel.setBuffet(is_buffet);
			
			boolean is_free =  jsonObject.getBoolean(EditionProductModel.kSCOOPFiledNameIs_free);
			editionProductModel.setIsFree(is_free);
			
			boolean is_user_item =  jsonObject.getBoolean(EditionProductModel.kSCOOPFiledNameIsUserItem);
			editionProductModel.setIsUserItem(is_user_item);
			
			String price_usd =  jsonObject.get(EditionProductModel.kSCOOPFiledNamePublicationPriceUSD).toString();
			editionProductModel.setPriceUSD(price_usd);
			
			String price_idr =  jsonObject.get(EditionProductModel.kSCOOPFiledNamePublicationPriceIDR).toString();
			editionProductModel.setPriceIDR(price_idr);
			

			String kSCOOPFiledNameOfferIds =  jsonObject.get(EditionProductModel.kSCOOPFiledNameOfferIds).toString();
			editionProductModel.setOfferIds(kSCOOPFiledNameOfferIds);
			
			// Rebuilds the offer id list from the comma-separated text. For "12, 15," split drops
			// the trailing empty piece and trimming gives [12, 15]; blank pieces are skipped, and
			// empty text yields an empty list. Non-numeric text such as "null" throws
			// NumberFormatException here.
			List<Integer> offerIDs = new ArrayList<Integer>();
			String[] ids = kSCOOPFiledNameOfferIds.split(",");
			for (int i = 0; i < ids.length; i++){
				if(ids[i].trim().length()>0){
					int number = Integer.valueOf(ids[i].trim());
					offerIDs.add(number);
				}
			}
			editionProductModel.setListOfferId(offerIDs);
			
			
			// Only free items get a single offer id, taken from the first piece: with "12, 15"
			// that is 12. ids.length is 0 for text such as ",", because split drops all trailing
			// empty pieces, and the trim test covers a blank first piece.
			if (editionProductModel.isFree()&&ids.length!=0&&ids[0].trim().length()>0){
				editionProductModel.setOfferID(Integer.parseInt(ids[0].trim()));
			}
			
			// Discount fields are optional: isNull is true both for a missing key and for a JSON
			// null, so absent discounts leave the model's values untouched.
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
			
			String vendor_id =  jsonObject.get(EditionProductModel.kSCOOPFiledNameVendorID).toString();
			editionProductModel.setVendorID(vendor_id);
			
			String vendor_name =  jsonObject.get(EditionProductModel.kSCOOPFiledNameVendorName).toString();
			editionProductModel.setVendorName(vendor_name);
			
			return editionProductModel;
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		// Reached only after an exception; the model keeps whatever fields were set before the
		// failure.
		return editionProductModel;
		
	}

	public static ArrayList<EditionProductModel> parsedArrayFromDatabaseFetch(JSONArray jsonArray) {
		
		JSONObject jsonObject;
		
		// An empty array returns an empty list. Null elements are skipped inside the loop.
		ArrayList<EditionProductModel> resultParser = new ArrayList<EditionProductModel>(); 
		
		// Check if array is empty or not if empty then return empty array 
		if(jsonArray.length() == 0)
			return resultParser;
		
		try {
			for(int i=0;i<jsonArray.length();i++) {
				
				// Logs every element, including the null ones skipped below, under an empty tag.
				Log.i("", "parsedArrayFromDatabaseFetch:"+ jsonArray.get(i).toString());
				
				if(jsonArray.get(i).toString() == null || jsonArray.get(i).toString().equals(null) || jsonArray.get(i).toString().equals("null")  )
					continue;
				
				// A non-object element such as a number or string throws ClassCastException, which
				// the JSONException catch does not handle, so it propagates to the caller.
				jsonObject = (JSONObject) jsonArray.get(i);
				
				EditionProductModel resultData = parsedJsonObjectCategory(jsonObject);
				
				if(resultData != null)
					resultParser.add(resultData);
			}	
		} catch (JSONException e) {
			// On a JSONException the loop stops and the models gathered so far are returned.
			e.printStackTrace();
		}
		return resultParser;
	}
	
}
