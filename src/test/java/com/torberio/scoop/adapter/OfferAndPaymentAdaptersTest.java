/*
 * Tests the offer list of OfferDialog and the payment-gateway grid of
 * CustomDialogPaymentGatewaysList, using a bare Activity as context. The offers are built in code
 * with types 1, 2 and 4. The anonymous listeners store the offer that each callback receives in
 * the chosen array, so a test can check which model a tap delivered and what was changed on it.
 */
package com.torberio.scoop.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torberio.scoop.R;
import com.torberio.scoop.dialog.OfferDialog;
import com.torberio.scoop.model.DisplayOfferModel;
import com.torberio.scoop.view.CustomDialogPaymentGatewaysList;

import java.util.ArrayList;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OfferAndPaymentAdaptersTest {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	/**
	 * Slot 0 receives ordinary offer taps and payment-gateway taps; slot 1 receives premium taps.
	 * JUnit creates a new instance for each test, so the slots start null every time.
	 */
	private final DisplayOfferModel[] chosen = new DisplayOfferModel[2];

	private final OfferAdapter.OfferListener offerListener = new OfferAdapter.OfferListener() {
		public void onClickPriceOffer(DisplayOfferModel o) {
			chosen[0] = o;
		}

		public void onClickPriceOfferPremium(DisplayOfferModel o) {
			chosen[1] = o;
		}
	};

	/**
	 * Offers without a discount are built with an empty discount name and a null discount price.
	 */
	private static DisplayOfferModel offer(int id, int type, String name, String usd, String discountName, String discountUsd) {
		DisplayOfferModel offer = new DisplayOfferModel();
		offer.setOfferId(id);
		offer.setOfferTypeId(type);
		offer.setOfferName(name);
		offer.setPriceUsd(usd);
		offer.setDiscountName(discountName);
		offer.setDiscountPriceUSD(discountUsd);
		return offer;
	}

	private ListView offerList(OfferDialog dialog) {
		return (ListView) dialog.findViewById(R.id.list_display_offer);
	}

	/**
	 * Three rows: a single edition at 1.99, a 6-month offer at 9.99 discounted to 4.99, and a
	 * premium offer of type 4.
	 */
	private OfferDialog offerDialog() {
		ArrayList<DisplayOfferModel> offers = new ArrayList<DisplayOfferModel>();
		offers.add(offer(31001, 1, "Single Edition", "1.99", "", null));
		offers.add(offer(32001, 2, "6 Months", "9.99", "Promo", "4.99"));
		offers.add(offer(43103, 4, "SCOOP Premium 30 Days", "9.99", "", null));
		return new OfferDialog(activity, offers, false, "Kabar Pekan", offerListener);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void offerRowsTakeTheirKindFromTheOfferType() {
		ListView list = offerList(offerDialog());
		ListAdapter adapter = list.getAdapter();
		assertEquals(3, adapter.getCount());

		View single = adapter.getView(0, null, list);
		assertEquals("Single Edition", text(single, R.id.offer_name));
		assertEquals("USD 1.99", text(single, R.id.offer_price));
		// Row 1 shows the discount price 4.99, not the list price 9.99.
		assertEquals("USD 4.99", text(adapter.getView(1, null, list), R.id.offer_price));

		View premium = adapter.getView(2, null, list);
		// A type-4 row is built from a layout without offer_price and shows its price in
		// txt_price_premium instead.
		assertNull(premium.findViewById(R.id.offer_price));
		assertEquals("USD 9.99", text(premium, R.id.txt_price_premium));
	}

	@Test
	public void tappingAnOfferHandsItToItsCallbackAndClosesTheDialog() {
		OfferDialog dialog = offerDialog();
		// The dialog is shown first so that isShowing can prove the tap closed it.
		dialog.show();
		ListView list = offerList(dialog);
		// The row comes from getView with no recycled view, yet its click listener still reaches
		// the dialog's listener.
		list.getAdapter().getView(0, null, list).findViewById(R.id.layoutPriceOffer).performClick();
		assertEquals(31001, chosen[0].getOfferId());
		assertFalse(dialog.isShowing());

		// The premium button still calls back after the dialog has closed, and the offer lands in
		// slot 1.
		list.getAdapter().getView(2, null, list).findViewById(R.id.button_scoop_premium_dialog).performClick();
		assertEquals(43103, chosen[1].getOfferId());
	}

	@Test
	public void paymentDialogShowsEachGivenGatewayAndATapPicksIt() throws Exception {
		JSONArray gateways = new JSONArray("[{id:15,currency:{iso4217_code:'USD'},icon_image_normal:'images/1/payment_gateways/15.png'},"
				+ "{id:9,currency:{iso4217_code:'PTS'},icon_image_normal:'images/1/payment_gateways/9.png'},"
				+ "{id:5,currency:{iso4217_code:'IDR'},icon_image_normal:'images/1/payment_gateways/5.png'}]");
		DisplayOfferModel single = offer(31001, 1, "Single Edition", "1.99", "", null);
		PaymentGatewaysAdapter adapter = new PaymentGatewaysAdapter(activity, gateways, single);
		adapter.setPaymentGatewayListener(new PaymentGatewaysAdapter.PaymentGatewayListener() {
			public void onPaymentAdapterClick(DisplayOfferModel d) {
				chosen[0] = d;
			}
		});
		CustomDialogPaymentGatewaysList dialog = new CustomDialogPaymentGatewaysList(activity);
		dialog.setListAdapter(adapter);
		dialog.show();
		shadowOf(Looper.getMainLooper()).idle();

		GridView grid = (GridView) dialog.findViewById(R.id.grid_payment_gateways);
		// The expected icons are local drawables chosen by gateway id in the array's order, not
		// images loaded from the icon_image_normal paths.
		int[] icons = {R.drawable.img_googleplay, R.drawable.img_scooppoints, R.drawable.img_atmtransfer};
		assertEquals(icons.length, grid.getChildCount());
		for (int i = 0; i < icons.length; i++) {
			ImageView icon = (ImageView) grid.getChildAt(i).findViewById(R.id.payment_gateway_image);
			assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
		}

		// Tapping the second cell passes back the same offer instance, with its payment gateway id
		// set to that cell's id, 9.
		grid.getChildAt(1).performClick();
		assertSame(single, chosen[0]);
		assertEquals(9, single.getPaymentGatewayID());
	}
}
