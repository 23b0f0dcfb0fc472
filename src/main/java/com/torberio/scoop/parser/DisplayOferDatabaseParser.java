/*
 * Builds DisplayOfferModel objects from offer rows stored as JSON, reading each field by the key
 * constants DisplayOfferModel defines. parsedArrayFromDatabaseFetch walks a JSONArray and skips
 * JSON null entries. It passes each remaining object to parsedJsonObjectCategory, then stamps
 * every resulting model with the edition product ID supplied by the caller. Values are copied as
 * their string form, and only tier_id gets a default, so a JSON null reaches string fields as the
 * text "null".
 */
package com.torberio.scoop.parser;

import android.util.Log;

import com.torberio.scoop.model.DisplayOfferModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DisplayOferDatabaseParser 
{
	public static DisplayOfferModel parsedJsonObjectCategory(JSONObject data)
	{
		DisplayOfferModel displayOfferModel = new DisplayOfferModel();
		
		// Each key is read with get, which throws JSONException when the key is missing; the catch
		// then ends parsing, so fields after the missing one stay as the new model left them and
		// the partly filled model is still returned.
		try {
			String media_base_url = data.get(DisplayOfferModel.kSCOOPFiledNameMediaBaseUrl).toString();
			displayOfferModel.setMediaBaseUrl(media_base_url);
			
			String discount_tag = data.get(DisplayOfferModel.kSCOOPFiledNameDiscountTag).toString();
			displayOfferModel.setDiscountTag(discount_tag);
			
			String discount_name = data.get(DisplayOfferModel.kSCOOPFiledNameDiscountName).toString();
			displayOfferModel.setDiscountName(discount_name);
			
			String discount_price_usd = data.get(DisplayOfferModel.kSCOOPFiledNameDiscountPriceUSD).toString();
			displayOfferModel.setDiscountPriceUSD(discount_price_usd);
			
			String discount_price_point = data.get(DisplayOfferModel.kSCOOPFiledNameDiscountPricePoint).toString();
			displayOfferModel.setDiscountPricePoint(discount_price_point);
			
			String discount_price_idr = data.get(DisplayOfferModel.kSCOOPFiledNameDiscountPriceIDR).toString();
			displayOfferModel.setDiscountPriceIDR(discount_price_idr);
			
			String discount_id = data.get(DisplayOfferModel.kSCOOPFiledNameDiscountID).toString();
			displayOfferModel.setDiscountID(discount_id);
			
			String discount_paymentgateway_id = data.get(DisplayOfferModel.kSCOOPFiledNameDiscountPaymentgatewayID).toString();
			displayOfferModel.setDiscountPaymentgatewayID(discount_paymentgateway_id);
			
			String image_normal = data.get(DisplayOfferModel.kSCOOPFiledNameImageNormal).toString();
			displayOfferModel.setImageNormal(image_normal);
			
			String image_highres = data.get(DisplayOfferModel.kSCOOPFiledNameImageHighres).toString();
			displayOfferModel.setImageHighres(image_highres);
			
			String offer_id = data.get(DisplayOfferModel.FILED_NAME_OFFER_ID).toString();
			// Integer.parseInt throws NumberFormatException on text such as "null" or "3.0"; that
			// is not a JSONException, so it is not caught here and leaves this method.
			displayOfferModel.setOfferId(Integer.parseInt(offer_id));
			
			String is_free = data.get(DisplayOfferModel.kSCOOPFiledNameIsFree).toString();
			displayOfferModel.setIsFree(Integer.parseInt(is_free));
			
			String platform_id = data.get(DisplayOfferModel.kSCOOPFiledNamePlatformId).toString();
			displayOfferModel.setPlatformId(Integer.parseInt(platform_id));
			
			String tier_code = data.get(DisplayOfferModel.kSCOOPFiledNameTierCode).toString();
			displayOfferModel.setTierCode(tier_code);
			
			String price_point = data.get(DisplayOfferModel.kSCOOPFiledNamePricePoint).toString();
			displayOfferModel.setPricePoint(price_point);
			
			String price_usd = data.get(DisplayOfferModel.kSCOOPFiledNamePriceUsd).toString();
			displayOfferModel.setPriceUsd(price_usd);
			
			String price_idr = data.get(DisplayOfferModel.kSCOOPFiledNamePriceIdr).toString();
			displayOfferModel.setPriceIdr(price_idr);
			
			String offer_type_id = data.get(DisplayOfferModel.FILED_NAME_OFFER_TYPE_ID).toString();
			displayOfferModel.setOfferTypeId(Integer.parseInt(offer_type_id));
			
			String offer_name = data.get(DisplayOfferModel.FILED_NAME_OFFER_NAME).toString();
			displayOfferModel.setOfferName(offer_name);
			

			String tier_id = data.get(DisplayOfferModel.kSCOOPFiledNameTierId).toString();
			// A JSON null stringifies to "null", so a null tier_id is stored as "0".
			if (tier_id == null || tier_id.equals("null")) {
				tier_id = "0";
			}
			displayOfferModel.setTierId(tier_id);
			
		}catch (JSONException e) {
			e.printStackTrace();
		}
		return displayOfferModel;
	}
	
	public static ArrayList<DisplayOfferModel> parsedArrayFromDatabaseFetch(JSONArray displayOffersArray, String edition_produt_id)
	{
		ArrayList<DisplayOfferModel> resultParser = new ArrayList<DisplayOfferModel>();
		try {
			
			for(int i = 0 ; i < displayOffersArray.length() ; i++){
				// JSON null entries print as "null" and are skipped, so the result can be shorter
				// than the input; any other non-object entry fails the cast below with
				// ClassCastException.
				if(displayOffersArray.get(i).toString() == null || displayOffersArray.get(i).toString().equals(null) || displayOffersArray.get(i).toString().equals("null"))
					continue;
				JSONObject jsonObject = (JSONObject)displayOffersArray.get(i);
				
		
				DisplayOfferModel resultData = parsedJsonObjectCategory(jsonObject);
				// The edition product ID is not part of the JSON row, so it is set here on every
				// parsed model.
				resultData.setEditionProductID(edition_produt_id);
				if (resultData != null) {
					resultParser.add(resultData);
					Log.i("","Edition Parser display offer:"+resultData.getJSONObject());
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A JSONException from any entry discards the whole list, so callers get null rather
			// than a partial or empty list.
			resultParser = null;
		}
		return resultParser;
	}
}
