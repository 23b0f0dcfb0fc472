/*
 * Shows a list of pending transactions, one JSONObject per row. The constructor adds each object
 * of the given JSONArray to the adapter. getView inflates the row layout only when no recycled
 * view is passed, and stores a TrPendingWrapper as the view's tag so later calls reuse the
 * looked-up TextViews. It then fills the title, payment code, price and order status from that
 * row's object.
 */
package com.torberio.scoop.payment;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torberio.scoop.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({ "unchecked", "rawtypes", "unused" })
public class TrPendingAdapter extends ArrayAdapter<JSONObject> {
	
	public TrPendingAdapter(Activity context, JSONArray objects) {
		super(context, R.layout.transaction_pending_cell);

		// An entry that is not a JSON object throws and is skipped, so getCount() can be smaller
		// than objects.length().
		for (int i = 0; i < objects.length(); i++) {
			try {
				this.add(objects.getJSONObject(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Activity context = (Activity) getContext();

		View v = convertView;
		TrPendingWrapper wrapper = null;

		// A non-null convertView was inflated here earlier and carries a TrPendingWrapper tag,
		// which the cast in the else branch relies on.
		if (v == null) {

			LayoutInflater inflator = context.getLayoutInflater();
			v = inflator.inflate(R.layout.transaction_pending_cell, null);

			/* ****** Set view holder **** */
			wrapper = new TrPendingWrapper(v);
			v.setTag(wrapper);

		} else
			wrapper = (TrPendingWrapper) v.getTag();

		final JSONObject jsData = (JSONObject) this.getItem(position);

		// A null item returns the row unchanged, so a recycled row keeps the text of the
		// transaction it showed before.
		if (jsData == null) {
			return v;
		} else {
			TextView title = wrapper.getTitle();
			TextView transactionCode = wrapper.getTransactionCode();
			TextView formattedPrice = wrapper.getFormattedPrice();
			TextView purchaseStatusMessage = wrapper.getPurchaseStatusMsg();

			// Each field has its own try block, so a missing key leaves only that TextView with
			// its previous text and the others are still filled.
			try {
				title.setText(jsData.getString("name"));
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				// The string resource is a format pattern with one slot that receives
				// payment_code.
				transactionCode.setText(String.format(getContext().getString(R.string.finnet_list_transaction_code), jsData.getString("payment_code")));
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				formattedPrice.setText(String.format(getContext().getString(R.string.finnet_list_price), jsData.getString("formatted_price")));
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				purchaseStatusMessage.setText	(jsData.getString("order_status"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return v;
	}
}
