/*
 * Converts offer objects from a service response into DisplayOfferModel objects, replacing JSON
 * nulls with defaults so the model receives usable strings and numbers. parsedArrayFromArray
 * flattens the "platforms_offers" array of each outer entry and passes every inner object to
 * parsedJsonObjectCategory. That method also routes offer_name through clearCharacterJSON.
 * parserToGetOfferAndBuffetFromDetail separately scans an offer list and returns a small
 * JSONObject holding a buffet flag and the chosen offer ID. The static key strings below are the
 * JSON field names read from the response.
 */
package com.torberio.scoop.parser;

import android.util.Log;

import com.torberio.scoop.model.DisplayOfferModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DisplayOferResponseParser 
{
	
	//from buffet or free offer
	static String kSCOOP_SERVICE_MEDIA_BASE_URL	=	"media_base_url";
	static String kSCOOP_SERVICE_IMAGE_NORMAL	=	"image_normal";
	static String kSCOOP_SERVICE_IMAGE_HIGHRES	=	"image_highres";
	
	//for discount
	static String kSCOOP_SERVICE_DISCOUNT_TAG	=	"discount_tag";
	static String kSCOOP_SERVICE_DISCOUNT_ID = "discount_id";
	static String kSCOOP_SERVICE_DISCOUNT_PRICE_IDR = "discount_price_idr";
	static String kSCOOP_SERVICE_DISCOUNT_PRICE_USD = "discount_price_usd";
	static String kSCOOP_SERVICE_DISCOUNT_PRICE_POINT = "discount_price_point";
	static String kSCOOP_SERVICE_DISCOUNT_NAME = "discount_name";
	static String kSCOOP_SERVICE_DISCOUNT_PAYMENTGATEWAY_ID = "discount_paymentgateway_id";
	
	public static String kSCOOP_SERVICE_IS_FREE = "is_free";
	static String kSCOOP_SERVICE_PLATFORM_ID	=	"platform_id";

	static  String kSCOOP_SERVICE_TIER_CODE	=	"tier_code";
	static String kSCOOP_SERVICE_PRICE_POINT	=	"price_point";
	public static String kSCOOP_SERVICE_PRICE_USD = "price_usd";

	static String kSCOOP_SERVICE_OFFER_TYPE_ID	=	"offer_type_id";
	static String kSCOOP_SERVICE_OFFER_NAME		=	"offer_name";
	static String kSCOOP_SERVICE_TIER_ID		=	"tier_id";
	
	public static String kSCOOP_SERVICE_PRICE_IDR = "price_idr";
	public static String kSCOOP_SERVICE_OFFER_ID	=	"offer_id";
	
	
	
		public static DisplayOfferModel parsedJsonObjectCategory(JSONObject data)
		{
			DisplayOfferModel displayOfferModel = new DisplayOfferModel();
			
			try {
				// Keys read with get must be present, or JSONException leaves every later field
				// unset; a key that is present with a JSON null value is replaced by a default
				// instead.
				String media_base_url = data.get(kSCOOP_SERVICE_MEDIA_BASE_URL).toString();
				if (media_base_url == null|| media_base_url.equals("null")) {
					media_base_url = "";
				}
				displayOfferModel.setMediaBaseUrl(media_base_url);
				
				String discount_tag = "";
				// isNull is true both for a missing key and for a JSON null, so these discount
				// fields never throw and fall back to "" or "0".
				if(!data.isNull(kSCOOP_SERVICE_DISCOUNT_TAG))
					discount_tag = data.get(kSCOOP_SERVICE_DISCOUNT_TAG).toString();
				displayOfferModel.setDiscountTag(discount_tag);
				
				String discount_name = "";
				if(!data.isNull(kSCOOP_SERVICE_DISCOUNT_NAME))
					discount_name= data.get(kSCOOP_SERVICE_DISCOUNT_NAME).toString();
				displayOfferModel.setDiscountName(discount_name);
				
				String discount_price_usd = "0";
				if(!data.isNull(kSCOOP_SERVICE_DISCOUNT_PRICE_USD))
					discount_price_usd= data.get(kSCOOP_SERVICE_DISCOUNT_PRICE_USD).toString();
				displayOfferModel.setDiscountPriceUSD(discount_price_usd);
				
				String discount_price_point = "0";
				if(!data.isNull(kSCOOP_SERVICE_DISCOUNT_PRICE_POINT))
					discount_price_point= data.get(kSCOOP_SERVICE_DISCOUNT_PRICE_POINT).toString();
				displayOfferModel.setDiscountPricePoint(discount_price_point);
				
				String discount_price_idr = "0";
				if(!data.isNull(kSCOOP_SERVICE_DISCOUNT_PRICE_IDR))
					discount_price_idr= data.get(kSCOOP_SERVICE_DISCOUNT_PRICE_IDR).toString();
				displayOfferModel.setDiscountPriceIDR(discount_price_idr);
				
				//Join all discount IDs into a comma-separated list
				String discount_id = "";
				// The key must hold an array, or getJSONArray throws. isNull(0) is also true for
				// an empty array, so an empty list leaves discount_id as "". For [12, 15] the loop
				// builds "12,15," and the substring drops the final comma to give "12,15".
				if(!data.isNull(kSCOOP_SERVICE_DISCOUNT_ID) && !data.getJSONArray(kSCOOP_SERVICE_DISCOUNT_ID).isNull(0))
				{	
					JSONArray discountIDArr = data.getJSONArray(kSCOOP_SERVICE_DISCOUNT_ID);
					for(int i=0;i<discountIDArr.length();i++)
					{
						discount_id = discount_id + discountIDArr.get(i).toString() + ",";
					}
					discount_id		=	discount_id.substring(0, discount_id.length()-1);
				}
				displayOfferModel.setDiscountID(discount_id);
				
				//Join all payment gateway IDs into a comma-separated list
				String discount_paymentgateway_id = "";
				// Same joining as the discount IDs; the loop runs only when the first element is
				// non-null, so there is always a trailing comma for substring to remove.
				if(!data.isNull(kSCOOP_SERVICE_DISCOUNT_PAYMENTGATEWAY_ID) && !data.getJSONArray(kSCOOP_SERVICE_DISCOUNT_PAYMENTGATEWAY_ID).isNull(0))
				{	
					JSONArray discountPaymentgatewayIDArr = data.getJSONArray(kSCOOP_SERVICE_DISCOUNT_PAYMENTGATEWAY_ID);
					for(int i=0;i<discountPaymentgatewayIDArr.length();i++)
					{
						discount_paymentgateway_id = discount_paymentgateway_id + discountPaymentgatewayIDArr.get(i).toString() + ",";
					}
					discount_paymentgateway_id = discount_paymentgateway_id.substring(0, discount_paymentgateway_id.length()-1);
				}
				displayOfferModel.setDiscountPaymentgatewayID(discount_paymentgateway_id);
				
				String image_normal = data.get(kSCOOP_SERVICE_IMAGE_NORMAL).toString();
				if (image_normal == null || image_normal.equals("null")) {
					image_normal = "";
				}
				displayOfferModel.setImageNormal(image_normal);
				
				
				String image_highres = data.get(kSCOOP_SERVICE_IMAGE_HIGHRES).toString();
				if (image_highres == null || image_highres.equals("null")) {
					image_highres = "";
				}
				displayOfferModel.setImageHighres(image_highres);
				
				String offer_id = data.get(kSCOOP_SERVICE_OFFER_ID).toString();
				if (offer_id == null || offer_id.equals("null")) {
					offer_id = "0";
				}
				displayOfferModel.setOfferId(Integer.parseInt(offer_id));
				
				//is_free arrives as a boolean
				int is_freeVal = 0;
				// getBoolean accepts a JSON boolean or the strings "true"/"false" in any case and
				// throws JSONException for anything else, including null; true is stored as 1,
				// false as 0.
				if(data.getBoolean(kSCOOP_SERVICE_IS_FREE))
					is_freeVal = 1;
					
				displayOfferModel.setIsFree(is_freeVal);
				
				String platform_id = data.get(kSCOOP_SERVICE_PLATFORM_ID).toString();
				if (platform_id == null || platform_id.equals("null")) {
					// A null platform_id defaults to 2, while the other numeric IDs default to 0.
					platform_id = "2";
				}
				displayOfferModel.setPlatformId(Integer.parseInt(platform_id));
				
				String tier_code = data.get(kSCOOP_SERVICE_TIER_CODE).toString();
				if (tier_code == null || tier_code.equals("null")) {
					tier_code = "0";
				}
				displayOfferModel.setTierCode(tier_code);

				String price_point = data.get(kSCOOP_SERVICE_PRICE_POINT).toString();
				if (price_point == null || price_point.equals("null")) {
					price_point = "0";
				}
				displayOfferModel.setPricePoint(price_point);
				
				String price_usd = data.get(kSCOOP_SERVICE_PRICE_USD).toString();
				if (price_usd == null || price_usd.equals("null")) {
					price_usd = "0";
				}
				displayOfferModel.setPriceUsd(price_usd);
				
				String offer_type_id = data.get(kSCOOP_SERVICE_OFFER_TYPE_ID).toString();
				if (offer_type_id == null || offer_type_id.equals("null")) {
					offer_type_id = "0";
				}
				displayOfferModel.setOfferTypeId(Integer.parseInt(offer_type_id));
				
				String offer_name = data.get(kSCOOP_SERVICE_OFFER_NAME).toString();
				if (offer_name == null || offer_name.equals("null")) {
					// A null offer_name is kept as the literal text "null" rather than emptied,
					// and is then passed through bracket replacement.
					offer_name = "null";
				}
				displayOfferModel.setOfferName(clearCharacterJSON(offer_name));
				
				String tier_id = data.get(kSCOOP_SERVICE_TIER_ID).toString();
				if (tier_id == null || tier_id.equals("null")) {
					tier_id = "0";
				}
				displayOfferModel.setTierId(tier_id);
				
				String price_idr = data.get(kSCOOP_SERVICE_PRICE_IDR).toString();
				if (price_idr == null || price_idr.equals("null")) {
					price_idr = "0";
				}
				displayOfferModel.setPriceIdr(price_idr);
				
			}catch (JSONException e) {
				e.printStackTrace();
			}
			return displayOfferModel;
		}
	
	public static ArrayList<DisplayOfferModel> parsedArrayFromArray(JSONArray jsArrayOffers)
	{
		//all of arraylist offer
		ArrayList<DisplayOfferModel> resultParser = new ArrayList<DisplayOfferModel>();
		try {
			
			for(int i = 0 ; i < jsArrayOffers.length() ; i++){
				// Every outer entry must be an object with a "platforms_offers" array. A missing
				// key raises JSONException, which discards the whole result, while a non-object
				// entry raises an uncaught ClassCastException.
				JSONObject objOffer = (JSONObject) jsArrayOffers.get(i);
				
				JSONArray displayOffersArray = (JSONArray) objOffer.get("platforms_offers");
				
				Log.i("",jsArrayOffers.length() + "jsArrayOffers" + displayOffersArray.length() + ":--> :"+ displayOffersArray);
		
				for(int j = 0; j < displayOffersArray.length(); j++)
				{

					JSONObject jsonObject = (JSONObject) displayOffersArray.get(j);
					// Inner offers are appended in order across all outer entries, so the list
					// length is the sum of all platforms_offers lengths; JSON null inner entries
					// are not skipped and fail the cast above.
					DisplayOfferModel resultData = parsedJsonObjectCategory(jsonObject);
					
					if (resultData != null) {
						resultParser.add(resultData);
						Log.i("", j + "--> Offer result"+ resultData.getJSONObject());
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			resultParser = null;
		}
		return resultParser;
	}
	

	/*
	 * Returns whether the offers contain a buffet offer, together with an offer ID.
	 * Without a buffet offer, the first offer's ID is used.
	 * */
	public static JSONObject parserToGetOfferAndBuffetFromDetail(JSONArray display_offers)
	{
		Log.i("","parserToGetOfferAndBuffetFromDetail:"+ display_offers);
		
		boolean is_buffet = false;
		String offerID = "";
		JSONObject resultParser = null;
		try {
			
			// offerID is overwritten for each object visited, and the loop stops at the first
			// offer whose offer_type_id is 4, so that offer's ID wins. For [{offer_id 7, type 1},
			// {offer_id 9, type 4}] the result is buffet true with ID "9". A missing offer_type_id
			// makes getInt throw, and the method returns null.
			for(int i = 0 ; i < display_offers.length() ; i++){
				if(display_offers.get(i).toString() == null || display_offers.get(i).toString().equals(null) || display_offers.get(i).toString().equals("null"))
					continue;
				JSONObject jsonObject = (JSONObject)display_offers.get(i);
				if (jsonObject != null) {
					offerID = jsonObject.getString(kSCOOP_SERVICE_OFFER_ID).toString();
					if (jsonObject.getInt(kSCOOP_SERVICE_OFFER_TYPE_ID) == 4) 
					{
						//It's buffet mode
						is_buffet = true;
						break;
					}
					
				}
			}
			// Without a buffet offer the ID comes from element 0, whatever the loop recorded. An
			// empty array makes get(0) throw JSONException, so null is returned, and a JSON null
			// at index 0 fails the cast.
			if (is_buffet == false) {
				//get the First offer object 
				JSONObject jsonObject = (JSONObject)display_offers.get(0);
				offerID = jsonObject.getString(kSCOOP_SERVICE_OFFER_ID).toString();
			}
			
			resultParser = new JSONObject();
			resultParser.put(DisplayOfferModel.kSCOOPFiledNameIsBuffet, is_buffet);
			resultParser.put(DisplayOfferModel.FILED_NAME_OFFER_ID, offerID);

			Log.i("","parserToGetOfferAndBuffetFromDetail resultParser:"+ resultParser);
		} catch (JSONException e) {
			e.printStackTrace();
			resultParser = null;
		}
		
		
		return resultParser;
	}
	
	/**
	 * Turns '[' and '{' into '(' and ']' and '}' into ')', so "Pack {A} [B]" becomes "Pack (A)
	 * (B)". The brackets are escaped because replaceAll takes a regular expression, and a null
	 * argument throws NullPointerException.
	 */
	public static String clearCharacterJSON(String stringParam)
	{
		String strObjet = stringParam;
		strObjet = strObjet.replaceAll("\\[", "(");
		strObjet = strObjet.replaceAll("\\]", ")");
		strObjet = strObjet.replaceAll("\\{", "(");
		strObjet = strObjet.replaceAll("\\}", ")");
		
		return strObjet;
	}
}
