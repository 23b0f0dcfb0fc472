/*
 * Lists the payment gateways from a JSON array as clickable rows, each showing the gateway's icon.
 * Rows are recycled through an AdapterWrapper kept in the view tag. A click stores the row's
 * gateway id on the shared DisplayOfferModel before passing that model to the
 * PaymentGatewayListener. Known gateway ids get a bundled drawable, while any other id has its
 * icon loaded with Picasso from the media base URL.
 */
package com.torberio.scoop.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.torberio.scoop.R;
import com.torberio.scoop.config.Global;
import com.torberio.scoop.config.Logging;
import com.torberio.scoop.model.DisplayOfferModel;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentGatewaysAdapter extends ArrayAdapter<JSONObject> {
	private JSONObject jsEdition;
	private Activity act;
	private DisplayOfferModel dOfferModel;
	private PaymentGatewayListener listener;

	public PaymentGatewaysAdapter(Activity act, JSONArray jsArray,
			JSONObject jsEdition) {
		super(act, R.layout.payment_item_list);

		this.act = act;
		this.jsEdition = jsEdition;
		int count = jsArray.length();

		// Each element is added in array order; one that is not a JSON object is skipped after its
		// stack trace is printed.
		for (int i = 0; i < count; i++) {
			try {
				add(jsArray.getJSONObject(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The click handling reads dOfferModel, which only this constructor sets.
	 */
	public PaymentGatewaysAdapter(Activity act, JSONArray jsArray,
			DisplayOfferModel dom) {
		super(act, R.layout.payment_item_list);
		this.act = act;
		this.dOfferModel = dom;
		int count = jsArray.length();

		for (int i = 0; i < count; i++) {
			try {
				add(jsArray.getJSONObject(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	public void setPaymentGatewayListener(PaymentGatewayListener listener) {
		this.listener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AdapterWrapper wrapper;
		View viewRow = convertView;
		// A fresh row gets a new AdapterWrapper stored as its tag; a recycled row reuses the one
		// already attached.
		if (viewRow == null) {
			LayoutInflater inflater = (LayoutInflater) act
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			viewRow = inflater.inflate(R.layout.payment_item_list, null);

			wrapper = new AdapterWrapper(viewRow);
			viewRow.setTag(wrapper);
		} else {
			wrapper = (AdapterWrapper) viewRow.getTag();
		}

		final JSONObject data = getItem(position);
		String currencyType = "";
		int payment_id = 0;
		String paymentAmount = "";

		try {

			// If the object has no numeric id, payment_id stays 0, which later falls through to
			// the Picasso icon load.
			payment_id = data.getInt("id");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		String image_link = "";
		try {
			// A missing currency or icon field ends this block and is only logged; the row still
			// gets its click handler and icon step below.
			currencyType = data.getJSONObject("currency").getString(
					"iso4217_code");
			image_link = getItem(position).getString("icon_image_normal");
			// gateways paid in IDR
			if (payment_id == 5
					|| payment_id == 6
					|| payment_id == 11
					|| payment_id == 14
					|| payment_id == 12) {
				if (dOfferModel.getDiscountPriceIDR() == null) {

					paymentAmount = currencyType + dOfferModel.getPriceIdr();

				} else {

					paymentAmount = currencyType
							+ dOfferModel.getDiscountPriceIDR();

				}
			} else {
				// scoop points
				if (payment_id == 9) {
					if (dOfferModel.getDiscountPricePoint() == null) {

						paymentAmount = currencyType
								+ dOfferModel.getPricePoint();

					} else {

						paymentAmount = currencyType
								+ dOfferModel.getDiscountPricePoint();
					}
				} else {
					if (dOfferModel.getDiscountPriceUSD() == null) {

						paymentAmount = currencyType
								+ dOfferModel.getPriceUsd();
					} else {

						paymentAmount = currencyType
								+ dOfferModel.getDiscountPriceUSD();
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();

		}
		String linkImage = Global.MEDIA_BASE_URL + image_link;

		View.OnClickListener onClickListener = new View.OnClickListener() {
			public void onClick(View arg0) {

				// With no listener set, clicks do nothing. The id is written onto the one model
				// shared by every row, so the listener sees the id of the row clicked last.
				if (listener != null) {
					try {
						Logging.setLog(Logging.LOGTYPE.info, "data payment",
								data.toString(), null);
						dOfferModel.setPaymentGatewayID(data.getInt("id"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					listener.onPaymentAdapterClick(dOfferModel);
				}
			}
		};

		// The whole row and its icon share one handler, so tapping either surface selects the
		// gateway.
		ImageView imgPayments = wrapper.getImagePaymentView();

		viewRow.setOnClickListener(onClickListener);
		imgPayments.setOnClickListener(onClickListener);

		// Cancelling first keeps a Picasso load started for this recycled ImageView's earlier row
		// from landing on top of the image chosen below.
		Picasso.with(act).cancelRequest(imgPayments);
		// Ids 15, 2, 11, 14, 12, 9, 6 and 5 each map to a bundled drawable, so no network fetch is
		// made for them.
		if (payment_id == 15) {

			imgPayments.setImageDrawable(act.getResources().getDrawable(
					R.drawable.img_googleplay));

		} else if (payment_id == 2) {

			imgPayments.setImageDrawable(act.getResources().getDrawable(
					R.drawable.img_paypal));

		} else if (payment_id == 11) {

			imgPayments.setImageDrawable(act.getResources().getDrawable(
					R.drawable.img_mandiriclickplay));

		} else if (payment_id == 14) {

			imgPayments.setImageDrawable(act.getResources().getDrawable(
					R.drawable.img_mandiriecash));

		} else if (payment_id == 12) {

			imgPayments.setImageDrawable(act.getResources().getDrawable(
					R.drawable.img_mastervisa));

		} else if (payment_id == 9) {

			imgPayments.setImageDrawable(act.getResources().getDrawable(
					R.drawable.img_scooppoints));

		} else if (payment_id == 6) {

			imgPayments.setImageDrawable(act.getResources().getDrawable(
					R.drawable.img_tcash));

		} else if (payment_id == 5) {

			imgPayments.setImageDrawable(act.getResources().getDrawable(
					R.drawable.img_atmtransfer));

		} else {
			// Any other id, including 0 when the id was unreadable, loads MEDIA_BASE_URL followed
			// by the icon_image_normal path.
			Picasso.with(act).load(linkImage).into(imgPayments);
		}

		return viewRow;

	}

	public interface PaymentGatewayListener {
		public void onPaymentAdapterClick(DisplayOfferModel d);
	}
}
