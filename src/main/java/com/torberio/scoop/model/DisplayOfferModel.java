/*
 * Carries one purchasable offer's display data, prices and discount details as private fields
 * behind paired setters and getters, and turns it into JSON. getJSONObject writes most fields into
 * a new object, each under its static key constant. The static parseNewsListToJSONArray builds an
 * array by calling getJSONObject on every list element in order. Setters store their argument
 * unchanged with no checks, so the JSON holds whatever callers last set. The two localized price
 * fields have accessors but no key constant, and are never written to JSON.
 */
package com.torberio.scoop.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DisplayOfferModel {
    static final String objectNameDB = "display_offers";

    private String mediaBaseUrl;
    private String imageNormal;
    private String imageHighres;
    /**
     * Kept as an int rather than a boolean; setIsFree and isFree pass the number through
     * unchanged, and getJSONObject writes it as a number.
     */
    private int    isFree;
    private int    platformId;
    private String tierCode;
    private String pricePoint;
    private String priceUsd;
    private int    offerTypeId;
    private String offerName;
    private String tierId;
    private String priceIdr;
    private int offerId;
    private String discount_tag;
    private String discount_id;
    /**
     * The discount's payment gateway id is a String under its own key, separate from the int
     * paymentGatewayID below; neither one is derived from the other.
     */
    private String discount_paymentgateway_id;
    private int paymentGatewayID;
    private String discount_price_idr;
    private String discount_price_usd;
    private String discount_price_point;
    private String discount_name;
    /**
     * These two localized values are only reachable through their accessors, because getJSONObject
     * has no key for them.
     */
    private String localized_currency_code;
    private String localized_final_price;

    private String productName;
    /**
     * Read and written through setEditionProductID and getEditionProductID, and serialized under
     * the edition_product_id key.
     */
    private String productId;


    /**
     * Each constant is the JSON key getJSONObject uses for the matching field. They are static but
     * not final, so any reassignment changes the keys in every object built afterwards.
     */
    public static String kSCOOPFiledNameEditionProductID	    = "edition_product_id";
    public static String kSCOOPFiledNameMediaBaseUrl	        = "media_base_url";
    public static String kSCOOPFiledNameImageNormal	            = "image_normal";
    public static String kSCOOPFiledNameImageHighres	        = "image_highres";
    public static String kSCOOPFiledNameIsFree	                = "is_free";
    public static String kSCOOPFiledNamePlatformId	            = "platform_id";
    public static String kSCOOPFiledNameTierCode	            = "tier_code";
    public static String kSCOOPFiledNamePricePoint	            = "price_point";
    public static String kSCOOPFiledNamePriceUsd	            = "price_usd";
    public static String FILED_NAME_OFFER_TYPE_ID	            = "offer_type_id";
    public static String FILED_NAME_OFFER_NAME	                = "offer_name";
    public static String kSCOOPFiledNameTierId	                = "tier_id";
    public static String kSCOOPFiledNamePriceIdr	            = "price_idr";
    public static String FILED_NAME_OFFER_ID	                = "offer_id";
    public static String kSCOOPFiledNameDiscountTag	            = "discount_tag";
    public static String kSCOOPFiledNameDiscountID	            = "discount_id";
    public static String kSCOOPFiledNameDiscountPaymentgatewayID = "discount_paymentgateway_id";
    public static String FILED_NAME_PAYMENT_GATEWAY_ID	        = "payment_gateway_id";
    public static String kSCOOPFiledNameDiscountPriceIDR	    = "discount_price_idr";
    public static String kSCOOPFiledNameDiscountPriceUSD	        = "discount_price_usd";
    public static String kSCOOPFiledNameDiscountPricePoint	    = "discount_price_point";
    public static String kSCOOPFiledNameDiscountName	          = "discount_name";
    public static String FILED_NAME_PRODUCT_NAME	            = "product_name";

    public static String kSCOOPFiledNameIsBuffet                = "is_buffet";


    public void setLocalizedCurrencyCode(String localized_currency_code) {
        this.localized_currency_code = localized_currency_code;
    }

    public String getLocalizedCurrencyCode() {
        return localized_currency_code;
    }

    public void setLocalizedFinalPrice(String localized_final_price) {
        this.localized_final_price = localized_final_price;
    }

    public String getLocalizedFinalPrice() {
        return localized_final_price;
    }

    public void setMediaBaseUrl(String media_base_url) {
        this.mediaBaseUrl = media_base_url;
    }

    public String getMediaBaseUrl() {
        return mediaBaseUrl;
    }

    public void setProductName(String name) {
        this.productName = name;
    }

    public String getProductName() {
        return productName;
    }

    public void setPaymentGatewayID(int paymentGatewayID) {
        this.paymentGatewayID = paymentGatewayID;
    }

    public int getPaymentGatewayID() {
        return paymentGatewayID;
    }

    public void setDiscountPricePoint(String discount_price_point) {
        this.discount_price_point = discount_price_point;
    }

    public String getDiscountPricePoint() {
        return this.discount_price_point;
    }

    public void setDiscountPriceUSD(String discount_price_usd) {
        this.discount_price_usd = discount_price_usd;
    }

    public String getDiscountPriceUSD() {
        return this.discount_price_usd;
    }

    public void setDiscountPriceIDR(String discount_price_idr) {
        this.discount_price_idr = discount_price_idr;
    }

    public String getDiscountPriceIDR() {
        return this.discount_price_idr;
    }

    public void setDiscountPaymentgatewayID(String discount_paymentgateway_id) {
        this.discount_paymentgateway_id = discount_paymentgateway_id;
    }

    public String getDiscountPaymentgatewayID() {
        return this.discount_paymentgateway_id;
    }

    public void setDiscountID(String discount_id) {
        this.discount_id = discount_id;
    }

    public String getDiscountID() {
        return this.discount_id;
    }

    public void setDiscountTag(String discount_tag) {
        this.discount_tag = discount_tag;
    }

    public String getDiscountTag() {
        return discount_tag;
    }

    public void setDiscountName(String discount_name) {
        this.discount_name = discount_name;
    }

    public String getDiscountName() {
        return discount_name;
    }

    public void setImageNormal(String image_normal) {
        this.imageNormal = image_normal;
    }

    public String getImageNormal() {
        return imageNormal;
    }

    public void setImageHighres(String image_highres) {
        this.imageHighres = image_highres;
    }

    public String getImageHighres() {
        return imageHighres;
    }

    public void setIsFree(int is_free) {
        this.isFree = is_free;
    }

    /**
     * Returns the stored int as it is, for example 1 if setIsFree(1) was called, or 0 if it was
     * never set.
     */
    public int isFree() {
        return isFree;
    }

    public void setPlatformId(int platform_id) {
        this.platformId = platform_id;
    }

    public int getPlatformId() {
        return platformId;
    }


    public void setTierCode(String tier_code) {
        this.tierCode = tier_code;
    }

    public String getTierCode() {
        return tierCode;
    }


    public void setPricePoint(String price_point) {
        this.pricePoint = price_point;
    }

    public String getPricePoint() {
        return pricePoint;
    }

    public void setPriceUsd(String price_usd) {
        this.priceUsd = price_usd;
    }

    public String getPriceUsd() {
        return priceUsd;
    }

    public void setOfferTypeId(int offerType_id) {
        this.offerTypeId = offerType_id;
    }

    public int getOfferTypeId() {
        return offerTypeId;
    }

    public void setOfferName(String offer_name) {
        this.offerName = offer_name;
    }

    public String getOfferName() {
        return offerName;
    }

    public void setTierId(String tier_id) {
        this.tierId = tier_id;
    }

    public String getTierId() {
        return tierId;
    }

    public void setPriceIdr(String price) {
        this.priceIdr = price;
    }

    public String getPriceIdr() {
        return priceIdr;
    }

    public void setOfferId(int offer_id) {
        this.offerId = offer_id;
    }

    public int getOfferId() {
        return offerId;
    }

    /**
     * Stores the value in productId, so getEditionProductID and the edition_product_id key in
     * getJSONObject both return it.
     */
    public void setEditionProductID(String product_id) {
        this.productId = product_id;
    }

    public String getEditionProductID() {
        return this.productId;
    }




    /**
     * Builds a fresh JSONObject on every call from the current field values, so later setter calls
     * do not change objects built earlier. With org.json, putting a null value removes the key, so
     * any String field still null is simply absent from the result.
     */
    public JSONObject getJSONObject() {
        JSONObject curNewsObj = new JSONObject();
        try {
            curNewsObj.put(DisplayOfferModel.kSCOOPFiledNameEditionProductID, this.getEditionProductID());
            curNewsObj.put(DisplayOfferModel.kSCOOPFiledNameMediaBaseUrl, this.getMediaBaseUrl());
            curNewsObj.put(DisplayOfferModel.kSCOOPFiledNameImageNormal, this.getImageNormal());
            curNewsObj.put(DisplayOfferModel.kSCOOPFiledNameImageHighres, this.getImageHighres());
            // The int fields (is_free, platform_id, offer_type_id, offer_id, payment_gateway_id)
            // are always present, showing 0 when never set, unlike the String fields, which drop
            // out when null.
            curNewsObj.put(DisplayOfferModel.kSCOOPFiledNameIsFree, this.isFree());
            curNewsObj.put(DisplayOfferModel.kSCOOPFiledNamePlatformId, this.getPlatformId());
            curNewsObj.put(DisplayOfferModel.kSCOOPFiledNameTierCode, this.getTierCode());
            curNewsObj.put(DisplayOfferModel.kSCOOPFiledNamePricePoint, this.getPricePoint());
            curNewsObj.put(DisplayOfferModel.kSCOOPFiledNamePriceUsd, this.getPriceUsd());
            curNewsObj.put(DisplayOfferModel.FILED_NAME_OFFER_TYPE_ID, this.getOfferTypeId());
            curNewsObj.put(DisplayOfferModel.FILED_NAME_OFFER_NAME, this.getOfferName());
            curNewsObj.put(DisplayOfferModel.kSCOOPFiledNameTierId, this.getTierId());
            curNewsObj.put(DisplayOfferModel.kSCOOPFiledNamePriceIdr, this.getPriceIdr());
            curNewsObj.put(DisplayOfferModel.FILED_NAME_OFFER_ID, this.getOfferId());
            curNewsObj.put(DisplayOfferModel.kSCOOPFiledNameDiscountTag, this.getDiscountTag());
            curNewsObj.put(DisplayOfferModel.kSCOOPFiledNameDiscountID, this.getDiscountID());
            curNewsObj.put(DisplayOfferModel.kSCOOPFiledNameDiscountPaymentgatewayID, this.getDiscountPaymentgatewayID());
            curNewsObj.put(DisplayOfferModel.kSCOOPFiledNameDiscountPriceIDR, this.getDiscountPriceIDR());
            curNewsObj.put(DisplayOfferModel.kSCOOPFiledNameDiscountPriceUSD, this.getDiscountPriceUSD());
            curNewsObj.put(DisplayOfferModel.kSCOOPFiledNameDiscountPricePoint, this.getDiscountPricePoint());
            curNewsObj.put(DisplayOfferModel.kSCOOPFiledNameDiscountName, this.getDiscountName());
            curNewsObj.put(DisplayOfferModel.FILED_NAME_PAYMENT_GATEWAY_ID, this.getPaymentGatewayID());
            curNewsObj.put(DisplayOfferModel.FILED_NAME_PRODUCT_NAME, this.getProductName());
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return  curNewsObj;
    }

    /**
     * Maps each offer to its JSON object in list order, so index i of the array matches element i
     * of the list. An empty list gives an empty array, and a null list or a null element throws
     * NullPointerException.
     */
    public static JSONArray parseNewsListToJSONArray(ArrayList<DisplayOfferModel> displayOfferList) {
        JSONArray curDisplayArray = new JSONArray();
        for (int idx = 0; idx < displayOfferList.size(); idx++) {
            DisplayOfferModel aDisplayOffer = displayOfferList.get(idx);
            aDisplayOffer.getJSONObject();
            // Each element gets its own new JSONObject from getJSONObject, so the array entries
            // share no state with each other or with the models.
            curDisplayArray.put(aDisplayOffer.getJSONObject());
        }
        return curDisplayArray;
    }

}
