package com.torberio.scoop.iab.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Stand-in for the in-app billing helper (Google Play billing v3 "util" IabHelper, with the app's
 * additions). There is no Play billing service here, so it answers unpaid: setup succeeds, the
 * inventory is empty, SKU details list nothing, a purchase flow ends in a failure result
 * "not paid" and nothing is owned to consume. Results reach the listeners on the main thread, as
 * the helper's asynchronous calls do.
 */
public class IabHelper {
	static final int BILLING_RESPONSE_RESULT_OK = 0;
	/** Play's "user cancelled" code: nobody paid. */
	static final int BILLING_RESPONSE_RESULT_NOT_PAID = 1;
	static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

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
		handler.post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_NOT_PAID, "not paid"), null);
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

	/** Nothing is ever bought here, so nothing is owned. */
	private IabResult consume(Purchase purchase) {
		return new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned");
	}

	public void dispose() {
	}
}
