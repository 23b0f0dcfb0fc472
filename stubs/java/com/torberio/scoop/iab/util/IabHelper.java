package com.torberio.scoop.iab.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the in-app billing helper (Google Play billing v3 "util" IabHelper, with the app's
 * additions). There is no Play billing service here, so it answers unpaid: setup succeeds, the
 * inventory is empty, SKU details list nothing, and a purchase flow ends in a failure result
 * "not paid". Only a test's own call to recordPurchaseForTest makes the next purchase flow of
 * that SKU end paid; that purchase is then owned until it is consumed. Results reach the
 * listeners on the main thread, as the helper's asynchronous calls do.
 */
public class IabHelper {
	static final int BILLING_RESPONSE_RESULT_OK = 0;
	/** Play's "user cancelled" code: nobody paid. */
	static final int BILLING_RESPONSE_RESULT_NOT_PAID = 1;
	static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	/** SKU to purchase token, for purchases a test recorded as paid and not yet bought. */
	private static final Map<String, String> paidForTest = new HashMap<String, String>();
	/** Purchases bought and not consumed, as Play would keep them. */
	private static final Inventory owned = new Inventory();
	private static IABSkuDetailListener skuDetailListener;

	private final Handler handler = new Handler(Looper.getMainLooper());

	public interface OnIabSetupFinishedListener {
		public void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		public void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		public void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		public void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnConsumeMultiFinishedListener {
		public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
	}

	public interface IABSkuDetailListener {
		public void OnSkuDetailListener(Bundle skuDetails);
	}

	public IabHelper(Context ctx, String base64PublicKey) {
	}

	/**
	 * For tests only: the buyer has paid for sku, so the next purchase flow of that SKU ends with a
	 * purchase carrying this token.
	 */
	public static void recordPurchaseForTest(String sku, String purchaseToken) {
		paidForTest.put(sku, purchaseToken);
	}

	public static void setIabHelperSkuDetailListener(IABSkuDetailListener listener) {
		skuDetailListener = listener;
	}

	public void enableDebugLogging(boolean enable) {
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		handler.post(new Runnable() {
			public void run() {
				listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			}
		});
	}

	/** No Play billing service is ever bound. */
	public Object getIInAppBillingService() {
		return null;
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		final Inventory inventory = new Inventory();
		for (String sku : owned.getAllOwnedSkus()) {
			inventory.addPurchase(owned.getPurchase(sku));
		}
		handler.post(new Runnable() {
			public void run() {
				listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
			}
		});
	}

	/**
	 * Play lists no SKU details here: the listener gets a bundle whose DETAILS_LIST is empty.
	 */
	public int querySkuDetails(String itemType, Inventory inv, List<String> moreSkus) throws RemoteException, JSONException {
		Bundle skuDetails = new Bundle();
		skuDetails.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
		skuDetails.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
		if (skuDetailListener != null) {
			skuDetailListener.OnSkuDetailListener(skuDetails);
		}
		return BILLING_RESPONSE_RESULT_OK;
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		launchPurchaseFlow(act, sku, "inapp", requestCode, listener, extraData);
	}

	public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
			final OnIabPurchaseFinishedListener listener, String extraData) {
		String token = paidForTest.remove(sku);
		final IabResult result;
		final Purchase purchase;
		if (token == null) {
			result = new IabResult(BILLING_RESPONSE_RESULT_NOT_PAID, "not paid");
			purchase = null;
		} else {
			Map<String, String> json = new HashMap<String, String>();
			json.put("productId", sku);
			json.put("purchaseToken", token);
			json.put("developerPayload", extraData);
			purchase = new Purchase(itemType, sku, new JSONObject(json).toString());
			owned.addPurchase(purchase);
			result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
		}
		handler.post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onIabPurchaseFinished(result, purchase);
				}
			}
		});
	}

	/** Purchase flows end without an activity result, so none is ours. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		final IabResult result = consume(purchase);
		handler.post(new Runnable() {
			public void run() {
				listener.onConsumeFinished(purchase, result);
			}
		});
	}

	public void consumeAsync(final List<Purchase> purchases, final OnConsumeMultiFinishedListener listener) {
		final List<IabResult> results = new ArrayList<IabResult>();
		for (Purchase purchase : purchases) {
			results.add(consume(purchase));
		}
		handler.post(new Runnable() {
			public void run() {
				listener.onConsumeMultiFinished(purchases, results);
			}
		});
	}

	private IabResult consume(Purchase purchase) {
		if (purchase != null && owned.removePurchase(purchase)) {
			return new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
		}
		return new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned");
	}

	public void dispose() {
	}
}
