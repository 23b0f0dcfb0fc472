/*
 * Runs a card payment screen. A WebView loads a bundled HTML page, receives the order amount and
 * any stored card tokens through JavaScript, and hands a billing token back through the
 * WebAppInterface bridge to getToken. getToken adds the payer, token and save flag to the order
 * JSON and submits it through Payments. onPaymentSuccess stores the order details, records a
 * temporary purchase row, and for non-buffet offers requests the item detail; the response to that
 * request starts the download and deletes the row. The order JSON is shared by every step and is
 * kept across recreation under "js_order".
 */
package com.torberio.scoop.fragment.payment;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.torberio.scoop.R;
import com.torberio.scoop.application.AppDelegate;
import com.torberio.scoop.config.Global;
import com.torberio.scoop.config.Logging;
import com.torberio.scoop.cor.Payments;
import com.torberio.scoop.cor.WebAppInterface;
import com.torberio.scoop.element.GlobalLoadingView;
import com.torberio.scoop.fragment.BaseFragmentPurchase;
import com.torberio.scoop.model.Auth;
import com.torberio.scoop.model.PurchaseTemporaryModel;
import com.torberio.scoop.task.TaskConnection;
import com.torberio.scoop.view.CustomButton;
import com.torberio.scoop.view.CustomTextView;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives callbacks from four sources: view clicks, TaskConnection results for the item detail
 * request, Payments results, and the page's JavaScript bridge.
 */
public class VeritransFragment extends BaseFragmentPurchase implements View.OnClickListener, TaskConnection.TaskConnectionListener,
        Payments.PaymentsListener, WebAppInterface.VeritransWebListener
{
    private CustomTextView          txtCancel;
    private CustomButton            btnContinue;
    private EditText                editFirstName;
    private EditText                editLastName;
    private EditText                editEmail;
    private EditText                editPhoneNumber;
    private EditText                editCCNumber;
    private EditText                editCVV;
    private EditText                editMonthExpiration;
    private EditText                editYearExpiration;
    private EditText                editAddress1;
    private EditText                editAddress2;
    private EditText                editCity;
    private EditText                editPostalCode;
    private GlobalLoadingView       loadingView;
    /**
     * Order JSON from the confirm step. getToken adds payer and token fields to this same object
     * before paying, and onTaskRequestSuccess replaces it with the response for any tag other than
     * "Detail Item".
     */
    private JSONObject              jsResponseConfirmOrder;
    private List<EditText>          listEditText;
    private WebView                 webView;
    /**
     * Guards the one-time token injection in onPageFinished. Only that method clears it, so later
     * page loads in this instance receive only the amount.
     */
    private boolean                 firstLoadUrl = true;

    /**
     * The no-argument constructor below leaves the order null until onActivityCreated restores it
     * from saved state.
     */
    public VeritransFragment(JSONObject jsOrder)
    {
        jsResponseConfirmOrder = jsOrder;
    }

    public VeritransFragment()
    {
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // When the order is null, nothing is saved and a recreated fragment keeps a null order.
        if (jsResponseConfirmOrder != null)
        {
            outState.putString("js_order", jsResponseConfirmOrder.toString());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.veritrans_layout, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        // The order is restored before initView starts loading the page, so onPageFinished can
        // read final_amount. If the saved text fails to parse, the field keeps its current value.
        if (savedInstanceState != null && savedInstanceState.containsKey("js_order"))
        {
            try
            {
                jsResponseConfirmOrder = new JSONObject(savedInstanceState.getString("js_order"));
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        initView();
        super.onActivityCreated(savedInstanceState);


    }

    private void initView()
    {
        // Both views are looked up through the activity rather than this fragment's own view, so
        // they must already be in the activity's hierarchy when this runs.
        loadingView = ((GlobalLoadingView)getActivity().findViewById(R.id.global_loading_view));

         webView = ((WebView)getActivity().findViewById(R.id.veritrans_webview));
        webView.setWebViewClient(new CustomWebView());
        webView.getSettings().setJavaScriptEnabled(true);
        // Page scripts reach this fragment's VeritransWebListener methods, such as getToken,
        // through the object registered as "Android".
        webView.addJavascriptInterface(new WebAppInterface(getActivity(), this), "Android");
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        // Chooses one of four bundled pages: language code "in" selects the _in variant, and
        // Global.IN_DEVELOPMENT selects dev over live. For example, "in" in a non-development
        // build loads veritrans_3dsecure_live_2click_in.html.
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("in"))
        {
            if (Global.IN_DEVELOPMENT)
            {
                webView.loadUrl("file:///android_asset/veritrans_3dsecure_dev_2click_in.html");
            }
            else
            {

                webView.loadUrl("file:///android_asset/veritrans_3dsecure_live_2click_in.html");
            }
        }
        else
        {
            if (Global.IN_DEVELOPMENT)
            {
                webView.loadUrl("file:///android_asset/veritrans_3dsecure_dev_2click.html");
            }
            else
            {
                webView.loadUrl("file:///android_asset/veritrans_3dsecure_live_2click.html");
            }
        }
        webView.getSettings();
    }


    @Override
    public void onClick(View v)
    {
        // Cancel closes the whole activity, while continue starts the Payments flow with the
        // current order.
        if(v.getId() == R.id.confirmation_detail_cancel_order)
        {
            getActivity().finish();
        }
        else if(v.getId() == R.id.confirmation_detail_continue)
        {
            requestPayments();
        }
    }

    private void requestPayments()
    {
        // Each call creates a new Payments object with this fragment as its listener, so the
        // result arrives in onPaymentSuccess or onPaymentFailed.
        Payments payments = new Payments(getActivity());
        payments.setPaymentData(jsResponseConfirmOrder);
        payments.setPaymentsListener(this);
        payments.launchPaymentFlow();
    }

    @Override
    public void onPreExecute()
    {
        loadingView.showView(true, true);
    }

    @Override
    public void onTaskConnectionFailedWithErrorCode(Object tag, int responseCode)
    {
        // Any outcome, success, failure or error code, hides the loading view that onPreExecute
        // showed.
        loadingView.showView(false, true);
    }

    @Override
    public void onTaskRequestSuccess(Object tag, JSONObject response)
    {
        loadingView.showView(false, true);
        // Only requestDownload uses this tag. The product id in the response is the key under
        // which onPaymentSuccess stored the offer ids.
        if(tag.equals("Detail Item"))
        {
            JSONObject purchaseTemporary = null;
            // Defaults hold when the lookup or a key fails: offer 0 and purchase type 1 are then
            // passed to downloadEdition.
            int        itemPurchaseType  = 1;
            int offer_id   = 0;
            int offer_type_id = 0;
            int productID=0;
            try
            {
                productID=response.getInt("id");
                purchaseTemporary= PurchaseTemporaryModel.getPurchaseTemporary(productID);
                offer_type_id=purchaseTemporary.getInt("offer_type_id");
                offer_id=purchaseTemporary.getInt("offer_id");
            } catch (JSONException e)
            {
                e.printStackTrace();
            }

            // offer type 4 is a buffet offer
            if(offer_type_id==4) itemPurchaseType=2;
            Logging.setLog(Logging.LOGTYPE.info,"" ,  "PurchaseTemporaryModel ==> COR_DETAIL_REQUEST Veritrans handling LOG download  getPurchaseTemporary : "+purchaseTemporary,null);
            // The temporary row is removed once the detail has arrived. The second fetch only logs
            // what the delete left behind.
            PurchaseTemporaryModel.deletePurchaseTemporary(productID);
            JSONObject purchaseTemporary2= PurchaseTemporaryModel.getPurchaseTemporary(productID);
            Logging.setLog(Logging.LOGTYPE.info,"" ,  "PurchaseTemporaryModel ==> COR_DETAIL_REQUEST Veritrans LOG delete  getPurchaseTemporary: "+purchaseTemporary2,null);
            AppDelegate application = (AppDelegate) getActivity().getApplicationContext();
            // Marks the store for refresh after the download starts, so it reloads with the new
            // purchase.
            application.downloadEdition(response, getActivity(), null, Integer.valueOf(offer_id), itemPurchaseType);
            application.setIsStoreShouldRefresh(true);
            try
            {
                Toast.makeText(getActivity().getApplicationContext(), String.format(getActivity().getApplicationContext().getString(R.string.downloading_magazine), response.getString("name")), Toast.LENGTH_LONG).show();
            } catch (JSONException e)
            {
                e.printStackTrace();
            }

            AppDelegate.updateEditionGridView();
            AppDelegate.updateItemStore();
            // Pops back out of the payment screen once the download has been handed to
            // AppDelegate.
            getActivity().onBackPressed();
        }
        else
        {
            // For any other tag, the response becomes the new order used by later payment calls.
            jsResponseConfirmOrder = response;
        }

    }

    @Override
    public void onTaskRequestFailed(Object tag, JSONObject response)
    {
        loadingView.showView(false, true);

    }



    @Override
    public void onPaymentSuccess(Object tag, JSONObject jsData)
    {
        // Takes the first item of the first order line as the purchased item, for both the stored
        // summary and the tracking.
        AppDelegate.updateEditionGridView();
        AppDelegate.updateItemStore();

        Logging.setLog(Logging.LOGTYPE.info, "on Success", "tag=" + tag + " response=" + jsData,
                null);

        try
        {
            JSONObject jsItems = jsData.getJSONArray("order_lines").getJSONObject(0)
                    .getJSONArray("items").getJSONObject(0);

            String transactionId = jsData.getString("order_id");

            String paymentGatewayName = jsData.getString("payment_gateway_name");

            String currencyCode = jsData.getString("currency_code");

            String finalAmount = jsData.getString("final_amount");

            String name = jsItems.getString("name");

            String itemId = jsItems.getString("id");

            // Writes the order summary into the app's private preferences file. commit writes
            // synchronously before tracking runs.
            SharedPreferences pref = getActivity().getSharedPreferences("com.torberio.scoop", 0);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("Prefs.Order.Id", transactionId);
            editor.putString("Prefs.Payment.Gateway.Name", paymentGatewayName);
            editor.putString("Prefs.Item.Name", name);
            editor.putString("Prefs.Final.Price", finalAmount);
            editor.putString("Prefs.SKU", itemId);
            editor.putString("Prefs.Currency.Code", currencyCode);
            editor.commit();

            if (Global.SCOOP_FEATURE_ENABLE_APPS_FLYER)
            {
                // The switch has only a default branch, so every item type sends the same
                // AppsFlyer purchase event with the final amount.
                int itemType = pref.getInt("Prefs.Item.Type", 0);
                switch (itemType)
                {
                    default:
                        AppsFlyerLib.setCurrencyCode(currencyCode);
                        AppsFlyerLib.sendTrackingWithEvent(getActivity(), "Purchase an Item",
                                finalAmount);
                        break;
                }
            }

            sentAnalyticsEcommerce(getActivity());

            } catch (Exception e)
            {
                e.printStackTrace();
            }

            int offer_id = 0;
            int offer_type_id = 0;
            // Builds the temporary purchase row keyed by product id. It also writes "id" into
            // jsData so later readers find the product id at the top level.
            JSONObject tempPurchase= new JSONObject();
            int produtID=0;
            try
            {
                produtID=(jsData.getJSONArray("order_lines").getJSONObject(0).getJSONArray("items").getJSONObject(0).getInt("id"));
                offer_id=(jsData.getJSONArray("order_lines").getJSONObject(0).getInt("offer_id"));
                offer_type_id=(jsData.getJSONArray("order_lines").getJSONObject(0).getInt("offer_type_id"));
                String payment_gateway_name=(jsData.getString("payment_gateway_name"));
                tempPurchase.put("id",produtID);
                tempPurchase.put("offer_id",offer_id);
                tempPurchase.put("offer_type_id",offer_type_id);
                tempPurchase.put("payment_gateway_name",payment_gateway_name);
                jsData.put("id",produtID);
            } catch (JSONException e)
            {
                e.printStackTrace();
            }



            // The row is inserted before branching, so the "Detail Item" handler can recover
            // offer_id and offer_type_id by product id once the detail arrives.
            PurchaseTemporaryModel.insertPurchaseTemporary(tempPurchase);
            JSONObject purchaseTemporaryFetch = PurchaseTemporaryModel.getPurchaseTemporary(produtID);
            Logging.setLog(Logging.LOGTYPE.info, "" , "PurchaseTemporaryModel ==> Veritrans  LOG data yg akan disimpan :"+tempPurchase+"  getPurchaseTemporary: "+purchaseTemporaryFetch,null);

            boolean isBuffetPUrchase = false;

            // For offer type 4, no item detail is requested: the row is deleted at once and the
            // screen closes. All other types go through requestDownload.
            if (offer_type_id == 4) {
                isBuffetPUrchase = true;
            }


            if(!isBuffetPUrchase) requestDownload(jsData);
            else {


                PurchaseTemporaryModel.deletePurchaseTemporary(produtID);
                JSONObject purchaseTemporary2= PurchaseTemporaryModel.getPurchaseTemporary(produtID);
                Logging.setLog(Logging.LOGTYPE.info,"" ,  "PurchaseTemporaryModel ==> Veritrans  LOG delete  getPurchaseTemporary: "+purchaseTemporary2,null);

                getActivity().onBackPressed();
            };
    }

    @Override
    public void onPaymentFailed(Object tag, JSONObject jsData)
    {
        // The dialog's OK button finishes the activity, so a failed payment always ends the flow.
        showDialog(getActivity().getString(R.string.error), "Payment Failed");
    }

    /**
     * Called by page script with a billing JSON string containing email, token and token_id.
     * saveToken is true only when token_id equals "0" ignoring case: "0" gives true, "17" gives
     * false.
     */
    @Override
    public void getToken(String strBilling)
    {
        JSONObject jsrequest = null;
        String payer_id = null;
        String token = null;
        JSONObject jsBilling = null;
        boolean saveToken = false;
        try
        {
            jsBilling = new JSONObject(strBilling);
        } catch (JSONException e1)
        {
            e1.printStackTrace();
        }
        try
        {
            payer_id = jsBilling.getString("email");
            token = jsBilling.getString("token");
            saveToken = jsBilling
                    .getString("token_id")
                    .equalsIgnoreCase("0");
        } catch (JSONException e1)
        {
            e1.printStackTrace();
        }

        Payments payments = new Payments(getActivity());
        payments.setPaymentsListener(this);
        // The Payments object gets the order object before the four fields are added.
        // getRequestPayments then builds the request body from the updated order, and that text is
        // parsed into jsrequest.
        payments.setPaymentData(jsResponseConfirmOrder);
        try
        {
            jsResponseConfirmOrder.put("payer_id", payer_id);
            jsResponseConfirmOrder.put("payment_code", token);
            jsResponseConfirmOrder.put("jsBilling", jsBilling);
            jsResponseConfirmOrder.put("save_token", saveToken);
            jsrequest = new JSONObject(payments.getRequestPayments(jsResponseConfirmOrder));
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        // The same number 12 selects the payment URL and serves as the request tag.
        payments.executePayments(payments.getUrlPayments(12),
                jsrequest.toString(), "12");
    }


    @Override
    public void onPreExecutePayments()
    {
        loadingView.showView(true, true);
    }


    /**
     * Only onPageFinished and onFormResubmission add behaviour; the other overrides just delegate
     * to WebViewClient.
     */
    class CustomWebView extends WebViewClient
    {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            // Pass the order amount to the payment page
            if (jsResponseConfirmOrder != null)
            {
                try
                {
                    // The amount is inserted raw between double quotes. For example, final_amount
                    // 45000 produces javascript:setVeritransAmount("45000").
                    webView.loadUrl("javascript:setVeritransAmount(\"" + jsResponseConfirmOrder.getString("final_amount") + "\")");
                    Logging.setLog(Logging.LOGTYPE.debug, "jsresponse", "veritrans jsresponseConfirm:" + jsResponseConfirmOrder.toString(), null);
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
                Logging.setLog(Logging.LOGTYPE.debug, "webview onpagefinished", "webview onpagefinished", null);
            }

            // On the first load, hand the saved card tokens to the page
            if (firstLoadUrl)
            {
                firstLoadUrl = false;
                Logging.setLog(Logging.LOGTYPE.debug, "webview onload", "webview onload", null);
                // Saved tokens are read from "veritrans.tokens". If that text does not parse,
                // jsResponse stays an empty object, getJSONArray throws, and setTokenList is
                // skipped.
                SharedPreferences preferences = getActivity().getSharedPreferences("com.torberio.scoop", 0);
                String response = preferences.getString("veritrans.tokens", "");
                JSONObject jsResponse = new JSONObject();
                try
                {
                    jsResponse = new JSONObject(response);
                } catch (JSONException e1)
                {
                    e1.printStackTrace();
                }
                try
                {
                    // The array's JSON text is inserted unquoted, so the page receives it as a
                    // JavaScript array literal.
                    webView.loadUrl("javascript:setTokenList(" + jsResponse.getJSONArray("tokens") + ")");
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
                Logging.setLog(Logging.LOGTYPE.warn, "json tokens", "js response received", null);
            }
            super.onPageFinished(view, url);
        }

        @Override
        public void onLoadResource(WebView view, String url)
        {
            super.onLoadResource(view, url);
        }

        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend)
        {
            Logging.setLog(Logging.LOGTYPE.debug, "webview onresubmission", "webview onresubmission", null);
            super.onFormResubmission(view, dontResend, resend);
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event)
        {
            return super.shouldOverrideKeyEvent(view, event);
        }
    }

    /**
     * OK dismisses the dialog and finishes the activity. BadTokenException is caught for when the
     * activity window can no longer host a dialog.
     */
    public void showDialog(String title, String message)
    {
        try{
            final Dialog dialog = new Dialog(getActivity(), R.style.ThemeDialogTranslucent);
            dialog.setContentView(R.layout.global_custom_dialog);
            CustomTextView txtTitle = (CustomTextView) dialog
                    .findViewById(R.id.dialog_title);
            CustomTextView txtMessage = (CustomTextView) dialog
                    .findViewById(R.id.dialog_message);
            CustomButton btnOk = (CustomButton) dialog
                    .findViewById(R.id.button_ok);
            txtTitle.setText(title);
            txtMessage.setText(message);
            btnOk.setOnClickListener(new View.OnClickListener()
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
        catch (WindowManager.BadTokenException e){
            e.printStackTrace();
        }

    }

    /**
     * Fetches the purchased item's detail with a GET request carrying the user's authorization.
     * The "Detail Item" tag routes the reply to the download branch of onTaskRequestSuccess.
     */
    private void requestDownload(JSONObject jsData)
    {
        Auth auth = new Auth(getActivity());
        int itemId = 0;
        try
        {
            // Same first-item path as in onPaymentSuccess. If it fails, itemId stays 0 and the
            // request goes to item 0.
            itemId = jsData.getJSONArray("order_lines").getJSONObject(0)
                    .getJSONArray("items").getJSONObject(0).getInt("id");



        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        TaskConnection taskConnection = new TaskConnection(getActivity());
        taskConnection.setNeedAuthorization(true);
        taskConnection.setAuthorizationValue(auth.getAuthorization());
        taskConnection.setRequestMethod("GET");
        taskConnection.setRequest("");
        // Fills the URL template. For example, itemId 123 replaces {item_id} with "123".
        taskConnection.setUrl(Global.COR_RETRIEVE_INDIVIDUAL_ITEM_URL.replace("{item_id}", "" + itemId));
        taskConnection.setTag("Detail Item");
        taskConnection.setTaskConnectionListener(this);
        taskConnection.executeRequest();
    }
}
