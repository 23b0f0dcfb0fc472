/*
 * Feeds a list of offers into a dialog's list, showing each offer as a clickable row whose layout
 * depends on its offer type id. The adapter holds the caller's list by reference, so when the
 * purchase-buffet feature flag is off, getCount removes the entry from that same list. getView
 * builds a row for type ids 1 to 3 or 4 and prices it in USD. Its click reports the offer to the
 * OfferListener and then dismisses the OfferDialog.
 */
package com.torberio.scoop.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.torberio.scoop.R;
import com.torberio.scoop.config.Global;
import com.torberio.scoop.dialog.OfferDialog;
import com.torberio.scoop.manager.UserLocationManager;
import com.torberio.scoop.model.DisplayOfferModel;
import com.torberio.scoop.view.CustomTextView;

import java.util.ArrayList;
import java.util.Iterator;

public class OfferAdapter extends BaseAdapter {

	/**
	 * Callback set through setOfferListener; type 4 rows report to the premium method, types 1 to
	 * 3 to the other one.
	 */
	public interface OfferListener {
		public void onClickPriceOffer(DisplayOfferModel o);

		public void onClickPriceOfferPremium(DisplayOfferModel o);
	}

	/**
	 * Digit counts of the integer part that procesIdrFormat groups with separators; any other
	 * length gets no separator.
	 */
	private final int PULUHAN_RIBU_LENGTH = 5, RATUSAN_RIBU_LENGTH = 6,
			JUTAAN_LENGTH = 7;

	ArrayList<DisplayOfferModel> listDisplayOfferModel;
	Context context;
	LayoutInflater mInflater;
	OfferDialog offerDialog;

	OfferListener offerListener;

	public OfferAdapter(Context c, ArrayList<DisplayOfferModel> listDom,
			OfferDialog od) {

		mInflater = LayoutInflater.from(c);
		context = c;
		listDisplayOfferModel = listDom;
		offerDialog = od;
	}

	@Override
	public int getCount() {
		// This runs on every count query, so the filtering follows the flag each time the list
		// view asks for its size.
		if (!Global.FEATURE_ENABLE_PURCHASE_BUFFET) {
			removeBuffetOffer();
		}
		return listDisplayOfferModel.size();
	}

	public void removeBuffetOffer() {
		// only the first offer is checked
		Iterator<DisplayOfferModel> iterator = listDisplayOfferModel.iterator();
		if (iterator.hasNext()) {
			DisplayOfferModel model = iterator.next();
			// A type 4 offer at the head is removed; a type 4 offer further down the list stays
			// even when the flag is off.
			if (model.getOfferTypeId() == 4) {
				listDisplayOfferModel.remove(model);
			}
		}
	}

	@Override
	public DisplayOfferModel getItem(int position) {
		return listDisplayOfferModel.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		RelativeLayout button_scoop_premium_dialog = null, layoutPriceOffer = null;
		CustomTextView offer_price_premium = null;
		CustomTextView offer_price = null;
		CustomTextView offer_name = null;

		final DisplayOfferModel offerModel = listDisplayOfferModel.get(position);

		// A new row is inflated on every call and convertView is not reused, so no state carries
		// over between rows.
		if (offerModel.getOfferTypeId() == 4) {

			convertView = mInflater.inflate(R.layout.offer_item_premium, null);

			button_scoop_premium_dialog = (RelativeLayout) convertView
					.findViewById(R.id.button_scoop_premium_dialog);

			offer_price_premium = (CustomTextView) convertView
					.findViewById(R.id.txt_price_premium);

		} else if (offerModel.getOfferTypeId() == 1
				| offerModel.getOfferTypeId() == 2
				| offerModel.getOfferTypeId() == 3) {

			convertView = mInflater.inflate(R.layout.offer_item_price, null);

			layoutPriceOffer = (RelativeLayout) convertView
					.findViewById(R.id.layoutPriceOffer);

			offer_price = (CustomTextView) convertView
					.findViewById(R.id.offer_price);

			offer_name = (CustomTextView) convertView
					.findViewById(R.id.offer_name);

		} else {
			// For any other type id, whatever view was passed in is handed back unchanged, with no
			// fields or clicks set.
			return convertView;
		}

		// the result is not used; prices are always shown in USD
		UserLocationManager.isUserLocationIndonesia(context);

		String price_usd = "";
		// A non-empty discount name selects the discounted price, e.g. a discount price of 4.99
		// gives "USD 4.99"; otherwise the plain USD price is used the same way.
		if (offerModel.getDiscountName() != null
				&& !offerModel.getDiscountName().equals(""))
			price_usd = "USD" + " " + offerModel.getDiscountPriceUSD();
		else
			price_usd = "USD" + " " + offerModel.getPriceUsd();

		String offerName = offerModel.getOfferName();

		if (offerModel.getOfferTypeId() == 4) {

			offer_price_premium.setText(price_usd);

			button_scoop_premium_dialog
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							// offerListener is called without a null check, so setOfferListener
							// must run before any row can be clicked; the listener gets the offer
							// before the dialog closes.
							offerListener
									.onClickPriceOfferPremium(offerModel);

							offerDialog.dismiss();

							Log.i("", "button_scoop_premium_dialog :"
									+ offerModel.getOfferName() + "price :"
									+ offerModel.getPriceUsd());
						}
					});
		} else if (offerModel.getOfferTypeId() == 1
				| offerModel.getOfferTypeId() == 2
				| offerModel.getOfferTypeId() == 3) {
			offer_name.setText(offerName);
			offer_price.setText(price_usd);

			layoutPriceOffer
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							// Same order as the premium row: report the offer first, then close
							// the dialog.
							offerListener.onClickPriceOffer(offerModel);

							offerDialog.dismiss();

							Log.i("", "layoutPriceOffer :"
									+ offerModel.getOfferName() + "price :"
									+ offerModel.getPriceUsd());
						}

					});
		}

		return convertView;

	}

	// Formats the integer part of an IDR amount with thousand separators,
	// e.g. "25000" -> "25.000,-"
	private String procesIdrFormat(String idr) {
		String idrResult = idr;
		// Only the part before the first dot is formatted, so decimals are dropped: "1500000.50"
		// splits to "1500000", length 7, giving "1.500.000,-", while "5000" just becomes "5000,-".
		String[] splitIdr = idr.split("\\.");
		if (splitIdr.length > 0) {
			String tempIdr = splitIdr[0];
			if (tempIdr.length() == PULUHAN_RIBU_LENGTH)
				tempIdr = tempIdr.substring(0, 2) + "."
						+ tempIdr.substring(2) + ",-";
			else if (tempIdr.length() == RATUSAN_RIBU_LENGTH)
				tempIdr = tempIdr.substring(0, 3) + "."
						+ tempIdr.substring(3) + ",-";
			else if (tempIdr.length() == JUTAAN_LENGTH)
				tempIdr = tempIdr.substring(0, 1) + "."
						+ tempIdr.substring(1, 4) + "."
						+ tempIdr.substring(4) + ",-";
			else
				tempIdr = tempIdr + ",-";
			idrResult = tempIdr;
		}
		return idrResult;
	}

	public void setOfferListener(OfferListener l) {
		offerListener = l;
	}

}
