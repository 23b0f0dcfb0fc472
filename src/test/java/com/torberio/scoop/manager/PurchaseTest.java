/*
 * Tests share one activity, its preference file and one Calls queue. signIn registers, logs in and
 * waits for the geo-IP location. buyPremium chains checkout, confirm and a ClickPay payment, then
 * starts the owned-buffet sync; callers must await that sync's "ok" event themselves.
 * syncServerTime blocks until the local time key is stored, and grantPermission is only called
 * after it.
 */
package com.torberio.scoop.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.torberio.encryptionaes256.EncryptAES256;
import com.torberio.scoop.component.DatabasePersistentData;
import com.torberio.scoop.component.TimeUtility;
import com.torberio.scoop.component.Util;
import com.torberio.scoop.cor.JsonBuilder;
import com.torberio.scoop.cor.Offers;
import com.torberio.scoop.cor.PaymentGateways;
import com.torberio.scoop.cor.Payments;
import com.torberio.scoop.manager.BuffetManager.BUFFET_GRANT_PERMISSION_HANDLE;
import com.torberio.scoop.model.Auth;
import com.torberio.scoop.model.BuffetModel;
import com.torberio.scoop.model.EditionProductModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The buying steps, owned items and buffets, for a signed-in user located by geo-IP. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

	private final Activity activity = Calls.activity();
	private final SharedPreferences prefs = activity.getSharedPreferences("com.torberio.scoop", 0);
	private final Calls calls = new Calls();

	private Auth signIn() throws Exception {
		Calls.signIn(activity);
		Calls.locate(activity);
		return new Auth(activity);
	}

	/**
	 * Joins the objects' id fields with commas, so a single assertion checks both the members and
	 * their order.
	 */
	private static String ids(JSONArray array) throws Exception {
		StringBuilder ids = new StringBuilder();
		for (int i = 0; i < array.length(); i++)
			ids.append(i == 0 ? "" : ",").append(array.getJSONObject(i).getInt("id"));
		return ids.toString();
	}

	/** Buys the 30-day premium buffet with Mandiri ClickPay, then syncs buffets and server time. */
	private BuffetManager buyPremium(Auth auth) throws Exception {
		JSONObject order = Calls.confirm(activity, Calls.checkout(activity, 43103, 4, "SCOOP Premium 30 Days", 11, "Kabar Pekan"));
		// The card number, response token and challenge code are added to the confirmed order,
		// which pay sends as the gateway data.
		order.put("card_no", "4111111111111111").put("response_token", "123456").put("challenge_code3", "654321");
		assertEquals("ok", Calls.pay(activity, order).kind);
		BuffetManager buffets = new BuffetManager(activity);
		buffets.setUserOwnedBuffetListener(calls);
		buffets.requestOwnedBuffet(auth.getId(), auth.getAuthorization());
		return buffets;
	}

	private void syncServerTime(BuffetManager buffets) throws Exception {
		buffets.requestServerTime(new Auth(activity).getAuthorization());
		Calls.until(new Calls.Check() {
			public boolean done() {
				// Completion is judged only by the local time key appearing in preferences.
				return prefs.contains("Prefs.Local.Time");
			}
		});
	}

	@Test
	public void geoIpLocationIsStored() throws Exception {
		Calls.locate(activity);
		// Reads the country alpha-2 code from the stored location JSON and the latitude from its
		// own string key.
		assertEquals("ID", new JSONObject(prefs.getString("pref.scoop.json.location", "")).getJSONObject("country").getString("code_alpha2"));
		assertEquals("-6.2088", prefs.getString("pref.scoop.json.location.latitude", ""));
		assertTrue(UserLocationManager.isUserLocationIndonesia(activity));
	}

	@Test
	public void offersComeWithPricesAndSortByType() throws Exception {
		Offers offers = new Offers(activity);
		offers.setOfferIds("43103,31001");
		offers.setTaskConnectionListener(calls);
		offers.retrieveOffer();
		// The request lists 43103 before 31001; after getOfferAfterSort, 31001 comes first. Its
		// first platform offer is priced 25000.00 IDR.
		JSONArray sorted = Offers.getOfferAfterSort(calls.await("ok").json().getJSONArray("offers"));
		assertEquals("31001,43103", ids(sorted));
		assertEquals("25000.00", sorted.getJSONObject(0).getJSONArray("platforms_offers").getJSONObject(0).getString("price_idr"));
	}

	/** Free (3) is never listed, T-Cash (6) only on its operator's SIM, PayPal (2) not in Indonesia. */
	@Test
	public void paymentGatewaysAreFilteredForTheDevice() throws Exception {
		PaymentGateways gateways = new PaymentGateways(activity, calls);
		gateways.requestPaymentGateways();
		// The processed list keeps 2,5,9,11,12,14,15. getAvaliableSupportPayment then drops 2 for
		// the Indonesian location, leaving 5,9,11,12,14,15.
		JSONObject kept = gateways.processResponsePaymentGateways(null, calls.await("ok").json());
		assertEquals("2,5,9,11,12,14,15", ids(kept.getJSONArray("payment_gateways")));
		assertEquals("5,9,11,12,14,15", ids(gateways.getAvaliableSupportPayment(activity, kept.getJSONArray("payment_gateways"))));
	}

	@Test
	public void tCashIsOfferedOnItsOperatorsSim() throws Exception {
		// With this network operator set on the telephony shadow, gateway 6 is also kept and sorts
		// between 2 and 5.
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("51010");
		PaymentGateways gateways = new PaymentGateways(activity, calls);
		gateways.requestPaymentGateways();
		JSONObject kept = gateways.processResponsePaymentGateways(null, calls.await("ok").json());
		assertEquals("2,5,6,9,11,12,14,15", ids(kept.getJSONArray("payment_gateways")));
	}

	@Test
	public void checkoutPricesTheOfferAndConfirmMakesAPendingOrder() throws Exception {
		signIn();
		// Gaya Kota June 2015: 35000 IDR with a running 50% discount
		JSONObject temp = Calls.checkout(activity, 31004, 1, "Single Edition", 11, "Gaya Kota June 2015");
		// 35000 with 50% off gives a final amount of 17500.00.
		assertEquals("17500.00", temp.getString("final_amount"));
		assertEquals("IDR", temp.getString("currency_code"));
		JSONObject order = Calls.confirm(activity, temp);
		assertEquals("pending", order.getString("order_status"));
		// Confirming keeps the checkout's order number and sets the status to pending.
		assertEquals(temp.getLong("order_number"), order.getLong("order_number"));
	}

	/** Before the geo-IP location is known, the checkout still carries its order line. */
	@Test
	public void checkoutBeforeTheLocationIsKnownStillPricesTheOffer() throws Exception {
		Calls.signIn(activity);
		JSONObject temp = Calls.checkout(activity, 31004, 1, "Single Edition", 11, "Gaya Kota June 2015");
		assertEquals("17500.00", temp.getString("final_amount"));
	}

	/** The payment screen's coupon: the checkout is made again with the code (tag "4"). */
	@Test
	public void discountCodeLowersTheCheckout() throws Exception {
		signIn();
		JSONObject temp = Calls.checkout(activity, 31202, 1, "eBook", 11, "Monsoon Letters");
		// JsonBuilder adds the coupon "books25" to the checkout reply, and the checkout is then
		// requested again with it.
		new ScoopPurchaseManager().requestRedeemCheckout(activity, JsonBuilder.getJsonOrderRedeemCoupon(temp, "books25"), calls);
		Calls.Event e = calls.await("ok");
		assertEquals("4", e.tag);
		assertEquals("36750.00", e.json().getString("final_amount"));
	}

	@Test
	public void freeItemTakenIsMarkedOwnedInTheStore() throws Exception {
		Auth auth = signIn();
		JSONObject order = Calls.confirm(activity, Calls.checkout(activity, 31006, 1, "Free Issue", 3, "Tech Monthly Asia June 2015"));
		assertEquals("paid", Calls.pay(activity, order).json().getString("order_status"));

		// The reply is matched against the store models by product id: 1006, the free item just
		// taken, comes back owned and 1001 does not.
		OwnItemManager.requestUpdateStoreByUserOwnItems(auth, new JSONArray("[1006,1001]"), 24, activity, calls);
		ArrayList<EditionProductModel> store = new ArrayList<EditionProductModel>();
		for (String id : new String[] {"1006", "1001"}) {
			EditionProductModel model = new EditionProductModel();
			model.setProductID(id);
			store.add(model);
		}
		OwnItemManager.processUpdateStoreByUserOwnItems(store, calls.await("ok").json());
		assertTrue(store.get(0).isUserItem());
		assertFalse(store.get(1).isUserItem());
	}

	@Test
	public void pointsManagerStoresAndReportsThePoints() throws Exception {
		ScoopPointManager.requestScoopPoints(activity, signIn(), calls);
		// A new user has "0" points, delivered as a string event and stored under
		// Prefs.User.SPoint.
		assertEquals("0", calls.await("points").value);
		assertEquals("0", prefs.getString("Prefs.User.SPoint", null));
	}

	@Test
	public void pointsPaymentBeyondTheBalanceIsRefused() throws Exception {
		signIn();
		JSONObject order = Calls.confirm(activity, Calls.checkout(activity, 31301, 1, "Single Edition", 9, "Borneo Daily 10 June 2015"));
		Calls.Event refused = Calls.pay(activity, order);
		assertEquals("failed", refused.kind);
		// A zero-balance user paying with gateway 9 gets a failed event with error code 337.
		assertEquals(337, refused.json().getInt("error_code"));
	}

	@Test
	public void serverTimeIsKeptAsServerAndLocalTime() throws Exception {
		syncServerTime(new BuffetManager(activity));
		// Server time is stored encrypted, with its IV and key in the same preferences. The
		// decrypted value is compared with the current UTC time at a 60000 ms tolerance, and the
		// test expects false.
		String server = EncryptAES256.decryptText(prefs.getString("Prefs.Server.Time", ""), prefs.getString("Prefs.Server.Time.IV", ""),
				prefs.getString("Prefs.Server.Time.Key", ""));
		assertFalse(TimeUtility.compareDateWithTolerance(server, TimeUtility.nowWithUtc("yyyy-MM-dd'T'HH:mm:ssZ"), 60000));
	}

	@Test
	public void ownedBuffetIsSyncedAndMakesAPremiumUser() throws Exception {
		BuffetManager buffets = buyPremium(signIn());
		@SuppressWarnings("unchecked")
		ArrayList<BuffetModel> owned = (ArrayList<BuffetModel>) calls.await("ok").value;
		assertEquals(1, owned.size());
		assertEquals(43103, owned.get(0).OFFER_ID);
		assertTrue(buffets.isPremiumUser());
		// buffetValidTo returns the expiry of the synced buffet.
		assertEquals(owned.get(0).EXPIRED_DATE, buffets.buffetValidTo());
	}

	@Test
	public void runningBuffetGrantsPermission() throws Exception {
		BuffetManager buffets = buyPremium(signIn());
		// Consumes the owned-buffet event before syncing time, so the buffet table is filled
		// before permission is checked.
		calls.await("ok");
		syncServerTime(buffets);
		assertEquals(BUFFET_GRANT_PERMISSION_HANDLE.buffetPermissionGranted, buffets.grantPermission(2, 43103));
	}

	/** A buffet synced earlier whose end has passed (the server lists only running ones). */
	@Test
	public void expiredBuffetIsRefused() throws Exception {
		BuffetManager buffets = new BuffetManager(activity);
		syncServerTime(buffets);
		DatabasePersistentData.insertData(activity, DatabasePersistentData.PersistentTable.owned_buffet,
				new JSONArray("[{offer_id:43103,offer_name:'SCOOP Premium 30 Days',expired_date:'2015-06-01T10:00:00+0000'}]"), null);
		assertEquals(BUFFET_GRANT_PERMISSION_HANDLE.buffetPermissionFailSubscriptionExpired, buffets.grantPermission(2, 43103));
	}

	@Test
	public void paymentConfirmationWithoutAConnectionShowsTheError() throws Exception {
		// A null active network stands for no connection. The expected dialog message is Util's
		// text for code 600.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		new Payments(activity).requestPaymentEndPoint(new JSONObject("{order_id:1,payment_gateway_id:2,payer_id:'P1'}"));
		Calls.until(new Calls.Check() {
			public boolean done() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		assertEquals(Util.generateMessageFromHttpResponseCode(activity, 600),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
