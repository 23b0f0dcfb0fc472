/*
 * Robolectric tests that drive the store's buying flows against the backend replacement reached
 * through BackendCalls. Each test first prepares its account and any earlier order over HTTP. It
 * then builds the item page or the store and taps through the offer dialog and the payment-gateway
 * dialog to PaymentConfirmationActivity. Afterwards it checks the result both on screen and in the
 * server's order list. The private helpers must run in order: firstOfferChosen leaves the gateway
 * grid in the latest dialog, confirmationOf reads that grid, and payWithClickPay builds on
 * confirmationOf. Most steps are followed by StartTest.waitForNetwork so that background replies
 * reach the main looper.
 */
package com.torberio.scoop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.torberio.pdfreader.MuPDFActivity;
import com.torberio.scoop.application.AppDelegate;
import com.torberio.scoop.baselayout.AnimatedLayout;
import com.torberio.scoop.component.Util;
import com.torberio.scoop.config.Global;
import com.torberio.scoop.cor.WebAppInterface;
import com.torberio.scoop.manager.Calls;
import com.torberio.scoop.manager.OpenMagazineManager;
import com.torberio.scoop.model.Auth;
import com.torberio.scoop.model.DisplayOfferModel;
import com.torberio.scoop.model.EditionProductModel;
import com.torberio.scoop.store.element.StoreGridView_StickyHeaders;
import com.torberio.scoop.user.element.UserAuthView;

import java.io.File;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The store's buying jobs through the item page and the premium banner, as a user taps them. */
@RunWith(RobolectricTestRunner.class)
public class BuyingTest {

	/**
	 * Opens the item page for the given id with only an id and name as edition_detail and an empty
	 * purchase_tracker array. Every button the tests assert on depends on the server's replies, so
	 * the 2000 ms wait after setup is needed before any lookup.
	 */
	static Activity detail(int id, String name) throws Exception {
		Intent intent = new Intent(AppDelegate.getContext(), StoreDetailActivity.class).putExtra("id", id)
				.putExtra("edition_detail", new JSONObject().put("id", id).put("name", name).toString()).putExtra("purchase_tracker", "[]");
		Activity detail = Robolectric.buildActivity(StoreDetailActivity.class, intent).setup().get();
		StartTest.waitForNetwork(2000);
		return detail;
	}

	/** The account, made in Settings, took the free issue elsewhere: signed in on its page, the page offers the owned copy. */
	@Test
	public void signInFromTheItemPage() throws Exception {
		// registered as Settings does (UserManager)
		String email = Calls.register(AppDelegate.getContext());
		// The token request sends the salted SHA1 hash of Calls.PASSWORD, while the sign-in form
		// further down is filled with the plain Calls.PASSWORD. The test therefore relies on the
		// app hashing the typed password the same way.
		JSONObject token = BackendCalls.call("POST", "auth/token", "grant_type=password&username=" + email + "&password="
				+ Util.HashString("SHA1", Calls.PASSWORD, "PASSWORD_SALT_PLACEHOLDER"), null);
		int id = token.getInt("user_id");
		String authorization = "Bearer " + token.getString("access_token");
		// The checkout reply, including the "status" key that BackendCalls.call adds, is posted
		// unchanged as the confirm body. Its order_id is then charged through gateway 3, so the
		// account owns offer 31006 before the app ever signs in.
		JSONObject order = BackendCalls.call("POST", "v1/orders/confirm", BackendCalls.call("POST", "v1/orders/checkout",
				"{payment_gateway_id:3,order_lines:[{offer_id:31006}]}", authorization).toString(), authorization);
		BackendCalls.call("POST", "v1/payments/charge", new JSONObject().put("order_id", order.getInt("order_id")).put("payment_gateway_id", 3)
				.put("signature", Util.getSignature(order.getInt("order_id"))).toString(), authorization);

		final Activity detail = detail(1006, "Tech Monthly Asia June 2015");
		// The app is still signed out at this point, so the page offers the free button even
		// though the account already owns the item.
		assertTrue(detail.findViewById(R.id.layout_btn_free).isShown());
		detail.findViewById(R.id.layout_btn_free).performClick();
		UserAuthView panel = (UserAuthView) detail.findViewById(R.id.user_auth_view);
		AnimatedLayout signIn = (AnimatedLayout) panel.findViewById(R.id.sign_in_view);
		// Tapping the free button while signed out must open the sign-in panel's main layout
		// rather than start a download.
		assertEquals(View.VISIBLE, signIn.getMainLayoutVisibility());
		((EditText) signIn.findViewById(R.id.email_text)).setText(email);
		((EditText) signIn.findViewById(R.id.password_text)).setText(Calls.PASSWORD);
		signIn.findViewById(R.id.button_signin).performClick();
		// Waits until the sign-in reply has been stored as a valid credential. A fresh Auth is
		// built on each poll so that it reads the saved state.
		BackendCalls.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return new Auth(detail).isCredentialValid();
			}
		});
		// The extra wait lets the page refresh ownership after signing in. Without it, the
		// owned-download button below may not be visible yet.
		StartTest.waitForNetwork(1500);
		StartTest.print("signed in", detail);
		// The saved user id must match the one from the token reply, which shows that the app
		// signed in to the same account that placed the order.
		assertEquals(id, new Auth(detail).getId());
		assertFalse(panel.isShown);
		assertTrue(detail.findViewById(R.id.layout_btn_download_owned).isShown());
	}

	@Test
	public void freeItemFromItsPageIsDownloadedIntoTheLibrary() throws Exception {
		BackendCalls.signIn("free@scoop.test");
		Activity detail = detail(1006, "Tech Monthly Asia June 2015");
		assertTrue(detail.findViewById(R.id.layout_btn_free).isShown());
		detail.findViewById(R.id.layout_btn_free).performClick();
		// For item 1006 the file is expected at SCOOP/1006/magazine.pdf under the download path.
		assertDownloaded(detail, 1006, "magazine.pdf");
	}

	@Test
	public void paidItemBoughtWithMandiriClickPayIsDownloaded() throws Exception {
		Auth auth = BackendCalls.signIn("clickpay@scoop.test");
		// Item 2002 has no free offer, so the purchase button is shown instead.
		Activity detail = detail(2002, "Monsoon Letters");
		assertTrue(detail.findViewById(R.id.layout_btn_purchase).isShown());
		// the offers, then the payment methods
		assertEquals(31202, ((DisplayOfferModel) firstOfferChosen(detail).getAdapter().getItem(0)).getOfferId());
		// Pays through gateway 11 on the confirmation screen, which is recreated once before the
		// card fields are filled.
		payWithClickPay(detail);
		assertDownloaded(detail, 2002, "magazine.epub");

		// The test expects the first listed order to be the one just paid. A fresh account has
		// only that order.
		JSONObject order = BackendCalls.call("GET", "v1/orders", null, auth.getAuthorization()).getJSONArray("orders").getJSONObject(0);
		assertEquals("paid", order.getString("order_status"));
		assertEquals(11, order.getInt("payment_gateway_id"));
	}

	/** An ATM transfer tells how long is left to pay and the payment code; a card payment survives a turn of the phone. */
	@Test
	public void paidItemOrderedByAtmTransferAndByCard() throws Exception {
		// Both payments in this test reuse one item page. Each payment reopens the offer dialog
		// through firstOfferChosen, because confirmationOf reads the gateway grid from whatever
		// dialog is latest.
		Auth auth = BackendCalls.signIn("atm@scoop.test");
		Activity detail = detail(2002, "Monsoon Letters");
		firstOfferChosen(detail);
		// Gateway 5 shows its result in a dialog instead of starting another screen, so the
		// message is read from the latest dialog.
		confirmationOf(detail, 5).get().findViewById(R.id.confirmation_detail_continue).performClick();
		StartTest.waitForNetwork(1500);
		String message = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.finnet_message)).getText().toString();
		// The regex pins the wording and the numeric payment code. The trailing ".*" allows any
		// further text after the sentence.
		assertTrue(message, message.matches("Pay within 24 hours with payment code \\d+ at an ATM\\..*"));

		firstOfferChosen(detail);
		// The controller is kept so that the card screen can be recreated below. Recreating it
		// checks that the pending card payment survives a configuration change.
		ActivityController<PaymentConfirmationActivity> card = confirmationOf(detail, 12);
		card.get().findViewById(R.id.confirmation_detail_continue).performClick();
		StartTest.waitForNetwork(1500);
		// the card page is shown, and the phone is turned before the page hands over the card's token
		WebView page = (WebView) card.recreate().get().findViewById(R.id.veritrans_webview);
		((WebAppInterface) shadowOf(page).getJavascriptInterface("Android")).getToken("{email:'atm@scoop.test',token:'tok-4111',token_id:'0'}");
		// Calling getToken directly on the JavaScript interface registered under "Android" stands
		// in for the card page's script. It reaches the recreated activity's WebView, not the
		// original one.
		StartTest.waitForNetwork(1500);
		// The first listed order must now be the card order with gateway 12 and paid. This
		// requires that the ATM order above is not listed first.
		JSONObject order = BackendCalls.call("GET", "v1/orders", null, auth.getAuthorization()).getJSONArray("orders").getJSONObject(0);
		assertEquals(12, order.getInt("payment_gateway_id"));
		assertEquals("paid", order.getString("order_status"));
	}

	/** SCOOP Premium from the banner at the top of the store: the offer is named, so the order has its line. */
	@Test
	public void premiumBoughtFromTheStoreBannerIsPaid() throws Exception {
		Auth auth = BackendCalls.signIn("banner@scoop.test");
		// A token saved before the store opens means the banner purchase needs no sign-in step.
		Activity store = SettingsScreensTest.openStore();
		store.findViewById(R.id.layout_buffet_banner_store).performClick();
		// The banner click opens a dialog, and its premium button leads to a second dialog listing
		// the premium offers.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnBannerScoopPremumBuffet).performClick();
		StartTest.waitForNetwork(1500);
		ListView offers = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_display_offer);
		// Tapping the first offer's button opens the payment-gateway dialog that payWithClickPay
		// then reads through confirmationOf.
		offers.getChildAt(0).findViewById(R.id.button_scoop_premium_dialog).performClick();
		StartTest.waitForNetwork(100);
		payWithClickPay(store);
		StartTest.waitForNetwork(1500);

		JSONObject order = BackendCalls.call("GET", "v1/orders", null, auth.getAuthorization()).getJSONArray("orders").getJSONObject(0);
		assertEquals("paid", order.getString("order_status"));
		// The order line must carry offer 43103, the same offer payByClickPay uses for premium in
		// the next test.
		assertEquals(43103, order.getJSONArray("order_lines").getJSONObject(0).getInt("offer_id"));
	}

	/** A premium subscriber signs in from a premium magazine's cell in the store, takes the magazine and opens it. */
	@Test
	public void premiumItemOpensAfterSigningInInTheStore() throws Exception {
		// The server stores the salted hash, while the app is later given the plain "secret1". The
		// sign-in only succeeds if the app applies the same hashing.
		String hash = Util.HashString("SHA1", "secret1", "PASSWORD_SALT_PLACEHOLDER");
		BackendCalls.call("POST", "users", "{email:'premium@scoop.test',password:'" + hash + "'}", null);
		String authorization = "Bearer " + BackendCalls.call("POST", "auth/token", "grant_type=password&username=premium@scoop.test&password="
				+ hash, null).getString("access_token");
		// The account is made premium entirely on the server before the store opens, so the app
		// first learns of it through sign-in.
		BackendCalls.payByClickPay(43103, authorization);

		Activity store = SettingsScreensTest.openStore();
		// While signed out, tapping the premium button on item 1002's cell must bring up the
		// store's sign-in view.
		cell(store, 1002).findViewById(R.id.layout_btn_premium).performClick();
		AnimatedLayout signIn = (AnimatedLayout) store.findViewById(R.id.user_auth_view).findViewById(R.id.sign_in_view);
		((EditText) signIn.findViewById(R.id.email_text)).setText("premium@scoop.test");
		((EditText) signIn.findViewById(R.id.password_text)).setText("secret1");
		signIn.findViewById(R.id.button_signin).performClick();
		StartTest.waitForNetwork(2000);
		// The cell is looked up again after the sign-in, because the grid may have rebuilt its
		// children.
		cell(store, 1002).findViewById(R.id.layout_btn_download_premium).performClick();
		// An OpenMagazineManager is constructed before its static checkingDownloadStatus is
		// polled, as in assertDownloaded.
		new OpenMagazineManager(AppDelegate.getContext(), null);
		BackendCalls.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return OpenMagazineManager.checkingDownloadStatus(1002, "");
			}
		});
		StartTest.waitForNetwork(1000);
		cell(store, 1002).findViewById(R.id.layout_downloaded_button).performClick();
		StartTest.waitForNetwork(500);
		// Opening a downloaded PDF must start MuPDFActivity, which is seen here as the store's
		// next started intent.
		Intent reader = shadowOf(store).getNextStartedActivity();
		assertNotNull(reader);
		assertEquals(MuPDFActivity.class.getName(), reader.getComponent().getClassName());
	}

	/** The store grid's cell of the item, scrolled into view. */
	private static View cell(Activity store, int id) throws Exception {
		// Positions are scanned from 0, and items that are not EditionProductModel, such as
		// headers, are skipped. The loop has no upper bound, so the id must be present in the
		// grid.
		StoreGridView_StickyHeaders grid = StartTest.find(store.getWindow().getDecorView(), StoreGridView_StickyHeaders.class);
		int position = 0;
		while (!(grid.getItemAtPosition(position) instanceof EditionProductModel)
				|| !((EditionProductModel) grid.getItemAtPosition(position)).getProductID().equals(String.valueOf(id)))
			position++;
		// Selecting the position scrolls the cell into view. Only visible rows have child views.
		grid.setSelection(position);
		StartTest.waitForNetwork(100);
		// Children are indexed from the first visible row. For example, position 7 with first
		// visible position 5 gives child 2.
		return grid.getChildAt(position - grid.getFirstVisiblePosition());
	}

	/** The item page's Buy button, then its first offer; returns the offers list. */
	private static ListView firstOfferChosen(Activity detail) throws Exception {
		// The Buy tap opens the offers dialog, and choosing an offer replaces it with the
		// payment-gateway dialog. The returned ListView still allows the chosen offer to be
		// checked.
		detail.findViewById(R.id.layout_btn_purchase).performClick();
		StartTest.waitForNetwork(1500);
		ListView offers = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_display_offer);
		// Only the first row is tapped, so a test gets whichever offer the server lists first.
		offers.getChildAt(0).findViewById(R.id.layoutPriceOffer).performClick();
		StartTest.waitForNetwork(100);
		return offers;
	}

	/** Mandiri ClickPay among the payment methods, then the order's confirmation screen with its form. */
	private static void payWithClickPay(Activity screen) throws Exception {
		// The card number and response token are typed only after confirmationOf has recreated the
		// screen, on the new activity instance.
		Activity confirmation = confirmationOf(screen, 11).get();
		((EditText) confirmation.findViewById(R.id.edit_cc_number)).setText("4111111111111111");
		((EditText) confirmation.findViewById(R.id.edit_response_token_mandiri)).setText("123456");
		confirmation.findViewById(R.id.confirmation_detail_continue).performClick();
	}

	/** The payment method among the payment methods, then the order's confirmation screen, turned once. */
	private static ActivityController<PaymentConfirmationActivity> confirmationOf(Activity screen, int gateway) throws Exception {
		// Each child view is matched to the adapter item at the same index, which assumes the grid
		// is unscrolled. Every child whose JSON "id" equals the gateway is clicked.
		GridView methods = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.grid_payment_gateways);
		for (int i = 0; i < methods.getChildCount(); i++)
			if (((JSONObject) methods.getAdapter().getItem(i)).getInt("id") == gateway)
				methods.getChildAt(i).performClick();
		StartTest.waitForNetwork(1500);
		// The gateway click must start PaymentConfirmationActivity. Otherwise next is null or the
		// assertion fails.
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(PaymentConfirmationActivity.class.getName(), next.getComponent().getClassName());
		// the phone is turned on the confirmation screen before anything is typed
		ActivityController<PaymentConfirmationActivity> confirmation = Robolectric.buildActivity(PaymentConfirmationActivity.class, next).setup().recreate();
		StartTest.print("confirmation", confirmation.get());
		// After recreation exactly one fragment must be attached, so the confirmation fragment is
		// not added a second time.
		assertEquals(1, confirmation.get().getFragmentManager().getFragments().size());
		return confirmation;
	}

	/** The downloads row is complete, the file is there and the item's page offers to open it. */
	private static void assertDownloaded(Activity detail, final int id, String file) throws Exception {
		new OpenMagazineManager(AppDelegate.getContext(), null);
		// Polls until the download row for the id is complete. waitFor idles the main looper
		// between checks and gives up after 8 seconds.
		BackendCalls.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return OpenMagazineManager.checkingDownloadStatus(id, "");
			}
		});
		// The path combines the download root, "SCOOP", the id and the file. For example, id 2002
		// and magazine.epub give SCOOP/2002/magazine.epub.
		assertTrue(new File(Global.DEFAULT_DOWNLOAD_PATH + "SCOOP/" + id + "/" + file).exists());
		StartTest.waitForNetwork(1000);
		StartTest.print("after", detail);
		assertTrue(detail.findViewById(R.id.layout_downloaded_button).isShown());
	}
}
