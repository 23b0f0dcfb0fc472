/*
 * Shows the payment confirmation screen by placing a GlobalPaymentFragment built from an order
 * JSON object. The order comes one of two ways: from an ACTION_VIEW link whose order_id query
 * parameter is used to fetch the order asynchronously, or directly as a data extra holding the
 * order JSON. Both paths end in initView with the order's payment_gateway_id. Only the link path
 * fills the bundle that becomes the fragment's arguments.
 */
package com.torberio.scoop;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.torberio.scoop.config.Global;
import com.torberio.scoop.cor.Order;
import com.torberio.scoop.element.BaseActivity;
import com.torberio.scoop.fragment.payment.GlobalPaymentFragment;
import com.torberio.scoop.model.Auth;
import com.torberio.scoop.task.TaskConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentConfirmationActivity extends BaseActivity {

	private String data;
	private Auth auth;
	private Bundle bundle;
	private JSONObject jsOrder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.container_confirmation_screen);
		auth = new Auth(this);
		if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
			bundle = new Bundle();
			Log.i("", "bundle_payPal:" + bundle + " intent :"
					+ getIntent().getDataString() + " +++  "
					+ getIntent().getData().getQueryParameter("PayerID"));

			// order_id must be a decimal integer; a missing or non-numeric value makes parseInt
			// throw inside onCreate.
			int order_id = Integer.parseInt(getIntent().getData()
					.getQueryParameter("order_id"));
			TaskConnection.TaskConnectionListener taskConnectionListener = new TaskConnection.TaskConnectionListener() {

				@Override
				public void onPreExecute() {

				}

				@Override
				public void onTaskRequestSuccess(Object tag,
						JSONObject response) {
					try {
						int paymentGatewayId = response
								.getInt("payment_gateway_id");
						// Only when the gateway id is 2 is the PayerID query parameter copied from
						// the link into the fragment arguments.
						if (paymentGatewayId == 2) {
							String payerId = getIntent().getData()
									.getQueryParameter("PayerID");
							bundle.putString("payer_id", payerId);
						}
						bundle.putString("data", response.toString());
						// jsOrder must be set before initView, because the fragment is built from
						// it.
						jsOrder = new JSONObject(response.toString());
						initView(paymentGatewayId);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				// Neither failure callback calls initView, so no fragment is added on failure.
				@Override
				public void onTaskRequestFailed(Object tag, JSONObject response) {

				}

				@Override
				public void onTaskConnectionFailedWithErrorCode(Object tag,
						int responseCode) {

				}
			};
			Order getOrderDetailOrder = new Order(this, taskConnectionListener);
			getOrderDetailOrder.setUrlOrder(Global.COR_ORDERS + "/" + order_id);
			getOrderDetailOrder.executeOrder(3, null);

		} else {
			// On this path bundle stays null, so the fragment gets no arguments; a JSON parse
			// error leaves the screen without a fragment.
			data = getIntent().getExtras().getString("data");
			try {
				jsOrder = new JSONObject(data);
				initView(jsOrder.getInt("payment_gateway_id"));
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	private void initView(int paymentGatewayId) {
		// After a turn of the phone the fragment manager has already put back the payment fragment.
		if (getFragmentManager().findFragmentById(R.id.frame_container_confirmation_screen) != null) {
			return;
		}

		GlobalPaymentFragment fragmentPaypal = new GlobalPaymentFragment(
				jsOrder);
		if (bundle != null) {
			fragmentPaypal.setArguments(bundle);
		}
		getFragmentManager()
				.beginTransaction()
				.add(R.id.frame_container_confirmation_screen, fragmentPaypal)
				.commit();

	}
}
