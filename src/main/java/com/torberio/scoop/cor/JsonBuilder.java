/*
 * Static helpers that turn stored login data, saved location JSON, device information and offer or
 * item JSON into the request bodies used for checkout, payment confirmation and downloads. The
 * methods share no state: each one reads from Auth, SharedPreferences, resources or its arguments
 * and returns a new JSONObject or String. getParamCheckout calls getOrderLinesJson and the
 * Geocoder helpers. getDownloadRequest calls getDownloadSignature, whose hash chain length comes
 * from the request timestamp. Most methods catch JSONException themselves and return whatever
 * fields were filled before the failure.
 */
package com.torberio.scoop.cor;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;

import com.torberio.scoop.R;
import com.torberio.scoop.component.Util;
import com.torberio.scoop.config.Logging;
import com.torberio.scoop.model.Auth;
import com.torberio.scoop.model.DisplayOfferModel;
import com.torberio.scoop.model.RequestInfo;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonBuilder {

    public static JSONObject getParamCheckout ( Context context ,JSONObject paramOrder  , boolean isRedeemCoupon ) {

        Auth auth = new Auth ( context );

        JSONObject jsonCheckout = new JSONObject();
        JSONObject jsonPlatform = new JSONObject();

        SharedPreferences sp = context.getSharedPreferences(
                "com.torberio.scoop", 0);


        try {

            // If the payment gateway id is missing, the outer catch runs at once and an empty
            // object is returned.
            int paymentGatewayID = paramOrder.getInt(DisplayOfferModel.FILED_NAME_PAYMENT_GATEWAY_ID);


            try {
            // When no location has been saved, the default "ID" is not valid JSON, so the
            // constructor throws. The inner catch then logs the error and checkout continues
            // without the country, state, coordinates and IP fields.
            JSONObject jsLocation = new JSONObject(sp.getString("pref.scoop.json.location", "ID"));
            jsonCheckout.put(KeyMappingConfig.USER_COUNTRY_KEY,jsLocation.getJSONObject("country").getString("name"));
            jsonCheckout.put(KeyMappingConfig.USER_STATE_KEY, jsLocation.getJSONObject("city").getString("name"));
            jsonCheckout.put(KeyMappingConfig.LATITUDE_KEY, jsLocation.getJSONObject("location").getDouble("latitude"));
            jsonCheckout.put(KeyMappingConfig.LONGITUDE_KEY, jsLocation.getJSONObject("location").getDouble("longitude"));
            jsonCheckout.put(KeyMappingConfig.IP_ADDRESS_KEY, jsLocation.getJSONObject("traits").getString("ip_address"));
            }
            catch ( JSONException e ) {
                Logging.setLog( Logging.LOGTYPE.error,
                                "","checkout location is unavailable JSONException :"+ e.getMessage(),
                                null);
            }
            jsonCheckout.put(KeyMappingConfig.USER_ID_KEY,auth.getId());
            jsonCheckout.put(KeyMappingConfig.CLIENT_ID_KEY, context.getResources().getInteger(R.integer.SCOOP_APPLICATION_ID));
            jsonCheckout.put(KeyMappingConfig.PLATFORM_ID_KEY,context.getResources().getInteger(R.integer.PLATFORM_ID));
            jsonCheckout.put(KeyMappingConfig.PAYMENT_GATEWAY_ID_KEY,paymentGatewayID);

            jsonCheckout.put(KeyMappingConfig.USER_NAME_KEY,auth.getFirstName());
            jsonCheckout.put(KeyMappingConfig.USER_EMAIL_KEY, auth.getEmail());
            jsonCheckout.put(KeyMappingConfig.OS_VERSION_KEY, Build.VERSION.RELEASE);
            jsonCheckout.put(KeyMappingConfig.CLIENT_VERSION_KEY, context.getResources().getString(R.string.scoop_version_name));
            int partnerId = Util.getPartnerId(context);
            // A partner id of 0 is treated as absent, and the key is left out of the body.
            if(partnerId != 0) {
                jsonCheckout.put(KeyMappingConfig.PARTNER_ID_KEY, partnerId);
            }
            jsonCheckout.put(KeyMappingConfig.DEVICE_MODEL_KEY, getDeviceModel());
            // Zip code and street address are added only when location can be read and the
            // Geocoder returns at least one result. getZipCode and getLineAddress read element 0,
            // so an empty list would throw.
            if( RequestInfo.canGetLocation(context))
            {
                double latitude = RequestInfo.getLatitude(context);
                double longitude = RequestInfo.getLongitude(context);


                List<Address> address = getAddress( latitude, longitude, context );

                // geocoder may fail or find nothing
                if (address != null && !address.isEmpty()) {
                    jsonCheckout.put(KeyMappingConfig.USER_ZIP_CODE_KEY, getZipCode(address));
                    jsonCheckout.put(KeyMappingConfig.USER_ADDRESS_KEY, getLineAddress(address));
                }

            }
            /* Order line*/
            JSONArray jsOrderLines = getOrderLinesJson(isRedeemCoupon,paramOrder);
            jsonCheckout.put(KeyMappingConfig.ORDER_LINE_KEY,jsOrderLines);


        }
        catch ( JSONException e ) {

            Logging.setLog( Logging.LOGTYPE.error,
                            "","checkout param is error JSONException :"+ e.getMessage(),
                            null);
        }

        return jsonCheckout ;

    }

    /**
     * Builds a one-element order_lines array. In coupon mode it carries the discount code and the
     * plain product name. Otherwise, offer types 2, 3 and 4 get the offer name appended: product
     * "Magazine" with offer "Bundle" becomes "Magazine (Bundle)". Any missing key throws to the
     * caller.
     */
    public static JSONArray getOrderLinesJson(boolean isRedeemCoupon, JSONObject paramOrder) throws JSONException {

        JSONArray jsOrderLines = new JSONArray();
        JSONObject jsOrder = new JSONObject();

        String productName = paramOrder.getString(DisplayOfferModel.FILED_NAME_PRODUCT_NAME);
        int offerId = paramOrder.getInt(DisplayOfferModel.FILED_NAME_OFFER_ID);
        if (isRedeemCoupon)
        {
            String reedemCoupon = paramOrder.getString(KeyMappingConfig.DISCOUNT_CODE_KEY);
            jsOrder.put(KeyMappingConfig.DISCOUNT_CODE_KEY, reedemCoupon);
        }
        else
        {
            int offerTypeID = paramOrder.getInt(DisplayOfferModel.FILED_NAME_OFFER_TYPE_ID);
            String offerName = paramOrder.getString(DisplayOfferModel.FILED_NAME_OFFER_NAME);
            if ( offerTypeID==3||offerTypeID==4||offerTypeID==2)
                productName += " ("+ offerName +")";
        }

        jsOrder.put(KeyMappingConfig.OFFER_ID_KEY,offerId);
        jsOrder.put(KeyMappingConfig.NAME_KEY, productName);
        jsOrderLines.put(jsOrder);
        return jsOrderLines;
    }

    public static String getDeviceModel() {

        // Falls back to a fixed label so that device_model is never null in the checkout body.
        return (android.os.Build.MODEL != null) ? android.os.Build.MODEL : "Unknown Model" ;


    }

    /**
     * Expects a checkout object shaped like getParamCheckout's output. It reads only the first
     * order line, and it throws if order_lines is empty or the gateway id is missing.
     */
    public static JSONObject getJsonOrderRedeemCoupon(JSONObject jsOrder, String reedemCoupon) throws JSONException {
        JSONObject rawJsonOrder = new JSONObject();
        int offerId = jsOrder.getJSONArray(KeyMappingConfig.ORDER_LINE_KEY).getJSONObject(0).getInt(KeyMappingConfig.OFFER_ID_KEY);
        String productName = jsOrder.getJSONArray(KeyMappingConfig.ORDER_LINE_KEY).getJSONObject(0).getString(KeyMappingConfig.NAME_KEY);
        int paymentGatewayID = jsOrder.getInt(KeyMappingConfig.PAYMENT_GATEWAY_ID_KEY);
        /*redeem query string*/
        rawJsonOrder.put(KeyMappingConfig.OFFER_ID_KEY,offerId);
        rawJsonOrder.put(KeyMappingConfig.DISCOUNT_CODE_KEY,reedemCoupon);
        // The product name is written under "product_name" here, not under "name" as in order
        // lines.
        rawJsonOrder.put(KeyMappingConfig.FILED_NAME_PRODUCT_NAME_KEY, productName);
        rawJsonOrder.put(KeyMappingConfig.PAYMENT_GATEWAY_ID_KEY,paymentGatewayID);

        return rawJsonOrder;
    }

    /*********************************************************************************
     *          CHECKOUT PROCESS
     *********************************************************************************/
    public static String getRequestConfirm ( Context context , JSONObject jsOrderConfirm, JSONObject additionalParam ) {

        // Builds the confirmation body from a confirmed order. If a JSONException occurs, the
        // stack trace is printed and the fields added so far are still returned.
        Auth auth = new Auth ( context );

        JSONObject jsRequest = new JSONObject();

        try {

            jsRequest.put(KeyMappingConfig.USER_ID_KEY,auth.getId());
            jsRequest.put(KeyMappingConfig.CLIENT_ID_KEY, context.getResources().getInteger(R.integer.SCOOP_APPLICATION_ID));

            int paymentId = jsOrderConfirm.getInt(KeyMappingConfig.PAYMENT_GATEWAY_ID_KEY);
            String currencyCode = jsOrderConfirm.getString(KeyMappingConfig.CURRENCY_CODE_KEY);
            String finalAmount = jsOrderConfirm.getString(KeyMappingConfig.FINAL_AMOUNT_KEY);
            long orderNumber = jsOrderConfirm.getLong(KeyMappingConfig.ORDER_NUMBER);
            int tempOrderId = jsOrderConfirm.getInt(KeyMappingConfig.TEMP_ORDER_ID_KEY);
            int offer_id = 0;
            String nameItem = "";

            JSONArray orderLinesArray = jsOrderConfirm.getJSONArray(KeyMappingConfig.ORDER_LINE_KEY);
            // isNull(0) is also true for an empty array, so the order line then falls back to
            // offer id 0 and an empty name.
            if(!orderLinesArray.isNull(0))
            {
                offer_id = orderLinesArray.getJSONObject(0).getInt(KeyMappingConfig.OFFER_ID_KEY);
                nameItem = orderLinesArray.getJSONObject(0).getString(KeyMappingConfig.NAME_KEY);
            }
            jsRequest.put(KeyMappingConfig.PAYMENT_GATEWAY_ID_KEY, paymentId);
            jsRequest.put(KeyMappingConfig.CURRENCY_CODE_KEY, currencyCode);
            jsRequest.put(KeyMappingConfig.FINAL_AMOUNT_KEY, finalAmount);
            jsRequest.put(KeyMappingConfig.ORDER_NUMBER, orderNumber);
            jsRequest.put(KeyMappingConfig.TEMP_ORDER_ID_KEY, tempOrderId);

            JSONObject jsOrderLine = new JSONObject();
            jsOrderLine.put(KeyMappingConfig.OFFER_ID_KEY, offer_id);
            jsOrderLine.put(KeyMappingConfig.NAME_KEY, nameItem);

            // Gateway 15 with extra parameters copies the localized currency and price from
            // additionalParam. Gateway 3 gets no localized fields. Every other case, including
            // gateway 15 with null additionalParam, uses the order's own currency and amount.
            if (paymentId == 15&& additionalParam!=null)
            {
                jsOrderLine.put(KeyMappingConfig.LOCALIZED_CURRENCY_CODE_KEY,additionalParam.get(KeyMappingConfig.LOCALIZED_CURRENCY_CODE_KEY));
                jsOrderLine.put(KeyMappingConfig.LOCALIZED_FINAL_PRICE_KEY, additionalParam.get( KeyMappingConfig.LOCALIZED_FINAL_PRICE_KEY));
            }
            else if (paymentId !=3)
            {

                // For IDR, thousands separators and any decimal part are dropped, so "150,000.00"
                // becomes "150000".
                if(currencyCode.equals(KeyMappingConfig.CURRENCY_IDR_KEY))
                {
                    finalAmount = finalAmount.replace(",", "");
                    if(finalAmount.indexOf(".")!= -1)
                        finalAmount =finalAmount.substring(0, finalAmount.indexOf(".")).toString();
                }

                jsOrderLine.put(KeyMappingConfig.LOCALIZED_CURRENCY_CODE_KEY,currencyCode);
                jsOrderLine.put(KeyMappingConfig.LOCALIZED_FINAL_PRICE_KEY,finalAmount);
            }


            // The request always holds exactly one order line, even when the source array was
            // empty.
            jsRequest.put(KeyMappingConfig.ORDER_LINE_KEY,new JSONArray().put(jsOrderLine));

        } catch (JSONException e) {
            e.printStackTrace();
        }


        return jsRequest.toString();

    }

    /**
     * Asks the Geocoder for at most one result. It returns null when the lookup throws
     * IOException, and the list may also be empty, so callers must check both.
     */
    public static List<Address> getAddress ( double latitude , double longitude ,Context context) {
        Geocoder geocoder = new Geocoder(context);
        List<Address> address = null;
        try {
            address = geocoder.getFromLocation(latitude,longitude,1);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return address ;
    }

    /**
     * This helper and the three below read element 0 only and throw on an empty list. Any of the
     * Address getters may return null.
     */
    public static String getZipCode ( List<Address> address ) {

        String zipCode = address.get(0).getPostalCode();
        return zipCode ;
    }

    public static String getState ( List<Address> address ) {

        String state = address.get(0).getSubAdminArea();

        return state ;
    }

    public static String getCountry ( List<Address> address ) {

        String country = address.get(0).getCountryName();

        return country ;

    }

    public static String getLineAddress ( List<Address> address ) {

        String addressLine = address.get(0).getAddressLine(0);
        return addressLine ;

    }

    // JSON Download
    public static JSONObject getDownloadRequest ( Context context ,JSONObject jsData) {

        JSONObject jsDownloadRequest = new JSONObject();
        Auth auth = new Auth( context);
        // auth.getUserId() must hold a decimal integer; parseInt is outside any try, so a
        // NumberFormatException reaches the caller.
        int userId = Integer.parseInt(auth.getUserId());
        int itemId =0 ;
        try {
            // Prefers "item_id" and falls back to "id". If neither can be read, the item id stays
            // 0.
            if(!jsData.isNull("item_id"))
                itemId = jsData.getInt("item_id");
            else
                itemId =jsData.getInt("id");

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        long timeStamp = System.currentTimeMillis();
        String strTimeStamp = String.valueOf(timeStamp);
        // The hash round count is the last two digits of the millisecond timestamp plus one, so it
        // ranges from 1 to 100. A timestamp ending in 67 gives 68 rounds.
        int loop = Integer.parseInt(strTimeStamp.substring(strTimeStamp.length() - 2))+1;
        Logging.setLog(Logging.LOGTYPE.info,"download request","loop="+loop, null);

        SharedPreferences sp = context.getSharedPreferences(
                "com.torberio.scoop", 0);


        // Defaults to "SG". Any failure while parsing the saved location, or a missing country
        // code, is silently ignored and keeps this default.
        String countryCode = "SG";
        try {
            JSONObject jsLocation = new JSONObject(sp.getString("pref.scoop.json.location", "SG"));
            Logging.setLog(Logging.LOGTYPE.info, "scoopgs download", jsLocation.toString(), null);
            countryCode = jsLocation.getJSONObject("country").getString("code_alpha2");
        }
        catch (Exception e)
        {

        }

        //loop for sha256 signature
        String signature = getDownloadSignature(loop, itemId, timeStamp, userId);

        try {


            jsDownloadRequest.put(KeyMappingConfig.USER_ID_KEY,userId);
            jsDownloadRequest.put("item_id",itemId);
            // The timestamp is sent as the same decimal string that went into the signature and
            // the round count.
            jsDownloadRequest.put("timestamp_unix",strTimeStamp);
            jsDownloadRequest.put(KeyMappingConfig.SIGNATURE_KEY,signature);
            jsDownloadRequest.put("country_code",countryCode);

        } catch (JSONException e) {
            Logging.setLog(Logging.LOGTYPE.error, "SCOOP Error", "error=" + e.toString(), null);
            e.printStackTrace();
        }
        return jsDownloadRequest;

    }


    /**
     * Chains SHA-256 loop times. Round 0 hashes the salt plus formatData, and each later round
     * hashes the salt plus the previous hash. A loop of 0 or less returns an empty string.
     */
    public static String getDownloadSignature(int loop,int itemId,long timeStamp,int userId){

        Logging.setLog(Logging.LOGTYPE.info,"getSignature","loop="+loop+"||itemId="+itemId+"||timestamp="+timeStamp+"||user id ="+userId, null);
        // Arithmetic inside the parentheses happens before concatenation. itemId*2 is int
        // arithmetic, while userId+timeStamp is long. With timestamp 1000, item 5 and user 7, the
        // data is "1000" + "10" + "1007" followed by the salt.
        String formatData = String.valueOf(timeStamp)+(itemId*2)+(userId+timeStamp)+"DOWNLOAD_SIGNATURE_SALT_PLACEHOLDER";
        String signature = "";
        for(int i=0; i<loop; i++){
            Logging.setLog(Logging.LOGTYPE.info, "Loop count", "count=" + i, null);
            if(i==0){
                signature = Util.sha256("DOWNLOAD_SIGNATURE_SALT_PLACEHOLDER"+formatData);
            }else{
                signature = Util.sha256("DOWNLOAD_SIGNATURE_SALT_PLACEHOLDER"+signature);
            }
        }
        return signature;
    }

    /**
     * Flattens item detail JSON into the record a download needs. The cover is the media base URL
     * directly followed by the thumbnail path. The first missing field stops filling, and the
     * partial object is returned.
     */
    public static JSONObject getJsonDownload ( JSONObject jsDetailItem ) {

        JSONObject jsDownload = new JSONObject();

        try {
            jsDownload.put("item_id", jsDetailItem.getInt("id"));
            jsDownload.put("cover", jsDetailItem.getString("media_base_url") + jsDetailItem.getString("thumb_image_normal"));
            jsDownload.put("edition_code", jsDetailItem.getString("edition_code"));
            jsDownload.put("description", jsDetailItem.getString("description"));
            jsDownload.put(KeyMappingConfig.NAME_KEY, jsDetailItem.getString("name"));
            jsDownload.put("item_type_id", jsDetailItem.getInt("item_type_id"));
            jsDownload.put("brand_id", jsDetailItem.getJSONObject("brand").getInt("id"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsDownload ;

    }

}
