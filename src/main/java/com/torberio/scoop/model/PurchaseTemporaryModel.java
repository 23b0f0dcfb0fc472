/*
 * Keeps a temporary copy of a purchase, as a JSON object, in the purchase_temporary table of
 * DatabasePersistentData, matched by product id or offer id. Inserting first deletes any row with
 * the same product id, then wraps the object in a one-element array for insertData. The two
 * getters query with a where clause and return the first row of response.data when response.code
 * is 200. Every call reaches the database through AppDelegate.getContext().
 */
package com.torberio.scoop.model;

import android.util.Log;

import com.torberio.scoop.application.AppDelegate;
import com.torberio.scoop.component.DatabasePersistentData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseTemporaryModel {
	/**
	 * Column and JSON key for the product id, used to build the where clauses below.
	 */
	public static final String kSCOOPFiledNameProductID = "id";
	public static final String kSCOOPFiledNameOfferID = "offer_id";
	public static final String kSCOOPFiledNameOfferTypeID = "offer_type_id";
	public static final String kSCOOPFiledNamePaymentGatewayName = "payment_gateway_name";

	public static boolean insertPurchaseTemporary(
			JSONObject purchaseTempObj) {
		boolean success = false;
		JSONArray purchsObjArr;
		try {
			int product_id = purchaseTempObj
					.getInt(PurchaseTemporaryModel.kSCOOPFiledNameProductID);
			// The old row for this product id is removed first, so the table keeps only the newest
			// object for that product.
			if (PurchaseTemporaryModel.isPurchaseTemporaryExist(product_id)) {
					PurchaseTemporaryModel.deletePurchaseTemporary(product_id);
			}
		} catch (JSONException e1) {
				e1.printStackTrace();
		}
		purchsObjArr = new JSONArray();
		// insertData takes an array of rows, so the single object is wrapped; for product 42 the
		// call inserts [ {"id":42,...} ].
		purchsObjArr.put(purchaseTempObj);
		Log.i("","  insertPurchaseTemporary:"+purchsObjArr);
		try {
				DatabasePersistentData.insertData(
					AppDelegate.getContext(),
					DatabasePersistentData.PersistentTable.purchase_temporary, purchsObjArr, null);
				// success means only that insertData did not throw.
				success = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}

	public static boolean deletePurchaseTemporary(int product_id) {
		boolean success = false;

		try {
			DatabasePersistentData.deleteData(
					AppDelegate.getContext(),
					DatabasePersistentData.PersistentTable.purchase_temporary, 
					  PurchaseTemporaryModel.kSCOOPFiledNameProductID
					+ "=" + product_id);
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}

	public static JSONObject getPurchaseTemporary(int productID) {
		JSONObject jsonObjectPurchase = new JSONObject();
		JSONObject jsPurchase;
		JSONArray dataArr;
		try{
			jsPurchase = DatabasePersistentData.loadData(
					AppDelegate.getContext(),
					DatabasePersistentData.PersistentTable.purchase_temporary,
					PurchaseTemporaryModel.kSCOOPFiledNameProductID + " = "
							+ productID, null);
			// Expects a result of the form {"response":{"code":...,"data":[...]}}. data is read
			// before code is checked, so a missing data array throws and the method returns null.
			dataArr = (JSONArray) ((JSONObject) jsPurchase
					.get("response")).get("data");
			// Three outcomes: code 200 returns the first row; any other code returns the empty
			// object created above; an exception, including an empty data array on 200, returns
			// null.
			if(jsPurchase.getJSONObject("response").getInt("code") == 200){
				jsonObjectPurchase = (JSONObject) dataArr.get(0);
			}
			Log.i("","getPurchaseTemporary purchase:"+jsonObjectPurchase);
		}catch(Exception e){
			e.printStackTrace();
			jsonObjectPurchase = null;
		}
		return jsonObjectPurchase;
	}

	/**
	 * Same lookup as getPurchaseTemporary but filtered on offer_id; if several rows share the
	 * offer, only the first one returned is used.
	 */
	public static JSONObject getPurchaseTemporaryByOfferID(int offerID) {
		JSONObject jsonObjectPurchase = new JSONObject();
		JSONObject jsPurchase;
		JSONArray dataArr;
		try{
			jsPurchase = DatabasePersistentData.loadData(
					AppDelegate.getContext(),
					DatabasePersistentData.PersistentTable.purchase_temporary,
					PurchaseTemporaryModel.kSCOOPFiledNameOfferID + " = "
							+ offerID, null);
			dataArr = (JSONArray) ((JSONObject) jsPurchase
					.get("response")).get("data");
			if(jsPurchase.getJSONObject("response").getInt("code") == 200){
				jsonObjectPurchase = (JSONObject) dataArr.get(0);
			}
			Log.i("","getPurchaseTemporary purchase:"+jsonObjectPurchase);
		}catch(Exception e){
			e.printStackTrace();
			jsonObjectPurchase = null;
		}
		return jsonObjectPurchase;
	}

	/**
	 * Uses the same "id=" clause as deletePurchaseTemporary, so it checks exactly the row that a
	 * delete would remove.
	 */
	public static boolean isPurchaseTemporaryExist(int product_id) {
		boolean isExist = DatabasePersistentData
				.isRowExist(
					AppDelegate.getContext(),
					DatabasePersistentData.PersistentTable.purchase_temporary,
					  PurchaseTemporaryModel.kSCOOPFiledNameProductID
					+ "=" + product_id);

		return isExist;
	}

}
