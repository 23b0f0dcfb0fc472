/*
 * Holds one store item's details as set by callers: ids, names, image URLs, prices and discounts
 * kept as strings, ownership and availability flags, a button state and the parental-control
 * rating. The static strings are JSON key names. getJSONObject uses 13 of them to serialize a
 * subset of the fields. The copy constructor copies every field through its getter, so a new field
 * must be added there too.
 */
package com.torberio.scoop.model;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreDetailModel {
	/**
	 * ********************************************************************************************************** * Information
	 * will be use for typical STORE DETAIL * *********************************************************************************************************
	 */
	 public static String kSCOOPFiledNameProductID = "id";
	 /**
	  * Key strings for the store-detail JSON. They are public static but not final, so reassigning
	  * one elsewhere changes the key getJSONObject writes.
	  */
	 public static String kSCOOPFiledNameProductName = "name";
	 public static String kSCOOPFiledNameBrandID = "brand_id";
	 public static String kSCOOPFiledNameEditionCode = "edition_code";
	 public static String kSCOOPFiledNameDescription = "description";
	 public static String kSCOOPFiledNameCategories = "categories";
	 public static String kSCOOPFiledNameLanguages = "languages";
	 public static String kSCOOPFiledNameIssueNumber = "issue_number";
	 public static String kSCOOPFiledNameItemType = "item_type";
	 public static String kSCOOPFiledNameItemTypeID = "item_type_id";
	 public static String kSCOOPFiledNameAllowedCountries = "allowed_countries";
	 public static String kSCOOPFiledNameIsActive = "is_active";
	 public static String kSCOOPFiledNameIsLatest = "is_latest";
	 public static String kSCOOPFiledNameReadingDirection = "reading_direction";
	 /**
	  * Same text as kSCOOP_SERVICE_PARENTAL_CONTROL below; the parental-control id and name are
	  * written under their own keys, parental_control_id and parental_control_name.
	  */
	 public static String kSCOOPFiledNameParentalControl = "parental_control";
	 public static String kSCOOPFiledNameCountries = "countries";
	 public static String kSCOOPFiledNameVendor = "vendor";
	 public static String kSCOOPFiledNameBrand = "brand";
	 public static String kSCOOPFiledNameCreated = "created";
	 public static String kSCOOPFiledNameModified = "modified";
	 public static String kSCOOPFiledNameMediaBaseUrl = "media_base_url";
	 public static String kSCOOPFiledNameThumbImageNormal = "thumb_image_normal";
	 public static String kSCOOPFiledNameThumbImageHighres = "thumb_image_highres";
	 public static String kSCOOPFiledNameImageNormal = "image_normal";
	 public static String kSCOOPFiledNameContentType = "content_type";
     public static String kSCOOPFiledNameIsExtra = "is_extra";
     public static String kSCOOPFiledNameReleaseDate = "release_date";
     public static String kSCOOPFiledNameReleaseSchedule = "release_schedule";
     public static String kSCOOPFiledNamePrintedPrice = "printed_price";
     public static String kSCOOPFiledNameParentalID = "parental_control_id";
    public static String kSCOOPFiledNameParentalName = "parental_control_name";
    public static String kSCOOP_SERVICE_PARENTAL_CONTROL = "parental_control";

    /**
     * Numeric ids start at 0 and flags at false until set, and getJSONObject writes those defaults
     * unchanged.
     */
    private int productID;
	private int brand_id;
	private int item_type_id;
	private int country_id;
	private int offer_id;
	private String productName;
	private String edition_code;
	private boolean is_buffet;
	private boolean is_available;
	private boolean is_free;
	private boolean is_latest;
	private boolean is_own_buffet;
	private boolean is_own_item;
	/**
	 * Held by reference: setListOfferId keeps the caller's list and the copy constructor passes
	 * the same list on, so a change made through one model shows in the other.
	 */
	private List<Integer> listOfferId;
	private String media_base_url;
	private String thumb_image_highres;
	private String thumb_image_normal;
	private String description;
	private String release_date;
	private String item_type_name;
	private String country_name;
	/**
	 * The offer ids as one string, next to listOfferId; nothing in this class keeps the two in
	 * step.
	 */
	private String offer_ids;
	private String content_type;
	private String vendor_name;
	private String vendor_id;
	private String brand_name;
	private String offerName;
	/**
	 * Prices and discount prices are strings, so any number formatting is up to whoever sets them.
	 */
	private String priceIdr;
	private String priceUsd;
	private String discount_tag;
	private String discount_name;
	private String discount_price_idr;
	private String discount_price_usd;
	/**
	 * An int this class never interprets; it is only stored, read and copied.
	 */
	private int stateButton;

    private int parental_control_id;
    private String parental_control_name;

	/**
	 * Leaves every field at its Java default: null strings and list, 0 ids, false flags.
	 */
	public StoreDetailModel(){
	}

	/**
	 * model must not be null, or the first getter call throws NullPointerException. Strings and
	 * primitives need no deeper copy, but listOfferId ends up as the same List object.
	 */
	public StoreDetailModel(StoreDetailModel model){
		this.media_base_url = model.getMedia_base_url();
		this.thumb_image_highres = model.getThumb_image_highres();
		this.thumb_image_normal = model.getThumb_image_normal();
		this.brand_name = model.getBrand_name();
		this.description = model.getDescription();
		this.release_date = model.getRelease_date();
		this.vendor_name = model.getVendor_name();
		this.country_name = model.getCountry_name();
		this.item_type_name = model.getItem_type_name();
		this.offer_ids = model.getOfferIds();
		this.content_type = model.getContent_type();
		this.listOfferId = model.getListOfferId();
		this.offerName = model.getOfferName();
		this.priceIdr = model.getPriceIDR();
		this.priceUsd = model.getPriceUSD();
		this.discount_tag = model.getDiscountTag();
		this.discount_name = model.getDiscount_name();
		this.discount_price_idr = model.getDiscountPriceIDR();
		this.discount_price_usd = model.getDiscountPriceUSD();
		this.productName = model.getProductName();
		this.edition_code = model.getEditionCode();
		this.productID = model.getProductID();
		this.vendor_id = model.getVendorID();
		this.brand_id = model.getBrand_id();
		this.country_id = model.getCountry_id();
		this.offer_id = model.getOfferID();
		this.item_type_id = model.getItem_type_id();
		this.is_latest = model.isLatest();
		this.is_available = model.isAvailable();
		this.is_free = model.isFree();
		this.is_buffet = model.isBuffet();
		this.is_own_item = model.isUserItem();
		this.is_own_buffet = model.isOwnBuffet();
		this.stateButton = model.getStateButton();
        // The parental-control pair comes last; any field added to the class needs a line here as
        // well, or copies will hold its default.
        this.parental_control_id = model.getParentalControlId();
        this.parental_control_name = model.getParentalControlName();
	}


    public void setMedia_base_url(String media_base_url) {
		this.media_base_url = media_base_url;
	}

	public String getMedia_base_url() {
		return media_base_url;
	}

	public void setThumb_image_highres(String thumb_image_highres) {
		this.thumb_image_highres = thumb_image_highres;
	}

	public String getThumb_image_highres() {
		return thumb_image_highres;

	}

	public void setThumb_image_normal(String thumb_image_normal) {
		this.thumb_image_normal = thumb_image_normal;
	}

	public String getThumb_image_normal() {
		return thumb_image_normal;
	}

    public void setContent_type(String content_type) {
        this.content_type = content_type;
    }

    public String getContent_type() {
        return this.content_type;
    }

	public List<Integer> getListOfferId()
	{
		return listOfferId;
	}
	/**
	 * Stores the given reference without copying the list.
	 */
	public void setListOfferId(List<Integer> listOfferId){this.listOfferId = listOfferId;}

	public void setEditionCode(String editionCode){this.edition_code = editionCode;}
	public String getEditionCode(){return this.edition_code;}

	public void setBrand_name(String brandName){this.brand_name = brandName;}
	public String getBrand_name(){return this.brand_name;}

	public void setDescription(String description){this.description = description;}
	public String getDescription(){return this.description;}

	public void setRelease_date(String releaseDate){this.release_date = releaseDate;}
	public String getRelease_date(){return this.release_date;}

	public void setVendor_name(String vendorName){this.vendor_name = vendorName;}
	public String getVendor_name(){return this.vendor_name;}

	public void setItem_type_name(String itemTypeName){this.item_type_name = itemTypeName;}
	public String getItem_type_name(){return this.item_type_name;}

	public void setItem_type_id(int itemTypeID){this.item_type_id = itemTypeID;}

	public int getItem_type_id(){return this.item_type_id;}

	public void setCountry_name(String countryName){this.country_name = countryName;}
	public String getCountry_name(){return this.country_name;}

	/**
	 * Getter and setter names in this class do not follow one pattern: setOffer_ids pairs with
	 * getOfferIds, setPriceIdr with getPriceIDR, setISOwnItem with isUserItem.
	 */
	public void setOffer_ids(String offerIDrs){this.offer_ids = offerIDrs;}
	public String getOfferIds(){return this.offer_ids;}

	public void setOfferID(int offerID){this.offer_id = offerID;}
	public int getOfferID(){return this.offer_id;}

	public void setProductID(int productID){this.productID = productID;}
	public int getProductID(){return this.productID;}

	public void setProductName(String productName){this.productName = productName;}
	public String getProductName(){return this.productName;}

	public void setOfferName(String offerName){this.offerName = offerName;}
	public String getOfferName(){return this.offerName;}

	public void setPriceIdr(String priceIDR){this.priceIdr = priceIDR;}
	public String getPriceIDR(){return this.priceIdr;}

	public void setPriceUsd(String priceUSD){this.priceUsd = priceUSD;}
	public String getPriceUSD(){return this.priceUsd;}

	public void setDiscount_tag(String discountTag){this.discount_tag = discountTag;}
	public String getDiscountTag(){return this.discount_tag;}

	public void setDiscount_name(String discountName){this.discount_name = discountName;}
	public String getDiscount_name(){return this.discount_name;}

	public void setDiscount_price_idr(String discountPriceIDR){this.discount_price_idr = discountPriceIDR;}
	public String getDiscountPriceIDR(){return this.discount_price_idr;}

	public void setDiscount_price_usd(String discountPriceUSD){this.discount_price_usd = discountPriceUSD;}
	public String getDiscountPriceUSD(){return this.discount_price_usd;}

	public void setVendor_id(String vendorID){this.vendor_id = vendorID;}
	public String getVendorID(){return this.vendor_id;}

	public void setBrand_id(int brandID){this.brand_id = brandID;}
	public int getBrand_id(){return this.brand_id;}

	public void setCountry_id(int countryID){this.country_id = countryID;}
	public int getCountry_id(){return this.country_id;}

	public void setStateButton(int stateButton){this.stateButton = stateButton;}
	public int getStateButton(){return this.stateButton;}

	/**
	 * These flag setters use an "ISx" prefix while the getters use "isX"; only is_latest is
	 * written by getJSONObject.
	 */
	public void setISLatest(boolean b){this.is_latest = b;}
	public boolean isLatest(){return this.is_latest;}

	public void setISAvailable(boolean b){this.is_available = b;}
	public boolean isAvailable(){return this.is_available;}

	public void setISFree(boolean b){this.is_free = b;}
	public boolean isFree(){return this.is_free;}

	public void setISBuffet(boolean b){this.is_buffet = b;}
	public boolean isBuffet(){return this.is_buffet;}

	/**
	 * isUserItem, further down, reads the value this setter stores.
	 */
	public void setISOwnItem(boolean b){this.is_own_item = b;}
	public boolean isUserItem(){return this.is_own_item;}

	public void setISOwnBuffet(boolean b){this.is_own_buffet = b;}
	public boolean isOwnBuffet(){return this.is_own_buffet;}

    public String getParentalControlName() {return this.parental_control_name;}
    public void setParentalControlName(String name) {this.parental_control_name = name;}

    public int getParentalControlId() {return this.parental_control_id;}
    public void setParentalControlId(int id) {parental_control_id = id;}

	/**
	 * Serializes 13 fields: ids, name, edition code, description, item type id, is_latest, image
	 * URLs, content type and the parental-control pair. Prices, offers, vendor, country, the other
	 * flags and stateButton are not written. For example, id 7 with a null name and is_latest true
	 * gives {"id":7,"brand_id":0,...,"is_latest":true,...} with no "name" key.
	 */
	public JSONObject getJSONObject(){

		JSONObject storeDetailJson = new JSONObject();
		try {
		//put all data from detail store object to json


			storeDetailJson.put(kSCOOPFiledNameProductID, this.getProductID());
            // On Android, put with a null value removes the key, so any null string field is
            // simply missing from the output.
            storeDetailJson.put(kSCOOPFiledNameProductName, this.getProductName());

			storeDetailJson.put(kSCOOPFiledNameBrandID, this.getBrand_id());
			storeDetailJson.put(kSCOOPFiledNameEditionCode, this.getEditionCode());
			storeDetailJson.put(kSCOOPFiledNameDescription, this.getDescription());

			storeDetailJson.put(kSCOOPFiledNameItemTypeID, this.getItem_type_id());
			storeDetailJson.put(kSCOOPFiledNameIsLatest, this.isLatest());
			storeDetailJson.put(kSCOOPFiledNameMediaBaseUrl, this.getMedia_base_url());
			storeDetailJson.put(kSCOOPFiledNameThumbImageNormal,this.getThumb_image_normal());
			storeDetailJson.put(kSCOOPFiledNameThumbImageHighres,this.getThumb_image_highres());
			storeDetailJson.put(kSCOOPFiledNameContentType, this.getContent_type());

            // Written even when never set, so an unset rating appears as 0.
            storeDetailJson.put(kSCOOPFiledNameParentalID, this.getParentalControlId());
            storeDetailJson.put(kSCOOPFiledNameParentalName,this.getParentalControlName());
		} catch (JSONException e) {
		}
		return  storeDetailJson;
	}
}
