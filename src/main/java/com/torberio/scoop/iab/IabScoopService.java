/*
 * Runs in-app billing purchases from setup through server validation to delivery of the bought
 * item. The constructor starts the billing helper; once setup succeeds, the pending SKU is read
 * back from shared preferences and the inventory query consumes anything still owned.
 * launchPurchaseFlowIab stores the SKU and edition JSON, then opens the purchase screen. A
 * finished purchase with the pending SKU is posted to the server for validation, recorded as a
 * temporary purchase, then downloaded or the store is refreshed. The host activity must forward
 * activity results through getReturnHandleActivityResult and call onDestroy to release the helper.
 */
package com.torberio.scoop.iab;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.torberio.scoop.R;
import com.torberio.scoop.application.AppDelegate;
import com.torberio.scoop.component.Util;
import com.torberio.scoop.config.Global;
import com.torberio.scoop.config.Logging;
import com.torberio.scoop.element.PurchaseActivity;
import com.torberio.scoop.iab.util.IabHelper;
import com.torberio.scoop.iab.util.IabResult;
import com.torberio.scoop.iab.util.Inventory;
import com.torberio.scoop.iab.util.Purchase;
import com.torberio.scoop.model.Auth;
import com.torberio.scoop.model.PurchaseTemporaryModel;
import com.torberio.scoop.task.TaskConnection;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IabScoopService {
	/**
	 * Set to null by onDestroy; launchPurchaseFlowIab builds a new helper when it finds null.
	 */
	private IabHelper			mHelper; // The helper object
	private Activity			mActivity; // Activity
	private ProgressDialog		progressDialog;
	/**
	 * SKU that the current purchase flow waits for. It is also written to shared preferences, so
	 * an interrupted purchase can be found again after a restart.
	 */
	private String				mSkuPurchase;
	/**
	 * Edition response passed to launchPurchaseFlowIab; getRequestValidate reads its payment_id,
	 * so it must be set before a purchase reaches validation.
	 */
	private JSONObject			_jsEdition;
	/**
	 * Set to true after the server accepts a purchase and to false on each validation failure
	 * path.
	 */
	private boolean				isSuccess;
	
	/**
	 * The helper receives this code with each purchase launch and checks it in
	 * handleActivityResult.
	 */
	static final int			RC_REQUEST = 10001; // arbitrary request code for the purchase
	
	/**
	 * Setup is asynchronous, so the helper may not be ready when this constructor returns.
	 */
	public IabScoopService(Activity activity) {
		this.mActivity = activity;
		this.startConfigIab();
	}
	
	/**
	 * Each call replaces mHelper with a new instance and restarts setup.
	 */
	public void startConfigIab() {
		// Create the helper, passing it our context and the public key to
		// verify signatures with
		this.mHelper = new IabHelper(
				mActivity,
				"YOUR_BASE64_ENCODED_PUBLIC_KEY");
		
		// enable debug logging
		this.mHelper.enableDebugLogging(true);

		startServiceIABSetup();
	}

	public void startServiceIABSetup() {
		// Start setup. This is asynchronous and the specified listener will be called once setup completes.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				// On failure, only a log entry is written; no SKU is loaded and no inventory is
				// queried.
				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					Util.log("iab - Problem setting up In-app Billing: " + result);
				} else { // Hooray, IAB is fully set up!
					Util.log("iab - Hooray, IAB is fully set up!");

					// get sku purchase dari sharedpreferences
					SharedPreferences prefs = mActivity.getSharedPreferences("com.torberio.scoop", mActivity.MODE_PRIVATE);
					// Reads the key that savePrefSKUPurchase writes. It yields an empty string
					// when nothing is pending.
					String sku = prefs.getString("Prefs.InAppBillingGoogle.SkuPurchase", "");
					setSkuPurchase(sku);
					
					// Inventory is queried only after setup succeeds, because the helper needs a
					// bound billing service.
					mHelper.queryInventoryAsync(mGotInventoryListener);
				}
			}
		});
	}

	// listener that's called when we finish querying the items and subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			// Is it a failure?
			if (result.isFailure()) {
				Util.log("iab - Failed to query inventory: " + result);
				return;
			}
			
			Util.log("iab - Query inventory was successful." + result);
			
			// IAB pernah dibeli, tapi tidak dihapus dari server google, maka consum ke server google.
			List<String> listSKU=inventory.getAllOwnedSkus();
			List<Purchase> listPurchase=new ArrayList<Purchase>();
			// With no owned SKUs, no batch consume is started.
			if (listSKU.size() !=0){
				for(int i=0; i<listSKU.size();i++){
					Purchase p=inventory.getPurchase(listSKU.get(i));
					listPurchase.add(p);
				}
				mHelper.consumeAsync(listPurchase, mMultipleConsumeFinishedListener);
			}
			Util.log("iab - all sku ="+ listSKU.toString());

			// Is the pending sku purchase still owned?
			Purchase gasPurchase = inventory.getPurchase(mSkuPurchase);
			Util.log("iab - gasPurchase: "+gasPurchase);
			
			if (gasPurchase != null) {
				Util.log("iab - We have gas. Consuming it.");
				
				mHelper.consumeAsync(gasPurchase, mConsumeFinishedListener);
			} else {
				Util.log("iab - Initial inventory query finished; enabling main UI.");
			}
		}
	};
	
	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		// Receives the outcome of launchPurchaseFlow through the helper's handleActivityResult.
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Util.log("iab - Purchase finished: " + result + ", purchase: " + purchase);
			
			if (result.isFailure()) {
				Util.log("iab - Error purchasing: " + result);
				return;
			}
			else {
				Util.log("iab - Purchase successful.");
				
				// Only a purchase whose SKU matches the pending one goes on to server validation;
				// any other SKU is only logged.
				if (purchase.getSku().equals(mSkuPurchase)) {
					requestServiceAppBillingValidate(purchase);
				}
			}
		}
	};
	
	IabHelper.OnConsumeMultiFinishedListener mMultipleConsumeFinishedListener = new IabHelper.OnConsumeMultiFinishedListener() {
		// Only logs each successful result; failed consumes are passed over silently.
		public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
			for(int i=0; i<results.size();i++){
				if (results.get(i).isSuccess()) {
					Util.log("consumption multiple finish :" );
				}
			}
			
			
		}
	};
	
	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		// Only logs the outcome. Any exception raised here is printed and then swallowed.
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			try {
				Util.log("iab - Consumption finished. Purchase: " + purchase + ", result: " + result);
                       	if (result.isSuccess()) {
                       		Util.log("iab - Consumption successful. Provisioning.");
                       	}
                       	else {
                       		Util.log("iab - Error while consuming: " + result);
                       	}
				Util.log("iab - End consumption flow.");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	private void setSkuPurchase(String sku) {
		this.mSkuPurchase = sku;
	}
	
	/***
	 * Menghandle activity result
	 */
	public boolean getReturnHandleActivityResult(int requestCode, int resultCode, Intent data) {
		return mHelper.handleActivityResult(requestCode, resultCode, data);
	}
	
	
	/***
	 *  lepaskan service iab
	 */
	public void onDestroy() {
		if (mHelper !=null){
			mHelper.dispose();
		}
		mHelper = null;
	}
	
	/***
	 *  Melakukan pembelian sebuah produk atau subscription
	 * @param skuPurchase 
	 * @param developerPayload
	 * @param issubs
	 */
	public void launchPurchaseFlowIab(String skuPurchase, String developerPayload, boolean issubs, JSONObject js) {
		
		if(mHelper==null){
			startConfigIab();
			Logging.setLog(Logging.LOGTYPE.error,"","iab launchPurchaseFlowIab: mHelper is null",null);
		}
		
		if(mHelper.getIInAppBillingService() !=null){
			Log.i("","getIInAppBillingService not null :"+mHelper.getIInAppBillingService());
		}else{
			startServiceIABSetup();
			Logging.setLog(Logging.LOGTYPE.error,"","iab InAppBillingService: mHelper is null",null);
		}

		setSkuPurchase(skuPurchase);
		savePrefSKUPurchase(skuPurchase);
		/*menerima respon httpresult json edition*/
		this._jsEdition = js;

		// Subscriptions use the overload that takes the "subs" item type; otherwise the helper's
		// default in-app overload is used.
		if(issubs==true){
			mHelper.launchPurchaseFlow(
					this.mActivity,
					mSkuPurchase,
					"subs",
					RC_REQUEST,
					mPurchaseFinishedListener, developerPayload);
		}else{
			// launch the purchase UI flow.
			// We will be notified of completion via mPurchaseFinishedListener
			mHelper.launchPurchaseFlow(
					this.mActivity,
					mSkuPurchase,
					RC_REQUEST,
					mPurchaseFinishedListener, developerPayload);
		}
	}
	
	/***
	 * melakukan request detail product melalui iab helper
	 * menerima callback mIabskuDetailListener
	 */
	public void getSKUDetail(List<String> mSkuPurchase, IabHelper.IABSkuDetailListener iab){
		IabHelper.setIabHelperSkuDetailListener(iab);
		Inventory inv = new Inventory();
		
		try {
			this.mHelper.querySkuDetails("inapp",inv,mSkuPurchase);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/***
	 * validasi purchase iab ke server
	 * @param purchase
	 */
	private void requestServiceAppBillingValidate(final Purchase purchase) {
		final Purchase mPurchase=purchase; 
		JSONObject mJsonPurchase = null;
	
		String strReturnJSON = purchase.getOriginalJson();
		// Keeps the text from the first "{" onward, so anything placed before the JSON object is
		// dropped before parsing.
		strReturnJSON=strReturnJSON.substring(strReturnJSON.indexOf("{"));
		try {
			mJsonPurchase=new JSONObject(strReturnJSON);	
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Logging.setLog(Logging.LOGTYPE.info,"response iab","response="+ mJsonPurchase.toString(),null);
		
		// The dialog is not cancelable, so the user waits until a success or failure callback
		// dismisses it.
		this.progressDialog = new ProgressDialog(mActivity);
		this.progressDialog.setCancelable(false);
		this.progressDialog.setMessage("Processing InappBiling");
		this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		this.progressDialog.setProgress(0);
		
		Auth auth = new Auth(mActivity);

		TaskConnection _task = new TaskConnection(this.mActivity);
		
		_task.setUrl(Global.COR_PAYMENTS_VALIDATE);
		_task.setNeedAuthorization(true);
		_task.setAuthorizationValue(auth.getAuthorization());
		_task.setRequestMethod("POST");
		// The body maps the purchase fields to the server's names; see getRequestValidate.
		_task.setRequest(getRequestValidate(mJsonPurchase).toString());
		
		_task.setTaskConnectionListener(new TaskConnection.TaskConnectionListener() {

			public void onPreExecute() {
				progressDialog.show();
			}

			public void onTaskRequestSuccess(Object tag, JSONObject response) {
				Logging.setLog(Logging.LOGTYPE.info,"response validate iab","validate iab=" + response,null);
				progressDialog.dismiss();

				int produtID=0, offer_id=0, offer_type_id =0;
				JSONObject tempPurchase = new JSONObject();
				
				try {
				
					// Only the first order line and its first item are read. For example,
					// {"order_lines":[{"offer_id":7,"offer_type_id":1,"items":[{"id":42}]}]} gives
					// produtID 42, offer_id 7 and offer_type_id 1. If a key is missing, the values
					// read so far stay and the rest stay 0.
					produtID = response.getJSONArray("order_lines").getJSONObject(0).getJSONArray("items").getJSONObject(0).getInt("id");
					offer_id= response.getJSONArray("order_lines").getJSONObject(0).getInt("offer_id");
					offer_type_id= response.getJSONArray("order_lines").getJSONObject(0).getInt("offer_type_id");
					String payment_gateway_name = "IAB"; 
					
					/* masukkan key/value untuk disimpan */
					tempPurchase.put("id", produtID);
					tempPurchase.put("offer_id", offer_id);
					tempPurchase.put("offer_type_id", offer_type_id);
					tempPurchase.put("payment_gateway_name", payment_gateway_name);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// simpan temporary dan tampilkan log data yang disimpan
				PurchaseTemporaryModel.insertPurchaseTemporary(tempPurchase);
				
				JSONObject logPurchaseTemporary = PurchaseTemporaryModel.getPurchaseTemporary(produtID);
				Logging.setLog(	Logging.LOGTYPE.info,
						"",
						"PurchaseTemporaryModel ==> IAB  LOG data yg akan disimpan :" + tempPurchase + "  getPurchaseTemporary: "+logPurchaseTemporary, null);
				
				// purchase buffet tidak didownload
				boolean isBuffetPUrchase = false;
				
				
				// Offer type 4 skips the download and deletes the temporary record right away.
				// Every other type goes to requestDetailDownload, which deletes the record itself.
				if (offer_type_id == 4){	// offer type 4 = buffet
					isBuffetPUrchase = true;	
				}
				if (isBuffetPUrchase == false){
					requestDetailDownload(response);
				}else{
					/*hapus data pembelian sementara setelah iab validate*/
					PurchaseTemporaryModel.deletePurchaseTemporary(produtID);
					JSONObject logDeletePurchaseTemporary = PurchaseTemporaryModel.getPurchaseTemporary(produtID);
					Logging.setLog(	Logging.LOGTYPE.info,
							"",
							"PurchaseTemporaryModel ==> IAB  LOG delete  getPurchaseTemporary: "+logDeletePurchaseTemporary, null);
					// refresh store
					AppDelegate.updateStoreDetail();
					AppDelegate.updateEditionGridView();
					AppDelegate.updateItemStore();
				}
				
				try {
					// iab validate success
					Util.log("APPBILLING_VALIDATE onRequestSuccess: "+ response);
					
					isSuccess=true;

					// disini code untuk purchase iab sudah di validasi maka consum purchase ke google store / server googlecode
					if(purchase.getItemType().equals("subs")){
						savePrefSKUPurchase("");	//hapus sku id
					 } else {
						mHelper.consumeAsync(mPurchase, mConsumeFinishedListener);	 
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			public void onTaskRequestFailed(Object tag, JSONObject response) {
				progressDialog.dismiss();
				
				try {
					Util.log("APPBILLING_VALIDATE onRequestFailed: "+ response);
					
					// A 400 status consumes the purchase without showing a dialog. Other statuses
					// cast the activity to PurchaseActivity to show the invalid-purchase dialog.
					if(response.getInt("status") == 400) {
						isSuccess=false;
						mHelper.consumeAsync(mPurchase, mConsumeFinishedListener);
					}else{
						// iab validate failed
						((PurchaseActivity) mActivity).showDialog(
								mActivity.getString(R.string.dialog_inappbilling_invalid_title),
								mActivity.getString(R.string.dialog_inappbilling_invalid_content)
							);
						
						isSuccess=false;
						//hapus consum iab google
						mHelper.consumeAsync(mPurchase, mConsumeFinishedListener);
						if(!mPurchase.getItemType().equals("subs")){
							
							mHelper.consumeAsync(mPurchase, mConsumeFinishedListener);	
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			public void onTaskConnectionFailedWithErrorCode(Object tag, int responseCode) {
				Util.log("APPBILLING_VALIDATE onConnectionFailedWithErrorCode" + responseCode);
				// A 500 code runs the whole validation again for the same purchase, with a new
				// dialog and request. Other codes only mark the purchase as failed.
				if (responseCode == 500) {
					requestServiceAppBillingValidate(mPurchase);
				}
				isSuccess=false;
			}
		});
		_task.executeRequest();
	}
	
	/***
	 * melakukan request detail item yang dibeli, lalu mendownloadnya
	 * @param editionGearValue response validate iab
	 */
	protected void requestDetailDownload(JSONObject editionGearValue) {
		Auth auth = new Auth(mActivity);
		
		int id = 0;
		
		try {
			// Uses the same path as validation: the first item of the first order line. If that
			// path is missing, id stays 0.
			id = editionGearValue.getJSONArray("order_lines").getJSONObject(0).getJSONArray("items").getJSONObject(0).getInt("id");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		this.progressDialog = new ProgressDialog(mActivity);
		this.progressDialog.setCancelable(false);
		this.progressDialog.setMessage("Item Processing");
		this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		this.progressDialog.setProgress(0);

		TaskConnection taskConnection = new TaskConnection(mActivity);

		taskConnection.setNeedAuthorization(true);
		taskConnection.setAuthorizationValue(auth.getAuthorization());
		taskConnection.setRequestMethod("GET");
		taskConnection.setRequest("");
		// The item id replaces the {item_id} placeholder; for example, id 42 gives the URL with 42
		// in that position.
		taskConnection.setUrl(Global.COR_RETRIEVE_INDIVIDUAL_ITEM_URL.replace("{item_id}",id + ""));
		taskConnection.setTag("Detail Item");
		
		taskConnection.setTaskConnectionListener(new TaskConnection.TaskConnectionListener() {
		
		public void onTaskRequestSuccess(Object tag, JSONObject response) {
			progressDialog.dismiss();
	
			JSONObject purchaseTemporary = null;
			
			int subscription_type=1, payment_offer_id=0, offer_type_id =0, id=0;
			try {
				// The id comes from the item response and is used to find the temporary record
				// saved after validation.
				id = response.getInt("id");
				purchaseTemporary = PurchaseTemporaryModel.getPurchaseTemporary(id);
				offer_type_id = purchaseTemporary.getInt("offer_type_id");
				payment_offer_id = purchaseTemporary.getInt("offer_id");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			
			// subscription_type defaults to 1 and becomes 2 for offer type 4. For example,
			// offer_type_id 4 sends 2 to downloadEdition.
			if (offer_type_id == 4){	// offer type 4 = buffet
				subscription_type = 2;	
			}
			PurchaseTemporaryModel.deletePurchaseTemporary(id);
			
			
			Logging.setLog(Logging.LOGTYPE.info,
					"",
					"PurchaseTemporaryModel ==> COR_DETAIL_REQUEST IAB handling LOG download  getPurchaseTemporary : "+ purchaseTemporary, null);
			
			
			/*hapus data pembelian sementara setelah iab validate*/
			PurchaseTemporaryModel.deletePurchaseTemporary(id);
			JSONObject logDeletePurchaseTemporary = PurchaseTemporaryModel.getPurchaseTemporary(id);
			Logging.setLog(	Logging.LOGTYPE.info,
					"",
					"PurchaseTemporaryModel ==> COR_DETAIL_REQUEST IAB LOG delete  getPurchaseTemporary: "+logDeletePurchaseTemporary, null);
			
			// Relies on the application object being an AppDelegate.
			AppDelegate application = (AppDelegate)mActivity.getApplicationContext();

			/*
			 * Mendownload edisi yang dibeli
			 */
			application.downloadEdition(	response,
					mActivity,
					null,
					Integer.valueOf(payment_offer_id),
					subscription_type);
				
			try {
				// The string resource is a format pattern filled with the item's name; if the name
				// is missing, no toast is shown.
				Toast.makeText(	mActivity.getApplicationContext(),
						String.format( mActivity.getApplicationContext().getString(R.string.downloading_magazine),
									response.getString("name")),
						Toast.LENGTH_LONG
					).show();
			} catch (JSONException e) {
				e.printStackTrace();
			}
				
			// refresh store
			AppDelegate.updateStoreDetail();
			AppDelegate.updateEditionGridView();
			AppDelegate.updateItemStore();
			
		}
		
		// Both failure paths only close the dialog, so the temporary purchase record stays stored.
		public void onTaskRequestFailed(Object tag, JSONObject response) {
			progressDialog.dismiss();
		}
		
		public void onTaskConnectionFailedWithErrorCode(Object tag, int responseCode) {
			progressDialog.dismiss();
		}
		public void onPreExecute() {
			progressDialog.show();
		}});
		taskConnection.executeRequest();
	}
	
	
	
	/***
	 * translate request dari parameter google play ke parameter struct server kita
	 * @param jsObject
	 * @return
	 */
	private JSONObject getRequestValidate(JSONObject jsObject){
		JSONObject jsData= new JSONObject();
		
		Auth auth = new Auth(this.mActivity);
		SharedPreferences prefs = this.mActivity.getSharedPreferences("com.torberio.scoop", this.mActivity.MODE_PRIVATE);
		int order_id = prefs.getInt("order_id_iab", 0);	// get order id dari sharedPreferences
				
		try {				
			jsData.put("purchase_token", jsObject.getString("purchaseToken"));
			jsData.put("developer_payload", jsObject.getString("developerPayload"));
			jsData.put("order_id", order_id);
			jsData.put("signature", Util.getSignature(order_id));
			jsData.put("user_id", auth.getUserId());
			jsData.put("payment_gateway_id", 15);
			jsData.put("product_sku",jsObject.getString("productId"));
			jsData.put("payment_id",_jsEdition.getInt("payment_id"));
		} catch (JSONException e) {
			Logging.setLog(Logging.LOGTYPE.warn,"Error jsonrequest IAB",e.toString(),null);
		}		
		Logging.setLog(Logging.LOGTYPE.info,"request App Validate","json App Validate="+jsData.toString(),null);;
		return jsData;
	}
	
	/**
	 * commit writes synchronously. Passing an empty string is how a pending SKU is cleared.
	 */
	private void savePrefSKUPurchase(String skuPurchase) {
		SharedPreferences prefs = mActivity.getSharedPreferences("com.torberio.scoop", mActivity.MODE_PRIVATE);
		SharedPreferences.Editor	editor = prefs.edit();
		editor.putString("Prefs.InAppBillingGoogle.SkuPurchase", skuPurchase);
		editor.commit();
	}

}
