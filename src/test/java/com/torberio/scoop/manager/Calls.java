/*
 * Every callback, from whichever interface, goes into add, which appends an Event to one queue.
 * poll takes from the head, and next repeats poll through until, which idles the main looper so
 * posted callbacks get to run. await also asserts the event's kind. Kinds are "ok", "failed" and
 * "error", plus labels for version results, points and key pair errors. Each static helper makes
 * its own Calls, so its events stay out of the caller's queue. The helpers chain: signIn calls
 * register, and checkout's reply feeds confirm and then pay.
 */
package com.torberio.scoop.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.torberio.scoop.config.Global;
import com.torberio.scoop.cor.Order;
import com.torberio.scoop.cor.Payments;
import com.torberio.scoop.model.BuffetModel;
import com.torberio.scoop.model.CountryModel;
import com.torberio.scoop.model.CurrentPromoModel;
import com.torberio.scoop.model.LanguageModel;
import com.torberio.scoop.model.PremiumListItemModel;
import com.torberio.scoop.task.Task;
import com.torberio.scoop.task.TaskConnection;

import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONObject;
import org.robolectric.Robolectric;

/**
 * Test helper: one listener for the managers' callbacks, recording each call as an Event that a
 * test awaits (idling the main looper meanwhile), and the account and order steps that several
 * tests start from, made through the app's own managers against the backend replacement.
 */
public class Calls implements TaskConnection.TaskConnectionListener, UserInterface.UserRequestListener,
		CountryManager.CountryManagerListener, LanguageManager.LanguageManagerListener,
		CurrentPromoManager.CurrentPromoManagerListener, MainFeatureSideMenuManager.MainFeatureSideMenuManagerListener,
		PremiumListItemManager.PremiumListItemManagerListener, ClientVersionManager.ClientVersionManagerListener,
		BuffetManager.UserOwnedBuffetListener, ScoopPointManager.ScoopPointListener, Payments.PaymentsListener,
		Task.TaskListener {

	/**
	 * The one password for every account these helpers create, so tests can log in again with it.
	 */
	public static final String PASSWORD = "secret1";

	/**
	 * kind is the outcome label and tag the request key. code is a response or error code, a
	 * request id, or 0, depending on the callback. value is the payload: a JSON reply, a list, a
	 * string or null.
	 */
	public static class Event {
		public String kind;
		public Object tag;
		public int code;
		public Object value;

		/**
		 * An unchecked cast, so calling it on an event whose value is a list or string throws
		 * ClassCastException.
		 */
		public JSONObject json() {
			return (JSONObject) value;
		}

		@Override
		public String toString() {
			return kind + " " + tag + " " + code + " " + value;
		}
	}

	public interface Check {
		boolean done() throws Exception;
	}

	/**
	 * A FIFO queue. add and poll share the object's lock, so a callback on another thread and the
	 * test's poll never touch the list at the same time.
	 */
	private final LinkedList<Event> events = new LinkedList<Event>();

	private synchronized void add(String kind, Object tag, int code, Object value) {
		Event e = new Event();
		e.kind = kind;
		e.tag = tag;
		e.code = code;
		e.value = value;
		events.add(e);
	}

	/** The next call if one has come, or null. */
	public synchronized Event poll() {
		return events.poll();
	}

	/** Waits for the next call. */
	public Event next() throws Exception {
		// The array lets the anonymous Check hand out the polled event. Polling inside done means
		// the event that ends the wait is the one returned.
		final Event[] got = new Event[1];
		until(new Check() {
			public boolean done() {
				return (got[0] = poll()) != null;
			}
		});
		return got[0];
	}

	/** Waits for the next call, which must be of the given kind. */
	public Event await(String kind) throws Exception {
		Event e = next();
		// The failure message prints the whole event, so a mismatch shows what actually arrived.
		assertEquals("call: " + e, kind, e.kind);
		return e;
	}

	/** Idles the main looper until the check passes, for at most ten seconds. */
	public static void until(Check check) throws Exception {
		// The deadline is 10000 ms from now. The check runs first, so a condition that is already
		// true returns without idling. Each round idles the main looper so queued callbacks run,
		// then sleeps 10 ms. After the deadline, fail throws and ends the loop.
		long end = System.currentTimeMillis() + 10000;
		while (!check.done()) {
			if (System.currentTimeMillis() > end)
				fail("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	public static Activity activity() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	public static String newEmail() {
		// nanoTime keeps addresses distinct between calls within one run.
		return "u" + System.nanoTime() + "@test.example";
	}

	private static UserManager users(Context context, Calls calls) {
		UserManager users = new UserManager(context);
		users.setUserRequestListener(calls);
		return users;
	}

	/** A new account, registered as the sign-up screens do. */
	public static String register(Context context) throws Exception {
		String email = newEmail();
		Calls calls = new Calls();
		users(context, calls).requestRegister(email, PASSWORD, "");
		// Awaiting "ok" turns any registration failure into a failed assertion in the calling
		// test.
		calls.await("ok");
		return email;
	}

	/** A new account, registered and signed in as the login screen does. */
	public static String signIn(Context context) throws Exception {
		String email = register(context);
		Calls calls = new Calls();
		users(context, calls).requestLogin(email, PASSWORD, true);
		calls.await("ok");
		return email;
	}

	/** The geo-IP location, fetched as the store does before any checkout. */
	public static void locate(final Context context) throws Exception {
		UserLocationManager.setLocationUser(context);
		until(new Check() {
			public boolean done() {
				// Done once the location JSON key exists in the app preferences.
				return context.getSharedPreferences("com.torberio.scoop", 0).contains("pref.scoop.json.location");
			}
		});
	}

	/** Checkout of one offer (the offer chooser's order, as DisplayOfferModel.getJSONObject gives it). */
	public static JSONObject checkout(Activity activity, int offerId, int offerTypeId, String offerName, int gatewayId,
			String productName) throws Exception {
		// Builds the order map the offer chooser sends. Order then posts it to COR_CHECKOUT_ORDERS
		// as a CHECKOUT_ORDER.
		JSONObject param = new JSONObject().put("offer_id", offerId).put("offer_type_id", offerTypeId)
				.put("offer_name", offerName).put("payment_gateway_id", gatewayId).put("product_name", productName);
		Calls calls = new Calls();
		Order order = new Order(activity, calls, param);
		order.setUrlOrder(Global.COR_CHECKOUT_ORDERS);
		order.executeOrder(Order.CHECKOUT_ORDER, null);
		return calls.await("ok").json();
	}

	/** Confirms the checkout reply as ScoopPurchaseManager.requestConfirmOrder does. */
	public static JSONObject confirm(Activity activity, JSONObject checkout) throws Exception {
		Calls calls = new Calls();
		ScoopPurchaseManager.requestConfirmOrder(activity, calls, checkout);
		return calls.await("ok").json();
	}

	/** Sends the payment step of a confirmed order (data: the order and the gateway's fields). */
	public static Event pay(Activity activity, JSONObject data) throws Exception {
		Calls calls = new Calls();
		Payments payments = new Payments(activity);
		payments.setPaymentsListener(calls);
		payments.setPaymentData(data);
		int gateway = data.getInt("payment_gateway_id");
		// The gateway id chooses both the payment URL and the tag, passed as a string. next is
		// used rather than await because callers check the kind themselves, for example for a
		// refused payment.
		payments.executePayments(payments.getUrlPayments(gateway), payments.getRequestPayments(data), String.valueOf(gateway));
		return calls.next();
	}

	// ---------------------------------------------------------------- the listeners

	public void onPreExecute() {
	}

	/**
	 * Pre-request hooks are left empty, so they never add events.
	 */
	public void PreExecute() {
	}

	public void onPreRequest() {
	}

	public void onPreExecutePayments() {
	}

	public void onTaskRequestSuccess(Object tag, JSONObject response) {
		// optInt gives 0 when the reply has no response_code.
		add("ok", tag, response.optInt("response_code"), response);
	}

	public void onTaskRequestFailed(Object tag, JSONObject response) {
		add("failed", tag, response.optInt("response_code"), response);
	}

	public void onTaskConnectionFailedWithErrorCode(Object tag, int errorCode) {
		add("error", tag, errorCode, null);
	}

	public void onUserRequestSuccess(Object key, int requestId, JSONObject response) {
		// User callbacks store their requestId as the event code.
		add("ok", key, requestId, response);
	}

	public void onUserRequestFailed(Object key, int requestId, JSONObject response) {
		add("failed", key, requestId, response);
	}

	public void onRequestCountrySuccess(Object tag, ArrayList<CountryModel> list) {
		// List callbacks store 0 as the code and the list as the value.
		add("ok", tag, 0, list);
	}

	public void onRequestCountryFailed(Object tag, int errorCode) {
		add("error", tag, errorCode, null);
	}

	public void onRequestLanguageSuccess(Object tag, ArrayList<LanguageModel> list) {
		add("ok", tag, 0, list);
	}

	public void onRequestLanguageFailed(Object tag, int errorCode) {
		add("error", tag, errorCode, null);
	}

	public void onRequestCurrentPromoSuccess(Object tag, ArrayList<CurrentPromoModel> list) {
		add("ok", tag, 0, list);
	}

	public void onRequestCurrentPromoFailed(Object tag, int errorCode) {
		add("error", tag, errorCode, null);
	}

	public void onRequestMainFeatureCurrentPromoSuccess(Object tag, ArrayList<CurrentPromoModel> list) {
		add("ok", tag, 0, list);
	}

	public void onRequestMainFeatureCurrentPromoFailed(Object tag, int errorCode) {
		add("error", tag, errorCode, null);
	}

	public void onRequestPremiumListItemSuccess(Object tag, ArrayList<PremiumListItemModel> list) {
		add("ok", tag, 0, list);
	}

	public void onRequestPremiumListItemFailed(Object tag, int errorCode) {
		add("error", tag, errorCode, null);
	}

	public void onRequestClientVersionSuccessDeniedVersion(String title, String message, String left, String right) {
		// Version results use the title as the tag and the message as the value. The two button
		// labels are not recorded.
		add("denied", title, 0, message);
	}

	public void onRequestClientVersionSuccessDeniedOsVersion(String title, String message, String left, String right) {
		add("deniedOs", title, 0, message);
	}

	public void onRequestClientVersionSuccessNewVersionAvaliable(String title, String message, String left, String right) {
		add("update", title, 0, message);
	}

	public void onRequestClientVersionSuccessAllowedVersion() {
		add("allowed", null, 0, null);
	}

	public void onRequestClientVersionFailed(Object tag, int errorCode) {
		add("error", tag, errorCode, null);
	}

	public void onRequestClientVersionFailedWithErrorMessage(Object tag, int errorCode, String message) {
		add("failed", tag, errorCode, message);
	}

	public void onUserOwnedBuffetSuccess(Object tag, int responseCode, ArrayList<BuffetModel> list) {
		add("ok", tag, responseCode, list);
	}

	public void onUserOwnedBuffetFailed(Object tag, int responseCode, JSONObject response) {
		add("failed", tag, responseCode, response);
	}

	public void onUpdateUserPointFinish(String points) {
		// Points arrive as a string, with no tag.
		add("points", null, 0, points);
	}

	public void onPaymentSuccess(Object tag, JSONObject js) {
		add("ok", tag, js.optInt("response_code"), js);
	}

	public void onPaymentFailed(Object tag, JSONObject js) {
		add("failed", tag, js.optInt("response_code"), js);
	}

	public void onConnectionFailedWithErrorCode(Object tag, int responseCode) {
		add("error", tag, responseCode, null);
	}

	public void onRequestSuccess(Object tag, JSONObject response) {
		// Task callbacks always store 0 as the code.
		add("ok", tag, 0, response);
	}

	public void onRequestFailed(Object tag, JSONObject response) {
		add("failed", tag, 0, response);
	}

	public void onKeyPairError() {
		add("keyPairError", null, 0, null);
	}
}
