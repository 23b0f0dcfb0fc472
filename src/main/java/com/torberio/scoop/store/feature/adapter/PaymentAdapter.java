/*
 * Builds the list of payment gateway rows shown for one selected package. The constructor copies
 * each key of the feature's "payment_gateways" object into the data list, then reads the package
 * type from the selected package, so the gateways must be set before rows are drawn. getView
 * reuses or inflates a row and writes "Check out with <gateway name>: <price>", picking the price
 * field by package type and the gateway's currency. It shows the button image only for the PayPal
 * key and tags the row layout with a copy of the feature JSON plus the gateway URL, package type,
 * bundle code and promo status. Failures are logged, and the affected row or value is left empty.
 */
package com.torberio.scoop.store.feature.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torberio.scoop.R;
import com.torberio.scoop.config.Global;
import com.torberio.scoop.config.Logging;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class PaymentAdapter extends BaseAdapter {
	private Context _context = null;
	/**
	 * Gateway keys, in the order the JSON iterator gave them; a row position indexes this list
	 * and, through the key, the gateway object.
	 */
	private ArrayList<String> _data = new ArrayList<>();
	private JSONObject _paymentGateways = new JSONObject(); 
	private JSONObject _selectedPackage = new JSONObject();
	/**
	 * Used as an index into Global.PACKAGES.values(); stays 0 if the selected package has no
	 * parsable "package_type".
	 */
	private int _packageType = 0;
	private JSONObject _feature = new JSONObject();
	
	public PaymentAdapter(Context context, JSONObject feature, JSONObject selectedPackage) {
		setContext(context);
		_feature = feature;
		// setPaymentGateways appends to the existing list without clearing it, so each extra call
		// adds every key again.
		setPaymentGateways(feature);
		setSelectedPackage(selectedPackage);

	}
	@Override
	public int getCount() {
		return getData().size();
	}
	@Override
	public Object getItem(int position) {
		return getData().get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	public class ViewHolder {
		public LinearLayout paymentListItemLayout;
		public ImageView paymentButton;
		public TextView paymentItemMessage;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		try {
			
			ViewHolder holder = null;

			// A view is reused only if it carries a holder tag set below; otherwise a fresh row is
			// inflated.
			if (convertView != null && convertView.getTag() != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				holder = new ViewHolder();
				// The context must be an Activity for this cast; the row is inflated with no
				// parent.
				convertView = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.payment_list_item, null);
				holder.paymentListItemLayout = (LinearLayout) convertView.findViewById(R.id.payment_list_item_layout);
				holder.paymentButton = (ImageView) convertView.findViewById(R.id.payment_button);
				holder.paymentItemMessage = (TextView) convertView.findViewById(R.id.payment_item_message);
				convertView.setTag(holder);
			}
			String bundling_code = "";
			// "2" is kept when no promo field is read, for example a bundle without "is_promo".
			String bundling_is_promo = "2";
					
			StringBuilder paymentItemMessage = new StringBuilder();
			paymentItemMessage.append("Check out with " + getPaymentName(getData().get(position)) + ": ");
			
			Global.PACKAGES[] packageTypes = Global.PACKAGES.values();
			
			// An out-of-range package type throws here and is caught by the outer handler, so the
			// row text is never set.
			switch(packageTypes[getPackageType()]) {
			case single_edition:
				// USD uses the package's ready-formatted price; any other code reads
				// selectedPackage.currencies.<code>.formatted_price through getPrice.
				if (getCurrency(position).equals("USD")) {
					paymentItemMessage.append(getSelectedPackage().getString("formatted_price"));
				} else {
					paymentItemMessage.append(getPrice(getCurrency(position)));
				}
				bundling_is_promo = getSelectedPackage().getString("is_promo");
				break;
			case subscription:
				if (getCurrency(position).equals("USD")) {
					paymentItemMessage.append(getSelectedPackage().getString("subscription_detail_formatted_price"));
				} else {
					paymentItemMessage.append(getPrice(getCurrency(position)));
				}
				bundling_code = getSelectedPackage().getString("subscription_detail_code");
				bundling_is_promo = getSelectedPackage().getString("subscription_promo_status");
				break;
			case bundling:
				if (getCurrency(position).equals("USD")) {
					paymentItemMessage.append(getSelectedPackage().getString("bundle_formatted_price"));
				} else {
					paymentItemMessage.append(getPrice(getCurrency(position)));
				}
				bundling_code = getSelectedPackage().getString("bundle_code");
				// For bundles a missing "is_promo" is tolerated, unlike the single-edition case,
				// where the outer handler catches the failed read.
				try {
					bundling_is_promo = getSelectedPackage().getString("is_promo");
				} catch (Exception ex) {
					
				}
				break;
				
			}
		
			// Gateway keys are matched case-insensitively, so "PayPal" and "paypal" both show the
			// button.
			if (getData().get(position).toLowerCase().equals("paypal")) {
				holder.paymentButton.setVisibility(View.VISIBLE);
			} else {
				holder.paymentButton.setVisibility(View.GONE);
			}
			
			
			// Copies the feature through a string round trip so the puts below change only this
			// row's payload, not the shared _feature.
			JSONObject packageDetail = new JSONObject(_feature.toString());
			packageDetail.put("gateway_url", getPaymentGatewayBackendUrl(position));
			packageDetail.put("package_type", getPackageType());
			packageDetail.put("bundle_subscription_code", bundling_code);
			packageDetail.put("subscription_promo_status", bundling_is_promo);
					
			holder.paymentItemMessage.setText(paymentItemMessage.toString());
			// The row's whole checkout payload travels on the layout's tag rather than in the
			// adapter.
			holder.paymentListItemLayout.setTag(packageDetail);

		} catch (Exception ex) {
			
			Logging.setLog(Logging.LOGTYPE.error, "", "Showing payment list view item.", ex);
			
		}
		return convertView;
	}

	public void setContext(Context context) {
		_context = context;
	}

	public Context getContext() {
		return _context;
	}
	public void setData(ArrayList<String> data) {
		_data = data;
	}

	public ArrayList<String> getData() {
		return _data;
	}
	public void setPaymentGateways(JSONObject feature) {
		
		try {
			_paymentGateways = feature.getJSONObject("payment_gateways");
			Iterator<?> keys = getPaymentGateways().keys();
			while (keys.hasNext()) {
				getData().add((String) keys.next());
			}
		} catch (Exception ex) {
			Logging.setLog(Logging.LOGTYPE.error, "", "set payment gateways. ", ex);
		}
	}

	public JSONObject getPaymentGateways() {
		return _paymentGateways;
	}

	public void setSelectedPackage(JSONObject selectedPackage) {
		_selectedPackage = selectedPackage;
		if (getSelectedPackage() != null) {
			try {
				// "package_type" is stored as a string; a non-numeric value is logged and the
				// previous type is kept.
				setPackageType(Integer.valueOf(getSelectedPackage().getString("package_type")));
			} catch (Exception ex) {
				Logging.setLog(Logging.LOGTYPE.error, "", "set package type.", ex);
			}
		}
	}

	public JSONObject getSelectedPackage() {
		return _selectedPackage;
	}

	public void setPackageType(int packageType) {
		_packageType = packageType;
	}

	public int getPackageType() {
		return _packageType;
	}
	
	private String getIconUrl(int position) {
		String iconUrl = "";
		try {
			// Returns "" when the gateway has no "icon" or the key is missing.
			iconUrl = getPaymentGateways().getJSONObject(getData().get(position)).getString("icon");
		} catch (Exception ex) {
			Logging.setLog(Logging.LOGTYPE.error, "", "Get Icon Url. " + getData().get(position), ex);
		}
		return iconUrl;
	}
	// Returns the last currency code listed for the gateway.
	private String getCurrency(int position) {
		String currencyCode = "";
		try {
			Iterator<?> currencies = getPaymentGateways().getJSONObject(getData().get(position)).getJSONObject("currencies").keys();
			try {
				while (currencies.hasNext()) {
					// Each key overwrites the previous one, so a gateway with currencies {A, B}
					// gives the key the iterator returns last; with no currencies the result is
					// "".
					currencyCode = (String) currencies.next();
				}
				
			} catch (Exception ex) {
				Logging.setLog(Logging.LOGTYPE.error, "", "Get data bundling data.", ex);
			}

		} catch (Exception ex) {
			Logging.setLog(Logging.LOGTYPE.error, "", "Get currencies. " + getData().get(position), ex);
		}

		return currencyCode;
	}
	private String getCurrencyName(int position) {
		String currencyName = "";
		try {
			Iterator<?> currencies = getPaymentGateways().getJSONObject(getData().get(position)).getJSONObject("currencies").keys();
			try {
				while (currencies.hasNext()) {
					// Follows the same last-key-wins rule as getCurrency, but returns that
					// currency's "name" field.
					currencyName = getPaymentGateways().getJSONObject(getData().get(position)).getJSONObject("currencies").getJSONObject((String) currencies.next()).getString("name");
				}
			} catch (Exception ex) {
				Logging.setLog(Logging.LOGTYPE.error, "", "Get data bundling data.", ex);
			}

		} catch (Exception ex) {
			Logging.setLog(Logging.LOGTYPE.error, "", "Get currencies. " + getData().get(position), ex);
		}
		return currencyName;
	}
	private String getPrice(String currencyCode) {
		String price = "";
		try {
			
			// Returns "" when the package has no entry for this currency, so the row shows the
			// label with no price.
			price = getSelectedPackage().getJSONObject("currencies").getJSONObject(currencyCode).getString("formatted_price");
		} catch (Exception ex) {
			Logging.setLog(Logging.LOGTYPE.error, "", "Get price. " + getSelectedPackage().toString(), ex);
		}
		return price;
	}
	private String getPaymentGatewayUrl(int position) {
		String paymentGateway = "";
		
		try {
			
			// "website_url" is the gateway's public page, distinct from the "gateway_url" placed
			// in the row payload.
			paymentGateway = getPaymentGateways().getJSONObject(getData().get(position)).getString("website_url");
			
		} catch (Exception ex) {
			
			Logging.setLog(Logging.LOGTYPE.error, "", "Get payment gateway url.", ex);
		}
		return paymentGateway;
	}

	private String getPaymentGatewayBackendUrl(int position) {
		String paymentGateway = "";
		
		try {
			
			// This "gateway_url" value is the one copied into each row's tag in getView.
			paymentGateway = getPaymentGateways().getJSONObject(getData().get(position)).getString("gateway_url");
			
		} catch (Exception ex) {
			
			Logging.setLog(Logging.LOGTYPE.error, "", "Get payment gateway backend url.", ex);
		}
		return paymentGateway;
	}
	private String getPaymentName(String paymentKey) {
		String paymentName = "";
		
		try {
			
			// Looked up by gateway key rather than row position, so getView passes the key it
			// reads from the data list.
			paymentName = getPaymentGateways().getJSONObject(paymentKey).getString("name");
			
		} catch (Exception ex) {
			
			Logging.setLog(Logging.LOGTYPE.error, "", "Get payment gateway name.", ex);
		}
		return paymentName;
	}
}
