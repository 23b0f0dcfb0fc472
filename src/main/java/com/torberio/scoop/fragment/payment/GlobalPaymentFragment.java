/*
 * Shows a purchase order for confirmation, lets the user apply a coupon, then confirms the order
 * and drives it through gateway-specific payment steps. The order JSON held in jsOrder is rendered
 * by processDataIntoView, replaced by the coupon response, and sent on by requestConfirmOrder.
 * Confirmation results come back through onTaskRequestSuccess, which stores order details in the
 * "com.torberio.scoop" shared preferences and then starts either requestPayments or
 * requestVeritransPaymentTokens. Payments results arrive in onPaymentSuccess or onPaymentFailed,
 * which branch by tag into an SMS PIN flow, a payment-code dialog, or an item download. Fields
 * such as orderId, orderNumber, paymentId, amount, pinString and oldPrice carry state from one
 * callback to the next.
 */
package com.torberio.scoop.fragment.payment;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.torberio.scoop.R;
import com.torberio.scoop.application.AppDelegate;
import com.torberio.scoop.component.Util;
import com.torberio.scoop.config.Global;
import com.torberio.scoop.config.Logging;
import com.torberio.scoop.cor.JsonBuilder;
import com.torberio.scoop.cor.Payments;
import com.torberio.scoop.element.BaseActivity;
import com.torberio.scoop.element.GlobalLoadingView;
import com.torberio.scoop.fragment.BaseFragmentPurchase;
import com.torberio.scoop.manager.ScoopPurchaseManager;
import com.torberio.scoop.model.Auth;
import com.torberio.scoop.model.PurchaseTemporaryModel;
import com.torberio.scoop.store.listener.PurchaseListener;
import com.torberio.scoop.task.TaskConnection;
import com.torberio.scoop.view.CustomButton;
import com.torberio.scoop.view.CustomTextView;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Random;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the three listener interfaces so that TaskConnection requests, ScoopPurchaseManager
 * requests and Payments calls can all report back to this one fragment.
 */
public class GlobalPaymentFragment extends BaseFragmentPurchase implements View.OnClickListener , TaskConnection.TaskConnectionListener , Payments.PaymentsListener
{

	private RelativeLayout layoutConfirmationScoopCoupon , layoutScoopCoupon;
	private CustomTextView txtItemName, txtPrice, txtTotalPrice, txtUserName, txtPaymentGateway, txtCancelOrder, txtGetPromoCode, txtErrorDiscountCode, txtDiscount;
	/**
	 * Click tags are stored on views in initView and read back in onClick with Integer.parseInt on
	 * the tag's text, so each clickable view needs a distinct numeric tag.
	 */
	private final int VERIFY_TAG = 1;
	private final int CONTINUE_TAG = 2;
	private final int CANCEL_TAG = 3;
	private final int SHOW_FIELD_PROMO_CODE = 4;
	private final int CHECKOUT_ORDER_TAG = 1;
	private final int CONFIRM_ORDER_TAG = 2;
	private CustomButton btnVerify, btnContinue;
	private LinearLayout layoutMandiriClickPay;
	private EditText editCCNumber, editChallengeCode1, editChallengeCode2, editChallengeCode3, editCoupon, editResponseToken;
	private TableRow confirmationDetailDiscountSection;
	private GlobalLoadingView mLoadingView;
	/**
	 * Fractions of the screen size used by showPaymentWithSms before its pixel clamps apply.
	 */
	private final float DIALOG_HEIGHT = 0.5f;
	private final float DIALOG_WIDTH = 0.75f;
	/**
	 * Static, so one listener is shared by every instance of this fragment and outlives any single
	 * one.
	 */
	public static PurchaseListener purchaseListener;
	private BroadcastReceiver sentReceiver, deliverReceiver;
	private Activity act;
	/**
	 * The order currently on screen: set by the constructor or restored state, replaced by a
	 * successful coupon response, and extended in place with payer_id and card fields before it is
	 * sent.
	 */
	private JSONObject jsOrder;
	private String payerId;
	private Bundle bundle;
	public static void setPurchaseListener(PurchaseListener listener){
		purchaseListener = listener;
	}
	private boolean isBuffet, isBanner;
	public void setIsBuffet(boolean value){
		isBuffet = value;
	}
	public void setIsBanner(boolean value){
		isBanner = value;
	}

	/**
	 * Only keeps the reference. When the system recreates the fragment it uses the no-argument
	 * constructor, so jsOrder then comes back only through the "js_order" string saved in
	 * onSaveInstanceState.
	 */
	public GlobalPaymentFragment(JSONObject jsObject){
		jsOrder = jsObject;
	}

	public GlobalPaymentFragment(){
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (jsOrder != null)
		{
			outState.putString("js_order", jsOrder.toString());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Arguments are kept in a field because onActivityCreated uses their presence to choose
		// between the payment-endpoint flow and the plain confirmation view.
		bundle = getArguments();
		if (bundle != null)
		{
			payerId = bundle.getString("payer_id");
		}
		// Inflated with no parent, so the fragment framework attaches the returned view itself.
		return inflater.inflate(R.layout.global_payment_confirmation_screen, null);
	}

	private Auth auth;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Needs auth and the views from initView before either branch runs, because both branches
		// read them.
		auth = new Auth(getActivity());
		act = getActivity();
		if (savedInstanceState != null && savedInstanceState.containsKey("js_order"))
		{
			try{
				jsOrder = new JSONObject(savedInstanceState.getString("js_order"));
			}catch(JSONException ex)
			{
				ex.printStackTrace();
			}
		}
		initView();
		// With arguments, the payer id is added to the order and a payment endpoint request is
		// started instead of rendering the confirmation details; its results arrive in
		// onPaymentSuccess or onPaymentFailed because this fragment is the listener.
		if(bundle != null)
		{
			try{
				// Requires jsOrder to be set already, either from the constructor or from saved
				// state.
				jsOrder.put("payer_id", payerId);
			}catch(JSONException ex)
			{
				ex.printStackTrace();
			}			
			mLoadingView.showView(true,true);
			Payments payments = new Payments(getActivity());
			payments.setPaymentsListener(this);
			payments.requestPaymentEndPoint(jsOrder);
		} else
		{
			//code fo normal payment flows
			processDataIntoView(jsOrder);
		}

		super.onActivityCreated(savedInstanceState);
	}

	private Button okButton;
	private String data;

	/**
	 * Looks up views through the activity rather than the fragment's own view, which works because
	 * the inflated layout is already in the activity's hierarchy by onActivityCreated.
	 */
	private void initView() {
		layoutScoopCoupon = (RelativeLayout) getActivity().findViewById(R.id.scoop_coupon_layout);
		txtGetPromoCode = (CustomTextView) getActivity().findViewById(R.id.txt_get_promo_code);

		@SuppressWarnings("static-access")
		StringBuilder reviewUs = new StringBuilder(String.format(getString(R.string.have_the_promo_code)));
		txtGetPromoCode.setText(Html.fromHtml(reviewUs.toString()));
		txtGetPromoCode.setMovementMethod(ScrollingMovementMethod.getInstance());
		txtGetPromoCode.setTag(SHOW_FIELD_PROMO_CODE);
		txtGetPromoCode.setOnClickListener(this);

		layoutConfirmationScoopCoupon = (RelativeLayout) getActivity().findViewById(R.id.confirmation_edit_coupon_layout);
		layoutConfirmationScoopCoupon.setVisibility(View.GONE);
		editCoupon = (EditText) getActivity().findViewById(R.id.confirmation_edit_coupon);
		btnVerify = (CustomButton) getActivity().findViewById(R.id.confirmation_button_verify_coupon);
		txtErrorDiscountCode = (CustomTextView) getActivity().findViewById(R.id.txt_error_discount_code);

		txtItemName = (CustomTextView) getActivity().findViewById(R.id.confirmation_detail_item_name);
		confirmationDetailDiscountSection = (TableRow) getActivity().findViewById(R.id.confirmation_detail_discount_section);
		txtDiscount = (CustomTextView) getActivity().findViewById(R.id.confirmation_detail_discount);
		txtPrice = (CustomTextView) getActivity().findViewById(R.id.confirmation_detail_price);
		txtTotalPrice = (CustomTextView) getActivity().findViewById(R.id.confirmation_detail_total_price);
		txtUserName = (CustomTextView) getActivity().findViewById(R.id.confirmation_detail_payer_name);
		txtPaymentGateway = (CustomTextView) getActivity().findViewById(R.id.confirmation_payment_gateway);
		btnContinue = (CustomButton) getActivity().findViewById(R.id.confirmation_detail_continue);
		txtCancelOrder = (CustomTextView) getActivity().findViewById(R.id.confirmation_detail_cancel_order);
		layoutMandiriClickPay = (LinearLayout) getActivity().findViewById(R.id.id_mandiri_layout);

		mLoadingView = (GlobalLoadingView) getActivity().findViewById(R.id.global_loading_view);

		// Places the cursor after any prefilled coupon text.
		editCoupon.setSelection(editCoupon.getText().length());

		// The card and challenge-code fields are looked up inside their own layout, which
		// processDataIntoView shows only for payment gateway 11.
		editCCNumber = (EditText) layoutMandiriClickPay.findViewById(R.id.edit_cc_number);
		editChallengeCode1 = (EditText) layoutMandiriClickPay.findViewById(R.id.edit_challenge_code_1);
		editChallengeCode2 = (EditText) layoutMandiriClickPay.findViewById(R.id.edit_challenge_code_2);
		editChallengeCode3 = (EditText) layoutMandiriClickPay.findViewById(R.id.edit_challenge_code_3);
		editResponseToken = (EditText) layoutMandiriClickPay.findViewById(R.id.edit_response_token_mandiri);

		btnVerify.setTag(VERIFY_TAG);
		btnContinue.setTag(CONTINUE_TAG);
		txtCancelOrder.setTag(CANCEL_TAG);

		btnVerify.setOnClickListener(this);
		btnContinue.setOnClickListener(this);
		txtCancelOrder.setOnClickListener(this);

		// Touching the coupon field clears its hint and hides any earlier redeem result; returning
		// false lets normal focus and cursor handling continue.
		editCoupon.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				editCoupon.setHint("");
				if(txtErrorDiscountCode.getVisibility() == View.VISIBLE)
				{
					txtErrorDiscountCode.setVisibility(View.INVISIBLE);
				}
				return false;
			}

		});

		// Only key-down events count, so a single Enter press submits the coupon once. Other keys
		// and key-up events return false and are handled normally.
		editCoupon.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// If the event is a key-down event on the "enter" button
				if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_ENTER:
					case KeyEvent.KEYCODE_DPAD_CENTER:
					{
						// Perform action on Enter key press
						requestRedeemCoupon();
						return true;
					}
					default:
						break;
					}
				}

				return false;
			}
		});

	}

	/**
	 * Reads only the first order line and its first item. After any JSON error the fields keep the
	 * defaults they already had, and the text views are still filled from whatever was parsed.
	 */
	private void processDataIntoView(JSONObject jsData)
	{
		String itemName = "";
		String totalPrice = "";
		String userName  = auth.getEmail();
		String paymentGateway ="";

		try {
			itemName = jsData.getJSONArray("order_lines").getJSONObject(0).getJSONArray("items").getJSONObject(0).getString("name");
			currency = jsData.getString("currency_code");
			String mPrice = jsData.getString("final_amount");
			String mTotalPrice = jsData.getJSONArray("order_lines").getJSONObject(0).getString("final_price");
			Double totalPriceInt = Double.valueOf(mTotalPrice);

			// oldPrice starts at 0.0, so on the first render the difference is not positive, the
			// discount row is hidden and oldPrice becomes final_amount. After a coupon, with
			// oldPrice 50000.0 and a new final_price of 40000, the difference of 10000.0 is shown
			// as the discount.
			if (oldPrice-totalPriceInt <= 0)
			{
				confirmationDetailDiscountSection.setVisibility(View.GONE);
				oldPrice = Double.valueOf(mPrice);
			} else
			{
				confirmationDetailDiscountSection.setVisibility(View.VISIBLE);
				Double discountInt = oldPrice - totalPriceInt;
				txtDiscount.setText(currency + " " + String.valueOf(discountInt));
			}
			paymentGateway = jsData.getString("payment_gateway_name");
			// Coupons are hidden when the gateway name matches "SCOOP Point", compared without
			// regard to case.
			if (paymentGateway.equalsIgnoreCase("SCOOP Point"))
			{
				layoutScoopCoupon.setVisibility(View.GONE);
			}
			int paymentGatewayId = jsData.getInt("payment_gateway_id");
			totalPrice  = currency  + " " + totalPriceInt;
			// Mandiri ClickPay needs the card number and challenge codes
			if (paymentGatewayId == 11)
			{
				layoutMandiriClickPay.setVisibility(View.VISIBLE);
				// Takes the integer part of final_price, for example "15000.00" gives "15000", so
				// the value is expected to contain a '.'.
				editChallengeCode2.setText(mTotalPrice.substring(0, mTotalPrice.indexOf(".")));
				// Fills the third challenge field with a seven-digit number from getRandomNumber.
				editChallengeCode3.setText("" + getRandomNumber());
				editCCNumber.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						String text = s.toString();
						// challenge code 1 is the last 10 digits of the card number
						if (text.length() <= 10)
						{
							editChallengeCode1.setText(s.toString());
						}
						else
						{
							// A card number of 16 digits such as 1234567890123456 gives the last
							// ten, 7890123456; ten digits or fewer are copied whole.
							editChallengeCode1.setText(text.substring(text.length() - 10, text.length()));
						}
					}

				});
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		txtItemName.setText(itemName);
		txtPrice.setText(currency + 
				" " + oldPrice);
		txtTotalPrice.setText(totalPrice);
		txtUserName.setText(userName);
		txtPaymentGateway.setText(paymentGateway);
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the numeric tags set in initView; views with other tags fall through and
		// do nothing.
		switch (Integer.parseInt(v.getTag().toString())) {

		case VERIFY_TAG : 
			requestRedeemCoupon();
			break;
		case CONTINUE_TAG :
			requestConfirmOrder(jsOrder);
			break;
		case CANCEL_TAG : 
			// Cancel closes the whole host activity rather than just this fragment.
			getActivity().finish();
			break;
		case SHOW_FIELD_PROMO_CODE : 
			// Toggles the coupon entry layout: it is hidden if visible, otherwise shown with a
			// bounce animation stretched to one second.
			if(layoutConfirmationScoopCoupon.getVisibility() == View.VISIBLE)
			{
				layoutConfirmationScoopCoupon.setVisibility(View.GONE);
			}else
			{
				Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.bounce);
				animation.setDuration(1000);
				layoutConfirmationScoopCoupon.setVisibility(View.VISIBLE);
				layoutConfirmationScoopCoupon.setAnimation(animation);
				layoutConfirmationScoopCoupon.animate();
				animation.start();
			}
			break;
		}
	}

	/**
	 * Sends the current order plus the typed coupon through ScoopPurchaseManager with this
	 * fragment as listener. Results come back to onTaskRequestSuccess and onTaskRequestFailed,
	 * where tag "4" is handled as a redeem result.
	 */
	private void requestRedeemCoupon(){
		try{
			Util.hideKeyboard(getActivity(), editCoupon);
			ScoopPurchaseManager manager = new ScoopPurchaseManager();
			manager.requestRedeemCheckout(getActivity(), JsonBuilder.getJsonOrderRedeemCoupon(jsOrder, editCoupon.getText().toString()), this);

		}catch(JSONException ex){
			Log.e("", "GlobalPaymenFragment.requestRedeemCoupon JSONException:" + ex.getMessage());
		}
	}

	@Override
	public void onPreExecute() {
		// Shows the loading view for every request started with this fragment as listener; each
		// success or failure callback hides it again.
		mLoadingView.showViewWithParam(true, true);
	}

	@Override
	public void onTaskConnectionFailedWithErrorCode(Object tag, int responseCode) {
		mLoadingView.showView(false, false);
	}

	@Override
	public void onTaskRequestSuccess(Object tag, JSONObject response) {
		mLoadingView.showView(false, false);
		if (tag != null)
		{
			if(tag.equals("4")){
				txtErrorDiscountCode.setVisibility(View.VISIBLE);
				txtErrorDiscountCode.setText(getResources().getString(R.string.successfully_redeem_code));
				txtErrorDiscountCode.setTextColor(getResources().getColor(R.color.blue_color));
				processDataIntoView(response);
				// Replacing jsOrder means a later Continue confirms the discounted order returned
				// by the server.
				jsOrder = response;
			}else if (tag.equals("Downloads") ) {
				Logging.setLog(Logging.LOGTYPE.info, "download tag", "download response=" + response, null);
			}else if (tag.equals("Detail Item") ) {
				// Reads back the temporary purchase record saved in onPaymentSuccess, keyed by the
				// item id, to recover the offer id and offer type for the download.
				JSONObject mData = null;
				int item_type_id = 1;
				int offerId = 0;
				int offerTypeId = 0;
				int productID = 0;
				try {
					productID = response.getInt("id");
					mData = PurchaseTemporaryModel.getPurchaseTemporary(productID);
					offerTypeId = mData.getInt("offer_type_id");
					offerId = mData.getInt("offer_id");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Offer type 4 maps to item type 2; every other offer type keeps item type 1.
				if (offerTypeId == 4) item_type_id = 2;

				Logging.setLog(Logging.LOGTYPE.info, "",  "PurchaseTemporaryModel ==> COR_DETAIL_REQUEST GlobalPaymentFragment handling LOG download "  + " getPurchaseTemporary : " +mData , null);

				// The temporary record is deleted before the download starts, so it is used only
				// once per item.
				PurchaseTemporaryModel.deletePurchaseTemporary(productID);
				JSONObject mDataAfterDelete = PurchaseTemporaryModel.getPurchaseTemporary(productID);
				Logging.setLog(Logging.LOGTYPE.info, "",  "PurchaseTemporaryModel ==> COR_DETAIL_REQUEST GlobalPaymentFragment LOG delete "  + " getPurchaseTemporary: " + mDataAfterDelete , null);

				AppDelegate app = ((AppDelegate)getActivity().getApplicationContext());
				app.downloadEdition(response, getActivity(), null, Integer.valueOf(offerId), item_type_id);
				try {
					Toast.makeText(getActivity().getApplicationContext(), String.format(getActivity().getApplicationContext().getString(R.string.downloading_magazine),response.getString("name")), Toast.LENGTH_LONG).show();
					// The success dialog's OK button finishes the activity, so the user leaves the
					// screen once they confirm.
					showDialogPaymentSuccess(getActivity().getString(R.string.payment_success), "Payment for " +  response.getJSONObject("brand").getString("name") + " completed successfully");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				AppDelegate.updateEditionGridView();
				AppDelegate.updateItemStore();
			} else if (tag.equals("Get Order"))
			{
				try {
					amount = response.getJSONArray("order_lines").getJSONObject(0).getString("final_price");
					// Cuts the decimals from the price, for example "25000.00" becomes "25000",
					// which sendSms later puts in place of {amount}.
					amount = amount.substring(0,amount.indexOf("."));
					String title = getResources().getString(R.string.send_sms_title);
					String sendSMS = getResources().getString(R.string.send_sms_button_caption);
					String cancelSMS = getResources().getString(R.string.cancel_sms_button_caption);
					showPaymentWithSms(title, sendSMS, cancelSMS, response);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// Confirmation response. orderId is taken first because onPaymentSuccess and later
				// steps read it.
				Log.i("", "confirm_response:" + response) ;
				try{
					orderId = response.getInt("order_id");
					setAnalyticsEcommerceData(response);
					int mPaymentGatewayId = response.getInt("payment_gateway_id");
					// Gateway 12 goes to the token lookup and returns here, skipping both the
					// preference writes below and requestPayments.
					if (mPaymentGatewayId == 12)
					{
						requestVeritransPaymentTokens(response);
						return;
					}
				} catch(JSONException jex)
				{

				}
				// Reached when the block above either finishes without diverting or fails on
				// missing JSON keys, which are silently ignored there.
				try {
					JSONObject mLineItems = response.getJSONArray("order_lines").getJSONObject(0).getJSONArray("items").getJSONObject(0);
					String orderId = response.getString("order_id");
					String paymentGateWayName = response.getString("payment_gateway_name");
					response.getString("payment_gateway_id");
					String currencyCode = response.getString("currency_code");
					String finalAmount = response.getString("final_amount");
					String itemName = mLineItems.getString("name");
					String sku = mLineItems.getString("id");
					// The raw final_amount and currency_code written here are then replaced by any
					// adjusted values from setAnalyticsEcommerceData.
					SharedPreferences pref = getActivity().getSharedPreferences("com.torberio.scoop", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = pref.edit();
					editor.putString("Prefs.Order.Id", orderId);
					editor.putString("Prefs.Payment.Gateway.Name", paymentGateWayName);
					editor.putString("Prefs.Item.Name", itemName);
					editor.putString("Prefs.Final.Price", finalAmount);
					editor.putString("Prefs.SKU", sku);
					editor.putString("Prefs.Currency.Code", currencyCode);
					editor.commit();
					setAnalyticsEcommerceData(response);

				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Runs even when the preference block above failed, so payment still starts with
				// the response as received.
				requestPayments(response);
			}
		}
	}

	/**
	 * On a JSON error the gateway id stays 0 and the payment is still sent with that id. For
	 * gateway 11 with empty fields it shows an error dialog and returns without paying.
	 */
	private void requestPayments(JSONObject jsItem)
	{
		int paymentGatewayId = 0;
		try {
			paymentGatewayId = jsItem.getInt("payment_gateway_id");

			if (paymentGatewayId == 11)
			{
				if (validInput())
				{
					jsItem.put("card_no", editCCNumber.getText().toString());
					jsItem.put("response_token", editResponseToken.getText().toString());
					jsItem.put("challenge_code3", editChallengeCode3.getText().toString());
				}
				else
				{
					showDialog(getActivity().getString(R.string.error), "Please Input all field");
					return;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Payments payments = new Payments(getActivity());
		payments.setPaymentData(jsItem);
		payments.setPaymentsListener(this);

		// The URL comes from the gateway id, and the same id is passed as a string in the last
		// argument.
		payments.executePayments(payments.getUrlPayments(paymentGatewayId), 
				payments.getRequestPayments(jsItem), 
				""+paymentGatewayId);

	}

	/**
	 * For gateway 11 the card fields are copied into the order before it is sent; the result comes
	 * back to onTaskRequestSuccess through ScoopPurchaseManager.
	 */
	private void requestConfirmOrder(JSONObject jsOrder)
	{
		try {
			int paymentGatewayId = jsOrder.getInt("payment_gateway_id");

			if (paymentGatewayId == 11)
			{
				if (validInput())
				{
					jsOrder.put("card_no", editCCNumber.getText().toString());
					// The response token is trimmed here, while requestPayments sends it
					// untrimmed.
					jsOrder.put("response_token", editResponseToken.getText().toString().trim());
					jsOrder.put("challenge_code3", editChallengeCode3.getText().toString());
				}
				else
				{
					// A plain dialog titled "Error" with no message or button is shown, and the
					// order is not sent.
					Dialog dialog = new Dialog(getActivity());
					dialog.setTitle("Error");
					dialog.show();
					return;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		ScoopPurchaseManager scoopPurchaseManager = new ScoopPurchaseManager();
		scoopPurchaseManager.requestConfirmOrder(getActivity(), this, jsOrder);
	}

	/**
	 * True only when the card number and response token both have text; whitespace counts as text,
	 * and the challenge codes are not checked.
	 */
	private boolean validInput()
	{
		boolean isValid = false;
		if (editCCNumber.getText().toString().equals("") || editResponseToken.getText().toString().equals(""))
		{
			isValid = false;
		}
		else
		{
			isValid = true;
		}
		return isValid;
	}

	private String amount = "0";
	private String currency = "";
	/**
	 * nextInt(9000000) gives 0 to 8999999, so the result always lies between 1000000 and 9999999
	 * and has seven digits.
	 */
	private int getRandomNumber()
	{
		Random rnd = new SecureRandom();
		int n = 1000000 + rnd.nextInt(9000000);
		return n;
	}

	@Override
	public void onTaskRequestFailed(Object tag, JSONObject response) {
		if(tag != null && (tag.equals("1")|| tag.equals("4"))){
			confirmationDetailDiscountSection.setVisibility(View.GONE);
			txtTotalPrice.setText(currency + 
					" " + oldPrice);
			txtErrorDiscountCode.setVisibility(View.VISIBLE);
			txtErrorDiscountCode.setText(getResources().getString(R.string.error_discount_code));
			txtErrorDiscountCode.setTextColor(getResources().getColor(R.color.red_color));
			Util.hideKeyboard(getActivity(), editCoupon);
		}
		mLoadingView.showView(false, false);
	}

	/**
	 * OK dismisses the dialog and finishes the host activity. BadTokenException, which Android
	 * throws when the dialog's window cannot be added, is caught so a late callback does not
	 * crash.
	 */
	private void showDialogPaymentSuccess(String title, String message) {
		try
		{
			final Dialog dialog = new Dialog(getActivity(), R.style.ThemeDialogTranslucent);
			dialog.setContentView(R.layout.global_custom_dialog);
			final CustomTextView txtTitle = (CustomTextView) dialog.findViewById(R.id.dialog_title);
			final CustomTextView txtMessage = (CustomTextView) dialog.findViewById(R.id.dialog_message);
			final CustomButton btnOK = (CustomButton) dialog.findViewById(R.id.button_ok);
			// if button is clicked, close the dialog and the activity
			txtTitle.setText(title);
			txtMessage.setText(message);
			btnOK.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					dialog.dismiss();
					getActivity().finish();
				}

			});

			dialog.show();
		}catch(WindowManager.BadTokenException ex)
		{
			ex.printStackTrace();
		}
	}

	private Double oldPrice = 0.0;
	@Override
	public void onPaymentSuccess(Object tag, JSONObject jsData) {

		AppDelegate.updateEditionGridView();
		AppDelegate.updateItemStore();

		mLoadingView.showView(false, true);
		Logging.setLog(Logging.LOGTYPE.info, "TAG Payment Success", "tag =" + tag, null);

		try {
			orderId = jsData.getInt("order_id");
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		if (tag != null && !tag.equals("3")) {
			if (!tag.equals("9")) {
				// Uses the currency and final price that the confirmation step wrote to shared
				// preferences; empty strings are sent when they are missing.
				if (Global.SCOOP_FEATURE_ENABLE_APPS_FLYER) {
					Context mContext = getActivity().getApplicationContext();
					SharedPreferences pref = mContext.getSharedPreferences("com.torberio.scoop", Context.MODE_PRIVATE);
					pref.edit();
					AppsFlyerLib.setCurrencyCode(pref.getString("Prefs.Currency.Code", ""));
					AppsFlyerLib.sendTrackingWithEvent(getActivity(), "Purchase an Item", pref.getString("Prefs.Final.Price", ""));

				}
			}

			try {
				// Any exception from analytics is caught so it cannot stop the payment branches
				// below.
				sentAnalyticsEcommerce(getActivity());
			}catch(Exception ex)
			{
				ex.printStackTrace();
			}
			if (tag.equals("6"))
			{
				Logging.setLog(Logging.LOGTYPE.info, "T-cash response authorize", jsData.toString(), null);
				try {
					// orderNumber and paymentId are kept in fields because sendSms puts them into
					// the SMS text later.
					orderNumber = jsData.getLong("order_number");
					paymentId = jsData.getInt("payment_id");
				} catch (JSONException e2) {
					e2.printStackTrace();
				}
				// The PIN dialog is shown once this order fetch returns with the amount.
				TaskConnection taskConnection = new TaskConnection(getActivity());
				taskConnection.setTaskConnectionListener(this);
				taskConnection.setUrl(Global.COR_ORDERS + "/" + orderId);
				taskConnection.setNeedAuthorization(true);
				taskConnection.setAuthorizationValue(auth.getAuthorization());
				taskConnection.setRequestMethod("GET");
				taskConnection.setRequest("");
				taskConnection.setTag("Get Order");
				taskConnection.executeRequest();
			} else if (tag.equals("5"))
			{
				processFinnetSuccess(jsData);
			}
			else {
				boolean isBuffetPUrchase = false;
				//send success transaction to analytics
				try {
					sentAnalyticsEvent(jsData);
				}catch(Exception ex)
				{
					ex.printStackTrace();
				}
				int offer_type_id = 0;
				JSONObject mData = new JSONObject();
				int produtID = 0;
				try {
					// On any JSON error the record keeps whatever keys were already put, and the
					// product id stays 0 if the first read failed.
					produtID = jsData.getJSONArray("order_lines").getJSONObject(0).getJSONArray("items").getJSONObject(0).getInt("id");
					int offer_id = jsData.getJSONArray("order_lines").getJSONObject(0).getInt("offer_id");
					offer_type_id = jsData.getJSONArray("order_lines").getJSONObject(0).getInt("offer_type_id");
					String payment_gateway_name = jsData.getString("payment_gateway_name");
					mData.put("id" , produtID);
					mData.put("offer_id" , offer_id);
					mData.put("offer_type_id" , offer_type_id);
					mData.put("payment_gateway_name" , payment_gateway_name);

					// Adds the product id at the top level of the payment data.
					jsData.put("id" , produtID);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// keep the purchase data until the item has been downloaded
				PurchaseTemporaryModel.insertPurchaseTemporary(mData);
				JSONObject mDataAfterInsert = PurchaseTemporaryModel.getPurchaseTemporary(produtID);
				Logging.setLog(Logging.LOGTYPE.info, "",  "PurchaseTemporaryModel ==> GlobalPaymentFragment  LOG data yg akan disimpan :" + mData + "  getPurchaseTemporary: " + mDataAfterInsert , null);

				// Offer type 4 skips the download: its temporary record is deleted at once and the
				// user is sent back.
				if (offer_type_id == 4)
				{
					isBuffetPUrchase = true;
				}

				if (!isBuffetPUrchase)
				{
					requestDownload(jsData);
				}else
				{
					//Delete Payment Temporary
					PurchaseTemporaryModel.deletePurchaseTemporary(produtID);
					JSONObject mDataAfterDelete = PurchaseTemporaryModel.getPurchaseTemporary(produtID);
					Logging.setLog(Logging.LOGTYPE.info, "",  "PurchaseTemporaryModel ==> GlobalPaymentFragment  LOG delete  getPurchaseTemporary: " + mDataAfterDelete , null);

					// Goes back instead of showing the success dialog used by the download path.
					getActivity().onBackPressed();
				}
			}
		} 
	}

	/**
	 * The response is handled in onTaskRequestSuccess under the "Detail Item" tag. If the item id
	 * cannot be read, id 0 is requested.
	 */
	private void requestDownload(JSONObject jsData)
	{
		int itemId = 0;
		try {
			itemId = jsData.getJSONArray("order_lines").getJSONObject(0).getJSONArray("items").getJSONObject(0).getInt("id");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		TaskConnection taskConnection = new TaskConnection(getActivity());
		taskConnection.setNeedAuthorization(true);
		taskConnection.setAuthorizationValue(auth.getAuthorization());
		taskConnection.setRequestMethod("GET");
		taskConnection.setRequest("");
		// The item id replaces {item_id} in the template and "expand=ext" is appended directly, so
		// the template has to end with the query separator.
		taskConnection.setUrl(Global.COR_RETRIEVE_INDIVIDUAL_ITEM_URL.replace("{item_id}", "" + itemId) + "expand=ext");
		taskConnection.setTag("Detail Item");
		taskConnection.setTaskConnectionListener(this);
		taskConnection.executeRequest();
	}

	@Override
	public void onPaymentFailed(Object tag, JSONObject response) {
		mLoadingView.showView(false, true);

		String message = "Payment Invalid";
		try {
			message = response.getString("user_message");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		showDialog(getActivity().getString(R.string.error), message);
	}

	/**
	 * The text after the first ':' (or the whole code when there is none) must be a whole number
	 * of minutes, otherwise parseLong throws. For example, 135 gives "2 hours 15 minutes". The
	 * dialog shows the time left and the payment code before the ':'.
	 */
	private void processFinnetSuccess(JSONObject jsData)
	{
		// If the key is missing the code stays empty, and the minute parse below then receives an
		// empty string.
		String finnetCode = "";
		try {
			finnetCode = jsData.getString("finnet_payment_code");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// For a code "X:90" the text after ':' is "90", giving hour 1 and minute 30, shown as "1
		// hour 30 minutes"; "X:0" leaves the time text empty.
		String remainingTime = finnetCode.substring(finnetCode.indexOf(":") + 1);
		long hour = Long.parseLong(remainingTime)/60;
		long minute = Long.parseLong(remainingTime) % 60;
		remainingTime = "";
		if (hour > 0)
		{
			remainingTime =  remainingTime + hour + " hour";
			if (hour > 1) 
			{
				remainingTime = remainingTime + "s";
			}
		}
		if (minute > 0) 
		{
			remainingTime = remainingTime + (hour > 0 ? " " : "") + minute + " minute";
			if (minute > 1)
			{
				remainingTime = remainingTime + "s";
			}
		}
		
		final Dialog dialog = new Dialog(getActivity(), R.style.ThemeDialogTranslucent);
		dialog.setContentView(R.layout.global_finnet_dialog);
		final CustomTextView txtTitle = (CustomTextView) dialog.findViewById(R.id.finnet_title);
		final CustomTextView txtMessage = (CustomTextView) dialog.findViewById(R.id.finnet_message);
		final Button btnOK = (Button) dialog.findViewById(R.id.finnet_ok);
		// if button is clicked, close the dialog and the activity
		txtTitle.setText(getString(R.string.finnet_purchase_success_title));
		// The first format argument is the time left and the second is the text before the first
		// ':'.
		txtMessage.setText(Html.fromHtml(String.format(getString(R.string.finnet_purchase_success), remainingTime, finnetCode.split(":")[0])));
		Pattern pattern = Pattern.compile("http://showme.to/atmebanking");
		String linkCAC = "http://showme.to/atmebanking";
		// Turns each match of the pattern in the message into a tappable link to the same address.
		Linkify.addLinks(txtMessage, pattern, linkCAC);
		
		btnOK.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				dialog.dismiss();
				getActivity().finish();
			}

		});

		dialog.show();
	}

	private String pinString = "";
	private int orderId = 0;
	private int paymentId = 0;
	private long orderNumber = 0;


	/**
	 * Shown after the "Get Order" response. Its OK button stores the PIN and calls sendSms; Cancel
	 * only closes it, leaving the order unpaid.
	 */
	private void showPaymentWithSms(String title, String OKButtonCaption, String CancelButtonCaption, JSONObject jsData)
	{
		final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.setContentView(R.layout.payment_with_sms_composer);

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();

		// On a 1080x1920 screen this gives 810 by 960 before clamping, which then becomes 740 or
		// 480 wide and 457 or 390 high.
		lp.width = (int)((float)displaymetrics.widthPixels * DIALOG_WIDTH);
		lp.height = (int)((float)displaymetrics.heightPixels * DIALOG_HEIGHT);

		// Widths under 240 become 230, and widths over 480 become 740 when Util.getDisplayMetric
		// exceeds 200, otherwise 480; heights over 400 are clamped in the same way.
		if(lp.width < 240)
			lp.width = 230;
		else if(lp.width > 480)
		{
			if(Util.getDisplayMetric(getActivity()) > 200)
				lp.width = 740;
			else
				lp.width = 480;
		}
		if(lp.height > 400)
		{
			if(Util.getDisplayMetric(getActivity()) > 200)
				lp.height = 457;
			else
				lp.height = 390;
		}
		// set values
		dialog.getWindow().setAttributes(lp);

		final EditText pin = (EditText) dialog.findViewById(R.id.pin);
		final TextView txtTitle = (TextView) dialog.findViewById(R.id.dialog_title);
		final TextView txtMessage = (TextView) dialog.findViewById(R.id.sms_information);
		final Button btnOK = (Button) dialog.findViewById(R.id.button_ok);
		final Button btnCancel = (Button) dialog.findViewById(R.id.button_cancel);
		txtTitle.setText(title);
		pin.setHint(R.string.pin_tcash_hint);

		btnOK.setText(OKButtonCaption);
		btnCancel.setText(CancelButtonCaption);

		btnOK.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// An empty or all-space PIN is refused and the dialog stays open.
				if(pin.getText().toString().trim().equals(""))
					Toast.makeText(getActivity(), "PIN cannot be empty.", Toast.LENGTH_SHORT).show();
				else
				{
					// The untrimmed PIN is stored before sendSms reads it.
					pinString = pin.getText().toString();
					Toast.makeText(getActivity(), "Sending SMS, please wait\ufffd", Toast.LENGTH_LONG).show();
					dialog.dismiss();
					sendSms();
				}
			}

		});

		btnCancel.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	protected void sendSms() {
		// Custom broadcast actions tie the two PendingIntents below to the two receivers
		// registered for them.
		String SENT = "SMS_SENT";
		String DELIVERED = "SMS_DELIVERED";
		String TCashNumber;
		// The destination number depends on Global.IN_DEVELOPMENT.
		if(Global.IN_DEVELOPMENT)
			TCashNumber = "2274";
		else
			TCashNumber = "2828";
		PendingIntent sentPI = PendingIntent.getBroadcast(getActivity(), 0,
				new Intent(SENT), 0);

		PendingIntent deliveredPI = PendingIntent.getBroadcast(getActivity(), 0,
				new Intent(DELIVERED), 0);
		Auth mAuth = new Auth(getActivity());
		String userId = String.valueOf(mAuth.getId());
		String apiKey = mAuth.getAccessToken();
		String format = Global.SMS_T_CASH_FORMAT;	 	

		// Fills the template from fields set earlier in the flow: orderNumber and paymentId from
		// onPaymentSuccess, amount from the "Get Order" response, and pinString from the PIN
		// dialog.
		String message = format
		.replace("{order_number}", "" + this.orderNumber)
		.replace("{payment_id}", "" + this.paymentId)
		.replace("{pin}", pinString)
		.replace("{amount}", amount);
		// ---when the SMS has been sent---
		sentReceiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context arg0, Intent arg1) {
				switch (getResultCode())
				{
				case Activity.RESULT_OK:
					Toast.makeText(getActivity(), "SMS sent", 
							Toast.LENGTH_SHORT).show();
					try
					{
						getActivity().finish();
					}catch(Throwable ex)
					{

					}
					break;
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
					Toast.makeText(getActivity(), "Generic failure", 
							Toast.LENGTH_SHORT).show();
					break;
				case SmsManager.RESULT_ERROR_NO_SERVICE:
					Toast.makeText(getActivity(), "No service", 
							Toast.LENGTH_SHORT).show();
					break;
				case SmsManager.RESULT_ERROR_NULL_PDU:
					Toast.makeText(getActivity(), "Null PDU", 
							Toast.LENGTH_SHORT).show();
					break;
				case SmsManager.RESULT_ERROR_RADIO_OFF:
					Toast.makeText(getActivity(), "Radio off", 
							Toast.LENGTH_SHORT).show();
					break;
				}
				mLoadingView.showViewWithParam(false, false);
			}
		};
		// Both receivers are registered before the message is sent so that neither result
		// broadcast can be missed.
		getActivity().registerReceiver(sentReceiver, new IntentFilter(SENT));


		// Delivery success also finishes the activity; RESULT_CANCELED reports that the message
		// was not delivered.
		deliverReceiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context arg0, Intent arg1) {
				switch (getResultCode())
				{
				case Activity.RESULT_OK:
					Toast.makeText(getActivity(), "SMS delivered", 
							Toast.LENGTH_SHORT).show();
					try
					{
						getActivity().finish();
					}catch(Throwable ex)
					{

					}
					break;
				case Activity.RESULT_CANCELED:
					Toast.makeText(getActivity(), "SMS not delivered", 
							Toast.LENGTH_SHORT).show();
					break;                        
				}
				mLoadingView.showViewWithParam(false, false);
			}
		};
		getActivity().registerReceiver(deliverReceiver, new IntentFilter(DELIVERED));        

		SmsManager sms = SmsManager.getDefault();
		// SmsManager fires sentPI and deliveredPI with a result code, which the receivers above
		// read through getResultCode.
		sms.sendTextMessage(TCashNumber, null, message, sentPI, deliveredPI);   
	}

	@Override
	public void onPreExecutePayments() {
		mLoadingView.showView(true, true);
	}

	@Override
	public void onStop() {
		if (deliverReceiver != null && sentReceiver != null)
		{
			getActivity().unregisterReceiver(deliverReceiver);
			getActivity().unregisterReceiver(sentReceiver);
			deliverReceiver = null;
			sentReceiver = null;
		}
		super.onStop();
	}

	/**
	 * A one-button dialog that only dismisses itself. BadTokenException is caught in case the host
	 * window is no longer available.
	 */
	public void showDialog(String title, String message) {
		try
		{
			final Dialog dialog = new Dialog(getActivity(), R.style.ThemeDialogTranslucent);
			dialog.setContentView(R.layout.global_custom_dialog);
			final CustomTextView txtTitle = (CustomTextView) dialog.findViewById(R.id.dialog_title);
			final CustomTextView txtMessage = (CustomTextView) dialog.findViewById(R.id.dialog_message);
			final CustomButton btnOK = (CustomButton) dialog.findViewById(R.id.button_ok);
			// if button is clicked, close the custom dialog
			txtTitle.setText(title);
			txtMessage.setText(message);
			btnOK.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					dialog.dismiss();
				}

			});

			dialog.show();
		}catch(WindowManager.BadTokenException ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Removes this fragment and puts a VeritransFragment built from the confirmation response into
	 * the confirmation container.
	 */
	private void changeFragmentVeritrans(JSONObject jsResponse)
	{
		VeritransFragment veritransFrag = new VeritransFragment(jsResponse);
		FragmentManager fragmentManager = getFragmentManager();
		fragmentManager.beginTransaction().remove(this).replace(R.id.frame_container_confirmation_screen, veritransFrag).commit();
	}

	/**
	 * For gateway 9, when total_amount is larger than final_amount, the final amount is divided by
	 * 100 and stored with currency "USD": 499 against 500 stores "4.99". If it is not larger,
	 * neither key is written and earlier values stay.
	 */
	private void setAnalyticsEcommerceData(JSONObject jsResponse)
	{
		try {
			SharedPreferences pref = getActivity().getSharedPreferences("com.torberio.scoop", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			String orderId = jsResponse.getString("order_id");
			String paymentGateWayName = jsResponse.getString("payment_gateway_name");
			String currencyCode = jsResponse.getString("currency_code");
			String finalAmount = jsResponse.getString("final_amount");
			JSONObject mLineItems = jsResponse.getJSONArray("order_lines").getJSONObject(0).getJSONArray("items").getJSONObject(0);
			String itemName = mLineItems.getString("name");
			String sku = mLineItems.getString("id");
			int paymentGatewayId = jsResponse.getInt("payment_gateway_id");
			if (paymentGatewayId == 9)
			{
				String totalAmount = jsResponse.getString("total_amount");
				Double totalAmountValue =  Double.valueOf(totalAmount);
				Double finalAmountValue =  Double.valueOf(finalAmount);
				if(totalAmountValue > finalAmountValue)
				{
					Double fixDecimal = 100.0;
					String fixFinalAmount =  String.valueOf(finalAmountValue/fixDecimal);
					finalAmount = fixFinalAmount;
					editor.putString("Prefs.Final.Price", finalAmount);
					editor.putString("Prefs.Currency.Code", "USD");
				}
			}
			else
			{
				editor.putString("Prefs.Final.Price", finalAmount);
				editor.putString("Prefs.Currency.Code", currencyCode);
			}


			// These keys are written for every gateway, while the price and currency depend on the
			// branch above.
			editor.putString("Prefs.Order.Id", orderId);
			editor.putString("Prefs.Payment.Gateway.Name", paymentGateWayName);
			editor.putString("Prefs.Item.Name", itemName);
			editor.putString("Prefs.SKU", sku);
			editor.commit();

		} catch (JSONException e) {
			e.printStackTrace();
		}catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * If the user id is not numeric, the first put throws, so the body stays "{}".
	 */
	public String getVeritransTokenRequest()
	{
		Auth auth = new Auth(getActivity());
		JSONObject jsRequest = new JSONObject();
		try {
			jsRequest.put("user_id", Integer.parseInt(auth.getUserId()));
			jsRequest.put("gateway", "veritrans");
			jsRequest.put("is_active", true);
		} catch (NumberFormatException e) {
			Logging.setLog(Logging.LOGTYPE.error, "com.torberio.scoop", "error global payment fragment :" + e.toString(), null);
			e.printStackTrace();
		} catch (JSONException e) {
			Logging.setLog(Logging.LOGTYPE.error, "com.torberio.scoop", "error global payment fragment :" + e.toString(), null);
			e.printStackTrace();
		}
		return jsRequest.toString();
	}

	/**
	 * The retry counter is kept on the fragment and is not reset inside
	 * requestVeritransPaymentTokens, so it counts 401 and 403 failures across every call.
	 */
	int countRequestVeritransToken = 0;
	int maksCountRequestVeritransToken = 2;
	TaskConnection taskConnectionVeritransPaymentTokens = null;
	/**
	 * Returns at once when the stored credentials are not valid. On success the token list is
	 * saved under "veritrans.tokens" in shared preferences, then the VeritransFragment replaces
	 * this one.
	 */
	private void requestVeritransPaymentTokens(final JSONObject jsResponse)
	{
		final Auth auth = new Auth(getActivity());
		if (!auth.isCredentialValid()) return;

		HashMap<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Accept", "application/json");
		taskConnectionVeritransPaymentTokens = new TaskConnection(getActivity());
		taskConnectionVeritransPaymentTokens.setNeedAuthorization(true);
		taskConnectionVeritransPaymentTokens.setAuthorizationValue(auth.getAuthorization());
		taskConnectionVeritransPaymentTokens.setRequestMethod("GET");
		taskConnectionVeritransPaymentTokens.setHeaderMap(headerMap);
		// The same user and gateway filters are sent in the query string of this GET and again as
		// the request body.
		taskConnectionVeritransPaymentTokens.setUrl(Global.COR_PAYMENTS_TOKENS+"?user_id=" + auth.getUserId() + "&gateway=veritrans&is_active=true");
		taskConnectionVeritransPaymentTokens.setRequest(getVeritransTokenRequest());
		taskConnectionVeritransPaymentTokens.setTag("veritrans tokens");
		taskConnectionVeritransPaymentTokens.setTaskConnectionListener(new TaskConnection.TaskConnectionListener() {

			@Override
			public void onTaskRequestSuccess(Object tag, JSONObject response) {
				mLoadingView.showView(false, true);
				Logging.setLog(Logging.LOGTYPE.debug, "token payments success", "token=" + response.toString(), null);
				Context mContext = getActivity();
				SharedPreferences pref = mContext.getSharedPreferences("com.torberio.scoop", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();
				editor.putString("veritrans.tokens", response.toString());
				editor.commit();
				changeFragmentVeritrans(jsResponse);
			}

			@Override
			public void onTaskRequestFailed(Object tag, JSONObject response) {
				try {
					int errorCode = response.getInt("response_code");
					Logging.setLog(Logging.LOGTYPE.debug, "error_code", "requestVeritransPaymentTokens error_code :" + errorCode, null);

					// 401 and 403 are handled as authorization failures; any other code shows the
					// server's user_message.
					if(errorCode == 401 || errorCode == 403){
						if( tag != null){
							// This tag is handled as a failed token refresh: the user is logged
							// out when the activity is a BaseActivity, then told to sign in.
							if (tag.equals("Refresh token tag")){
								if(act instanceof BaseActivity){	
									mLoadingView.showView(false, true);
									((BaseActivity)act).forceLogoutUser();
								}
								showDialog(getString(R.string.request_error_400_title), getString(R.string.you_have_to_signin_to_continue));								
							}else {
								// refresh the token and retry, up to the limit
								countRequestVeritransToken++;
								Logging.setLog(Logging.LOGTYPE.info, "", "requestVeritransPaymentTokens:"+countRequestVeritransToken, null);
								// With a limit of 2, the first and second failures call
								// requestRefreshToken, and the third moves on to the
								// VeritransFragment without tokens.
								if(countRequestVeritransToken > maksCountRequestVeritransToken){
									changeFragmentVeritrans(jsResponse);
								}else {
									// Passes the same connection object to the refresh request.
									auth.requestRefreshToken(taskConnectionVeritransPaymentTokens);
								}
							}
						}
					}else {
						String errorMessage = response.getString("user_message");
						showDialog(getActivity().getString(R.string.connection_error), errorMessage);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onTaskConnectionFailedWithErrorCode(Object tag,
					int errorCode) {
				// A connection failure only hides the loading view; no message is shown.
				mLoadingView.showView(false, true);
			}

			@Override
			public void onPreExecute() {
				mLoadingView.showView(true, true);
			}
		});
		taskConnectionVeritransPaymentTokens.executeRequest();
	}
}
