/*
 * Holds one store edition's product fields and moves lists of them to and from the store_front
 * table of DatabasePersistentData, always through AppDelegate.getContext(). A model is turned into
 * a JSONObject by getJSONObject under the kSCOOPFiledName key strings, and those objects are what
 * the insert and update methods hand to the database. The static lookup and delete methods build
 * selection text from the same key strings, so the names written by getJSONObject are the names
 * they filter on. The database methods other than isStoreProductExist catch their own exceptions,
 * print them, and report failure by returning false or null instead of throwing.
 */
package com.torberio.scoop.model;

import android.database.DatabaseUtils;
import android.util.Log;

import com.torberio.scoop.application.AppDelegate;
import com.torberio.scoop.component.DatabasePersistentData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditionProductModel{

	public static String EDITION_EMPTY_VIEW = "-1";
	
	
	/**
	 * Written to the JSON under the key storeTypeValue, which getAllProductByMediaType and the
	 * removeStoreByType methods filter on together with item_type_id.
	 */
	private int storeTypeValue;
	
	/**
	 * These strings serve both as JSON names in getJSONObject and as column names in the selection
	 * clauses below, so renaming one changes both what is stored and what is matched.
	 */
	public static String kSCOOPFiledNameProductID = "id";
	public static String kSCOOPFiledNameProductName = "name";
	public static String kSCOOPFiledNameMediaBaseUrl = "media_base_url";
	public static String kSCOOPFiledNameThumbImageHighres = "thumb_image_highres";
	public static String kSCOOPFiledNameItemTypeId = "item_type_id";
	public static String kSCOOPFiledNameIsLatest = "is_latest";
	public static String kSCOOPFiledNameAuthorName = "author";
	public static String kSCOOPFiledNameIssueNumber = "issue_number";
	public static String kSCOOPFiledNameIsAvailable = "is_available";
	public static String kSCOOPFiledNameStoreTypeValue = "storeTypeValue";
	public static String kSCOOPFiledNameIsUserItem = "is_user_item";
	public static String kSCOOPFiledNameOfferIds = "offer_ids";
	
	public static String kSCOOPFiledNamePublicationPriceIDR="publication_price_idr";
	public static String kSCOOPFiledNamePublicationPriceUSD="publication_price_usd";
	public static String kSCOOPFiledNameIs_free = "is_free";
	public static String kSCOOPFiledNameIs_Buffet="is_buffet";
	
	public static String kSCOOPFiledNameDiscountTag="discount_tag";
	public static String kSCOOPFiledNameDiscountName="discount_name";
	public static String kSCOOPFiledNameDiscountPriceIDR="discount_price_idr";
	public static String kSCOOPFiledNameDiscountPriceUSD="discount_price_usd";
	
	public static String kSCOOPFiledNameVendorID="vendor_id";
	public static String kSCOOPFiledNameVendorName="vendor_name";
	
	public static String kSCOOPFiledNameListOffersId="list_offers_id";
	public static String kSCOOPFiledNameParentalID = "parental_control_id";
	public static String kSCOOPFiledNameParentalName = "parental_control_name";
	
	
    public void setStoreTypeValue(int storeType){
    	storeTypeValue = storeType;
    }
    public int getStoreTypeValue(){
    	return storeTypeValue;
    }
	private String vendor_id;
	private String vendor_name;
	public void setIsFree(boolean isFree){
		is_free=isFree;
	}
	public boolean isFree(){
		return is_free;
	}
	public void setIS_banner(boolean isBanner){
		is_banner = isBanner;
	}
	public boolean isBanner(){
		return is_banner;
	}
	public void setProductID(String productID){
		id = productID;
	}
	public String getProductID(){
		return id;
	}
	public void setVendorID(String v_id){
		vendor_id = v_id;
	}
	public String getVendorID(){
		return vendor_id;
	}
	public void setVendorName(String vName){
		vendor_name = vName;
	}
	public String getVendorName(){
		return vendor_name;
	}
	
	
	public void setProductName(String productName){
		name = productName;
	}
	public String getProductName(){
		return name;
	}
	
	public void setMediaBaseUrl(String mediaBaseUrl){
		media_base_url = mediaBaseUrl;
	}
	public String getMediaBaseUrl(){
		return media_base_url;
	}
	
	public void setThumbImageHighres(String thumbImagehighres){
		this.thumbImagehighres = thumbImagehighres;
	}
	public String getThumbImageHighres(){
		return thumbImagehighres;
	}
	
	public void setAuthorName(String authorName){
		author = authorName;
	}
	public String getAuthorName(){
		return author;
	}
	public void setItemTypeId(int itemTypeId){
		item_type_id = itemTypeId;
	}
	public int getItemTypeId(){
		return item_type_id;
	}
	public void setIsAvailable(boolean isAvailable){
		is_available = isAvailable;
	}
	public boolean isAvailable(){
		return is_available;
	}
	
	public void setIsUserItem(boolean isUserItem){
		is_user_item = isUserItem;
	}
	public boolean isUserItem(){
		return this.is_user_item;
	}
	public void setIsOwnBuffet(boolean isOwnBuffet){
		this.is_own_buffet = isOwnBuffet;
	}
	public boolean isOwnBuffet(){
		return this.is_own_buffet;
	}
	
	public void setIsLatest(boolean isLatest){
		is_latest = isLatest;
	}
	public boolean isLatest(){
		return is_latest;
	}
	
	public void setIssueNumber(String issueNumber){
		issue_number = issueNumber;
	}
	public String getIssueNumber(){
		return issue_number;
	}

	
	public void setOfferIds(String offerIds){
		offer_ids = offerIds;
	}
	public String getOfferIds(){
		return offer_ids;
	}
	
	
	/**
	 * The list and the offer_ids string are independent; neither setter derives one from the
	 * other.
	 */
	public List<Integer> getListOfferId(){
		return listOfferId;
	}
	public void setListOfferId(List<Integer> listOfferId){
		this.listOfferId = listOfferId;
	}

	
	public void setOfferID(int offerId){
		offer_id = offerId;
	}
	public int getOfferID(){
		return offer_id;
	}
	
	public void setOfferName(String offerName){
		this.offerName = offerName;
	}
	public String getOfferName(){
		return offerName;
	}
	
	public void setPriceIDR(String priceidr){
		this.publication_price_idr=priceidr;
	}
	public String getPriceIDR(){
		return this.publication_price_idr;
	}
	public void setPriceUSD(String priceusd){
		this.publication_price_usd=priceusd;
	}
	public String getPriceUSD(){
		return this.publication_price_usd;
	}
	
	public void setBuffet(boolean isBuffet){
		this.is_buffet=isBuffet;
	}
	public boolean isBuffet(){
		return this.is_buffet;
	}
	
	public void setDiscountTag(String dTag){
		this.discount_tag=dTag;
	}
	public String getDiscountTag(){
		return this.discount_tag;
	}
	public void setDiscountName(String dName){
		this.discount_name=dName;
	}
	public String getDiscountName(){
		return this.discount_name;
	}
	public void setDiscountPriceIDR(String dPriceIDR){
		this.discount_price_idr=dPriceIDR;
	}
	public String getDiscountPriceIDR(){
		return this.discount_price_idr;
	}
	public void setDiscountPriceUSD(String dPriceUSD){
		this.discount_price_usd=dPriceUSD;
	}
	public String getDiscountPriceUSD(){
		return this.discount_price_usd;
	}
	
	public void setButtonState(int btnState){
		this.buttonState=btnState;
	}
	public int getButtonState(){
		return this.buttonState;
	}
	
	public String getParentalControlName(){
		return this.parental_control_name;
	}
	public void setParentalControlName(String name){
		this.parental_control_name = name;
	}
	public int getParentalControlId(){
		return this.parental_control_id;
	}
	public void setParentalControlId(int id){
		this.parental_control_id= id;
	}
	
	/**
	 * Of these fields, listOfferId, offer_id, offerName, is_own_buffet, is_banner and buttonState
	 * are not written by getJSONObject, so they never reach the store_front table.
	 */
	private String id;
	private String name;
	private String media_base_url;
	private String thumbImagehighres;
	private int item_type_id;
	private boolean is_latest;
	private String author;
	private String issue_number;
	private boolean is_available;
	private boolean is_user_item;
	private boolean is_own_buffet;
	private String offer_ids;
	private List<Integer> listOfferId;
	private int offer_id;
	private String offerName;
	private String publication_price_idr;
	private String publication_price_usd;
	private boolean is_free;
	private boolean is_buffet;
	private boolean is_banner;
	private String discount_tag;
	private String discount_name;
	private String discount_price_idr;
	private String discount_price_usd;
	
	private int buttonState;
	
	private int parental_control_id;
	private String parental_control_name;
	
	
	
	
	
	/**
	 * Leaves every String field null and every int and boolean at 0 and false until the setters
	 * run.
	 */
	public EditionProductModel() {
		
	}
	

    /**
     * Builds a fresh object on each call. With Android's org.json, putting a null value removes
     * the key, so unset String fields are simply absent, while unset ints and booleans are written
     * as 0 and false. If a put throws, the exception is printed and the partly filled object is
     * still returned.
     */
    public JSONObject getJSONObject() {
    	
    	JSONObject store_obj = new JSONObject();

    	try {
    		store_obj.put(kSCOOPFiledNameProductID, getProductID());
    		store_obj.put(kSCOOPFiledNameProductName, getProductName());
    		store_obj.put(kSCOOPFiledNameMediaBaseUrl, getMediaBaseUrl());
    		store_obj.put(kSCOOPFiledNameThumbImageHighres, getThumbImageHighres());
    		store_obj.put(kSCOOPFiledNameItemTypeId, getItemTypeId());
    		store_obj.put(kSCOOPFiledNameIsLatest, isLatest());    		
    		store_obj.put(kSCOOPFiledNameAuthorName, getAuthorName());
    		store_obj.put(kSCOOPFiledNameIssueNumber, getIssueNumber());
    		store_obj.put(kSCOOPFiledNameIsAvailable, isAvailable());
    		store_obj.put(kSCOOPFiledNameStoreTypeValue, getStoreTypeValue());
    		store_obj.put(kSCOOPFiledNameIsUserItem, isUserItem());
    		store_obj.put(kSCOOPFiledNameOfferIds, getOfferIds());
    		
    		store_obj.put(kSCOOPFiledNamePublicationPriceIDR, getPriceIDR());
    		store_obj.put(kSCOOPFiledNamePublicationPriceUSD, getPriceUSD());
    		store_obj.put(kSCOOPFiledNameIs_free, isFree());
    		store_obj.put(kSCOOPFiledNameIs_Buffet, isBuffet());
    		
    		store_obj.put(kSCOOPFiledNameDiscountTag, getDiscountTag());
    		store_obj.put(kSCOOPFiledNameDiscountName, getDiscountName());
    		store_obj.put(kSCOOPFiledNameDiscountPriceIDR, getDiscountPriceIDR());
    		store_obj.put(kSCOOPFiledNameDiscountPriceUSD, getDiscountPriceUSD());
    		
    		store_obj.put(kSCOOPFiledNameVendorID, getVendorID());
    		store_obj.put(kSCOOPFiledNameVendorName, getVendorName());
    		store_obj.put(kSCOOPFiledNameParentalID, getParentalControlId());
    		store_obj.put(kSCOOPFiledNameParentalName, getParentalControlName());
    		
    		
    	} catch (JSONException e) {
            e.printStackTrace();
        }
    	
    	return store_obj;
    }
    
    
    
    /**
     * Keeps list order, so element i of storeList becomes element i of the array. An empty list
     * gives an empty array, and a null list throws NullPointerException.
     */
    public static JSONArray parseNewsListToJSONArray(ArrayList<EditionProductModel> storeList) {    	
    	JSONArray jsonArray = new JSONArray();
 
        for(int i = 0;i<storeList.size();i++){
        	EditionProductModel store_model = storeList.get(i);
        	store_model.getJSONObject();
        	jsonArray.put(store_model.getJSONObject());
        }
    	
    	return jsonArray;
    }
    
    /**
     * Replaces rows by product id: any row whose id matches a model is deleted first, then the
     * whole list is inserted in one insertData call. Example: for models with ids 7 and 9, where a
     * row with id 7 already exists, that row is deleted and then both models are inserted. Returns
     * true only when insertData does not throw.
     */
    public static boolean insertStoreProductToDB(ArrayList<EditionProductModel> dataStore){
    	EditionProductModel editionProductModel;
    	boolean b = false;
	
	   ArrayList<EditionProductModel> copyOfNewsArray = new ArrayList<EditionProductModel> ();
	   int sizeNews = dataStore.size();
	   for (int i =0; i < sizeNews; i++) {
		    editionProductModel = dataStore.get(i);
	    	// The id must parse as an int. A non-numeric or null id throws NumberFormatException
	    	// out of this method, because this parse sits outside the try below. The deletes run
	    	// before the insert, so if insertData then throws, the deleted rows stay deleted and
	    	// the result is false.
	    	if(isStoreProductExist( Integer.parseInt(editionProductModel.getProductID())))
	    		removeStoreByID( Integer.parseInt(editionProductModel.getProductID()) );

	    	copyOfNewsArray.add(editionProductModel);
	   }
    	
       // convert the product list into a JSONArray
       JSONArray editionList = parseNewsListToJSONArray(copyOfNewsArray);    	    
       
    	
       Log.i("", "insert  editionList:"+editionList);
        try {
        	DatabasePersistentData.insertData(AppDelegate.getContext(),DatabasePersistentData.PersistentTable.store_front, editionList, null);	
        	b = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        return b;
    }
    
    
    /**
     * Each model is written to its own row, selected by its product id, e.g. "id = '42'" for 42.
     * Each failure is printed and skipped, and the result is false if any update failed.
     */
    public boolean updateDisplayOfferWithListModel(ArrayList<EditionProductModel> editionProductModel, int edition_product){
   	 // Starts true and can only be set to false, so one failed row still yields false after later
   	 // rows succeed.
   	 boolean b = true;
   	 for(int i=0; i<editionProductModel.size();i++){
   		try {
   			// Here the id is quoted with sqlEscapeString, whereas removeStoreByID and
   			// isStoreProductExist compare id against a bare integer.
   			DatabasePersistentData.updateData(AppDelegate.getContext(), DatabasePersistentData.PersistentTable.store_front, editionProductModel.get(i).getJSONObject(),(kSCOOPFiledNameProductID+" = "+DatabaseUtils.sqlEscapeString(editionProductModel.get(i).getProductID())));
   		} catch (Exception e) {
   			e.printStackTrace();
   			b = false;
   		}
   	 }
   	 
        
        return b;
   }
    
    
   /**
    * Returns the "data" array found under "response" in the object that loadData returns. It
    * returns null if loading throws, if the result is null or not a JSONObject, or if either key
    * is missing, so callers must handle null. Example: mediaType 1 and storeTypeValue 2 give the
    * selection item_type_id=1 AND storeTypeValue=2.
    */
   public static JSONArray getAllProductByMediaType(int _mediaType, int _storeTypeValue){   	
      JSONArray productList = null;
        String selection = kSCOOPFiledNameItemTypeId+"="+_mediaType+" AND "+kSCOOPFiledNameStoreTypeValue+"="+_storeTypeValue;
        try {
        	final JSONObject dataObject = (JSONObject) DatabasePersistentData.loadData(AppDelegate.getContext(), DatabasePersistentData.PersistentTable.store_front, 
        			selection,null);
        	JSONObject responseObject = dataObject.getJSONObject("response");
        	
        	productList = (JSONArray) responseObject.get("data");
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        return productList;
    }
   /**
    * Works like getAllProductByMediaType with one more condition. The boolean is appended as
    * quoted text, so isBuffet true adds AND is_buffet='true' and false adds AND is_buffet='false'.
    */
   public static JSONArray getAllProductByMediaTypeMagazine(int _mediaType, int _storeTypeValue, boolean isBuffet){   	
	      JSONArray productList = null;
	        String selection = kSCOOPFiledNameItemTypeId+"="+_mediaType+" AND "+kSCOOPFiledNameStoreTypeValue+"="+_storeTypeValue
	        		+ " AND "+kSCOOPFiledNameIs_Buffet+"='"+isBuffet+"'";
	        try {
	        	final JSONObject dataObject = (JSONObject) DatabasePersistentData.loadData(AppDelegate.getContext(), DatabasePersistentData.PersistentTable.store_front, 
	        			selection,null);
	        	JSONObject responseObject = dataObject.getJSONObject("response");
	        	
	        	productList = (JSONArray) responseObject.get("data");
			} catch (Exception e) {
				e.printStackTrace();
			}
	        
	        return productList;
	    }
    

    /**
     * Passes a null selection to deleteData and returns true unless deleteData throws.
     */
    public static boolean removeAllStoreProductFromDB(){
    	boolean b = false;
	    
        try{
        	DatabasePersistentData.deleteData(AppDelegate.getContext(), DatabasePersistentData.PersistentTable.store_front, null);
        	b = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        return b;
    }
    
    
    /**
     * Uses the same selection that getAllProductByMediaType reads, so it clears the rows that
     * lookup would return. Example: arguments 3 and 1 delete where item_type_id=3 AND
     * storeTypeValue=1.
     */
    public static boolean removeStoreByType(int _mediaType, int _storeTypeValue){
    	Log.i("", "loadDataFromFetch :removeStoreByType "+_mediaType+"-"+_storeTypeValue);
    	boolean b = false;
	    
        try{
        	DatabasePersistentData.deleteData(AppDelegate.getContext(), DatabasePersistentData.PersistentTable.store_front, 
        			kSCOOPFiledNameItemTypeId+"="+_mediaType+" AND "+kSCOOPFiledNameStoreTypeValue+"="+_storeTypeValue);
        	b = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        return b;
    }
    /**
     * Builds exactly the selection of getAllProductByMediaTypeMagazine for the same arguments,
     * including the quoted is_buffet text.
     */
    public static boolean removeStoreByTypeMagazine(int _mediaType, int _storeTypeValue, boolean isBuffet){
    	Log.i("", "loadDataFromFetch :removeStoreByTypeMagazine "+_mediaType+"-"+_storeTypeValue);
    	boolean b = false;
	    
        try{
        	DatabasePersistentData.deleteData(AppDelegate.getContext(), DatabasePersistentData.PersistentTable.store_front, 
        			kSCOOPFiledNameItemTypeId+"="+_mediaType+" AND "+kSCOOPFiledNameStoreTypeValue+"="+_storeTypeValue+ 
        			" AND "+kSCOOPFiledNameIs_Buffet+"='"+isBuffet+"'");
        	b = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        return b;
    }
    
    
    
    /**
     * Matches the id as a bare integer, for example id=42 for 42. A true result means only that
     * deleteData did not throw.
     */
    public static boolean removeStoreByID(int f_productID){
    	boolean b = false;
	    
        try{
        	DatabasePersistentData.deleteData(AppDelegate.getContext(), DatabasePersistentData.PersistentTable.store_front,(kSCOOPFiledNameProductID+"="+f_productID));
        	b = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
        return b;
    }
    
    
    /**
     * Check if the store product row exists inside the database by its id
     *  
     * @param f_productID Product id to be examined
     */
    public static boolean isStoreProductExist(int f_productID) {
    	// Uses the same id=N selection as removeStoreByID. Having no try, it lets anything
    	// isRowExist throws reach the caller.
    	boolean isExist = DatabasePersistentData.isRowExist(AppDelegate.getContext(), DatabasePersistentData.PersistentTable.store_front,(kSCOOPFiledNameProductID+"="+f_productID));
		return isExist;       
    }
    
    
    
}
