/*
 * Listens for incoming SMS broadcasts and, when the messages come from one of the sender numbers
 * held in the constants, turns them into a download of the purchased edition. onReceive reads the
 * PDUs on a background thread and joins the bodies of matching messages into smsBody. It parses a
 * transaction reference from that text, asks the server for the transaction, then fetches the
 * purchased item's details. With those details it reads and clears the PurchaseTemporaryModel
 * record for the item to pick the purchase type, then either updates an existing magazines row or
 * registers a new download through AppDelegate. The TaskConnectionListener callbacks run a
 * parallel asynchronous chain: a transaction or order response stores a temporary purchase record
 * and requests item details tagged "Detail Item", whose response reads that record back, deletes
 * it and starts the download through AppDelegate.downloadEdition.
 */
package com.torberio.scoop.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.SmsMessage;

import com.torberio.scoop.R;
import com.torberio.scoop.application.AppDelegate;
import com.torberio.scoop.component.DatabasePersistentData;
import com.torberio.scoop.component.HttpService;
import com.torberio.scoop.component.StandardDownload;
import com.torberio.scoop.component.Util;
import com.torberio.scoop.config.Global;
import com.torberio.scoop.config.Logging;
import com.torberio.scoop.model.Auth;
import com.torberio.scoop.model.CustomHttpResponse;
import com.torberio.scoop.model.PurchaseTemporaryModel;
import com.torberio.scoop.task.TaskConnection;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts both as the SMS broadcast receiver and as the listener for the TaskConnection requests it
 * starts, so one instance carries the context from onReceive into the callbacks.
 */
public class SMSReceiver extends BroadcastReceiver implements TaskConnection.TaskConnectionListener {
    /**
     * Set at the start of onReceive and read by onTaskRequestSuccess, so the callbacks depend on
     * onReceive having run on this instance first.
     */
    private Context context;
    /**
     * Sender addresses are compared with String.equals, so a match needs the exact text the
     * platform reports as the originating address.
     */
    public final static String TCASH_DEV_NUMBER = "22742828";
    public final static String TCASH_NUMBER = "2828";
    public static final String TPULSA_NUMBER = "2527";
    /**
     * It is only ever appended to, so the parts of a multi-part message join in PDU order before
     * the reference number is parsed from the whole text.
     */
    private String smsBody = ""; //accumulated bodies of the T-Cash / T-Pulsa messages
    public static final String T_CASH_TESTING = "+6280000000001";

    /**
     * Returns at once after starting a worker thread; the SMS parsing, both server calls and the
     * database work all happen on that thread.
     */
    public void onReceive(Context context, Intent intent) {
        // Stored before anything else so the listener callbacks can build Auth and TaskConnection
        // objects and reach the application context.
        this.context = context;

        //---get the SMS message passed in---
        final Bundle extras = intent.getExtras();
        // Final copies are needed because the anonymous Runnable below can only capture final
        // locals.
        final Intent smsIntent = intent;
        final Context receiverContext = context;
        ArrayList<String> refNo = new ArrayList<String>();
        Logging.setLog(Logging.LOGTYPE.info, "", "package name: " + context.getPackageName(), null);
        // Work goes ahead only when the running package name contains the app_namespace string
        // resource; otherwise the broadcast is ignored.
        if (context.getPackageName().contains(context.getString(R.string.app_namespace))) {

            if (extras != null) {

                // Only failures while creating or starting the thread reach this catch; exceptions
                // thrown inside run() are not caught here.
                try {
                    // The network calls below cannot run on the main thread, where Android raises
                    // NetworkOnMainThreadException, so all of the handling moves to a new thread.
                    Thread thread = new Thread(new Runnable() {

                        @Override
                        public void run() {
                            // Gives this worker thread a Looper so that code called from it which
                            // needs one, such as code that creates a Handler, does not fail.
                            Looper.prepare();
                            final Bundle bundle = smsIntent.getExtras();
                            final Context context = receiverContext;
                            // Overwritten on every PDU, so after the loop it holds the sender of
                            // the last message; with no PDUs it stays "0" and the check after the
                            // loop returns early.
                            String senderNumber = "0";
                            // Collects one reference per matching PDU for logging only; the server
                            // lookup below parses the reference again from the joined smsBody.
                            ArrayList<String> refNo = new ArrayList<String>();
                            Logging.setLog(Logging.LOGTYPE.info, "", "package name: " + context.getPackageName(), null);
                            if (context.getPackageName().contains(context.getString(R.string.app_namespace))) {

                                if (bundle != null) {
                                    //---retrieve the SMS message received---
                                    Object[] pdus = (Object[]) bundle.get("pdus");
                                    // The "pdus" extra of an SMS broadcast holds one raw byte
                                    // array per message part, and each one is decoded into an
                                    // SmsMessage.
                                    final SmsMessage[] msgs = new SmsMessage[pdus.length];
                                    for (int i = 0; i < msgs.length; i++) {
                                        msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                                        String smsSender = msgs[i].getOriginatingAddress();
                                        senderNumber = msgs[i].getOriginatingAddress();
                                        // Only messages from the four sender constants add to
                                        // smsBody; messages from any other sender are skipped but
                                        // still update senderNumber.
                                        if (smsSender.equals(TCASH_DEV_NUMBER) || smsSender.equals(TCASH_NUMBER) || smsSender.equals(TPULSA_NUMBER) || smsSender.equals(T_CASH_TESTING)) {
                                            smsBody += msgs[i].getMessageBody().toString();
                                            // TPULSA_NUMBER messages use their own reference
                                            // parser; the other three senders share the
                                            // getTCashRefNo format.
                                            if (smsSender.equals(TPULSA_NUMBER)) {
                                                refNo.add(Util.getTPulsaRefNo(msgs[i].getMessageBody().toString()));
                                            } else {
                                                refNo.add(Util.getTCashRefNo(msgs[i].getMessageBody().toString()));
                                            }
                                            Util.getTCashRefNo(msgs[i].getMessageBody().toString());
                                            Logging.setLog(Logging.LOGTYPE.info, "no ref tcash", "tcash no ref:" + refNo.toString(), null);
                                        }
                                    }
                                    // This check lists only TCASH_DEV_NUMBER, TCASH_NUMBER and
                                    // T_CASH_TESTING, so when the last sender is TPULSA_NUMBER or
                                    // any other number the thread stops here.
                                    if (!senderNumber.equals(TCASH_DEV_NUMBER) && !senderNumber.equals(TCASH_NUMBER) && !senderNumber.equals(T_CASH_TESTING)) {
                                        return;
                                    }
                                    Auth auth = new Auth(context);
                                    final HttpService httpService = new HttpService();
                                    // An empty result from getTCashRefNo means no reference was
                                    // found in the joined text, so no server call is made.
                                    if (Util.getTCashRefNo(smsBody).equals("")) {
                                        return;
                                    }
                                    Logging.setLog(Logging.LOGTYPE.info, "log sms tcash", smsBody, null);
                                    // The reference replaces the {trax_id} placeholder; for
                                    // example, a reference of 123 gives the COR_T_CASH_TRAX
                                    // template with 123 in that place. The call is blocking and
                                    // sends the saved authorization header.
                                    CustomHttpResponse customHttpResponse = httpService.connectToServiceWithHeader("application/json", Global.COR_T_CASH_TRAX.replace("{trax_id}", Util.getTCashRefNo(smsBody)), "", "GET", null, true, auth.getAuthorization());
                                    JSONObject jsonObject;
                                    try {
                                        // Any JSONException from here on, whether from a non-JSON
                                        // body or a missing key, ends the whole chain in the catch
                                        // at the bottom with only a stack trace.
                                        jsonObject = new JSONObject(customHttpResponse.getResponseBody());
                                        Logging.setLog(Logging.LOGTYPE.info, "log tcash response", "response=" + jsonObject.toString(), null);
                                        // Takes the item id from the first order line's first item
                                        // of the first transaction; later lines or items in the
                                        // response are ignored.
                                        final int itemId = jsonObject.getJSONArray("tcash").getJSONObject(0).getJSONArray("orderlines").getJSONObject(0).getJSONArray("items").getJSONObject(0).getInt("id");
                                        // The expand text is appended straight after the URL
                                        // template with {item_id} filled in; nothing here adds a
                                        // separator, so the template must supply it.
                                        CustomHttpResponse customHttpResponse2 = httpService.connectToServiceWithHeader("application/json", Global.COR_RETRIEVE_INDIVIDUAL_ITEM_URL.replace("{item_id}", itemId + "") + "expand=display_offers,ext", "", "GET", null, true, auth.getAuthorization());

                                        // The body is parsed before the status code is checked, so
                                        // a non-JSON error body throws and goes to the outer catch
                                        // instead of skipping the block below.
                                        final JSONObject jsonObjectDetailEdition = new JSONObject(customHttpResponse2.getResponseBody());

                                        Logging.setLog(Logging.LOGTYPE.info, "Log response detail sms", jsonObjectDetailEdition.toString(), null);

                                        auth.getId();
                                        final JSONObject detailItemObject = new JSONObject(customHttpResponse2.getResponseBody());
                                        // Any status other than 200 ends the handling silently,
                                        // without touching the database.
                                        if (customHttpResponse2.getResponseCode() == 200) {

                                            final int productID = jsonObjectDetailEdition.getInt("id");
                                            final int mediaType = jsonObjectDetailEdition.getInt("item_type_id");

                                            final int mediaId = jsonObjectDetailEdition.getJSONObject("brand").getInt("id");

                                            // The cover address is the media base URL and the
                                            // normal thumbnail path joined with no separator
                                            // between them.
                                            String coverTmp = jsonObjectDetailEdition.getString("media_base_url") + jsonObjectDetailEdition.getString("thumb_image_normal");
                                            final String cover = coverTmp;
                                            String publishDate = jsonObjectDetailEdition.getString("release_date");

                                            final String editionName = jsonObjectDetailEdition.getString("name");

                                            final String description = jsonObjectDetailEdition.getString("description");

                                            final String editionCode = jsonObjectDetailEdition.getString("edition_code");

                                            final int contentType = jsonObjectDetailEdition.getInt("content_type");

                                            int offer_id = 0;
                                            int offer_type_id = 0;
                                            // Defaults to 1 and becomes 2 only when the stored
                                            // offer_type_id is 4.
                                            int itemPurchaseType = 1;
                                            JSONObject responsePurchase = null;
                                            int parentalControlId = 0;
                                            // isNull is true both for a missing key and for a JSON
                                            // null, and in either case parentalControlId stays 0.
                                            if (!jsonObjectDetailEdition.isNull("parental_control")) {
                                                JSONObject jsonObject_parental = (JSONObject) jsonObjectDetailEdition.get("parental_control");
                                                parentalControlId = jsonObject_parental.getInt("id");
                                            }
                                            // If the temporary purchase record cannot be read,
                                            // offer_id and offer_type_id stay 0, so the item is
                                            // treated as purchase type 1 with offer id 0.
                                            try {
                                                responsePurchase = PurchaseTemporaryModel.getPurchaseTemporary(jsonObjectDetailEdition.getInt("id"));
                                                offer_type_id = responsePurchase.getInt("offer_type_id");
                                                offer_id = responsePurchase.getInt("offer_id");
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            // Example: a stored offer_type_id of 4 gives
                                            // itemPurchaseType 2; a value of 1, or 0 when no
                                            // record was found, keeps it at 1.
                                            if (offer_type_id == 4) {
                                                itemPurchaseType = 2;
                                            }
                                            Logging.setLog(Logging.LOGTYPE.info, "", "PurchaseTemporaryModel ==> COR_DETAIL_REQUEST Tcash handling LOG download  getPurchaseTemporary : " + responsePurchase, null);
                                            // The temporary record is removed once its offer
                                            // values have been read; the read-back after it only
                                            // feeds the log line.
                                            PurchaseTemporaryModel.deletePurchaseTemporary(productID);
                                            JSONObject responsePurchaseDelete = PurchaseTemporaryModel.getPurchaseTemporary(productID);
                                            Logging.setLog(Logging.LOGTYPE.info, "", "PurchaseTemporaryModel ==> COR_DETAIL_REQUEST Tcash LOG delete  getPurchaseTemporary: " + responsePurchaseDelete, null);

                                            JSONObject jsonEditionCheck = null;
                                            try {
                                                // Looks up the edition in the magazines table with a
                                                // where clause built from productID, for example
                                                // edition_id = '57'.
                                                jsonEditionCheck = DatabasePersistentData.loadData(context, DatabasePersistentData.PersistentTable.magazines, "edition_id = '" + productID + "'", "");
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            JSONObject jsonResponseLoadData = jsonEditionCheck.getJSONObject("response");

                                            // A result code of 200 with at least one row means the
                                            // edition is already stored, so only its detail
                                            // columns are refreshed and no new download is
                                            // registered.
                                            if (jsonResponseLoadData.getInt("code") == 200 && jsonResponseLoadData.getInt("total_rows") > 0) { //update database
                                                StandardDownload.updateDatabaseWithDetailData(context, productID, mediaId, editionName, editionCode, description, publishDate, cover, mediaType, contentType, "", parentalControlId);
                                            } else { //insert database dan mulai download
                                                // insertNewDownload takes the offer_id and
                                                // itemPurchaseType chosen above; the store is then
                                                // flagged to refresh so it shows the new entry.
                                                AppDelegate appDelegate = (AppDelegate) context.getApplicationContext();
                                                appDelegate.insertNewDownload(productID, "", editionCode, mediaType, cover, publishDate, editionName, description, mediaId, contentType, null, offer_id, itemPurchaseType);
                                                appDelegate.setIsStoreShouldRefresh(true);

                                                // viewUpdate is set only while a view has registered
                                                // itself; a failed reload is logged and does not
                                                // stop the thread.
                                                if (appDelegate.viewUpdate != null) {
                                                    try {
                                                        Logging.setLog(Logging.LOGTYPE.info, "view reload", "view reload", null);
                                                        appDelegate.viewUpdate.viewReload();
                                                    } catch (Exception e) {
                                                        Logging.setLog(Logging.LOGTYPE.error, "", "GridView or StoreDetail Update Fail.", e);
                                                    }
                                                }
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }

                    });
                    // onReceive does not wait for this thread; the receiver returns while the
                    // network and database work go on.
                    thread.start();
                } catch (Exception e) {
                    // Logs a failure to create or start the thread; the broadcast is then dropped.
                    Logging.setLog(Logging.LOGTYPE.error, "", "onReceive", e);
                }
            }
        }
    }

    /**
     * Required by TaskConnectionListener; nothing is prepared before a request starts.
     */
    @Override
    public void onPreExecute() {

    }

    /**
     * Handles three kinds of responses by tag: a COR_T_CASH_TRAX transaction or a "Get Order"
     * order store a temporary purchase record and request item details, and "Detail Item" consumes
     * that record and starts the download.
     */
    @Override
    public void onTaskRequestSuccess(Object tag, JSONObject object) {
        // Built from the context field, so this relies on onReceive having stored it.
        Auth auth = new Auth(context);

        // Responses with a null tag, or with a tag other than the three below, are ignored.
        if (tag != null) {
            if (tag.equals(Global.COR_T_CASH_TRAX)) {
                try {
                    // This path reads the "order_lines" key and takes the first item of the first
                    // order line of the first transaction.
                    int itemId = object.getJSONArray("tcash").getJSONObject(0).getJSONArray("order_lines").getJSONObject(0).getJSONArray("items").getJSONObject(0).getInt("id");
                    int offer_id = 0;
                    int offer_type_id = 0;
                    String payment_gateway_name;
                    JSONObject dataforpurchaseTemporary = new JSONObject();
                    int produtID = 0;
                    // If any read in this block fails, the partly filled object is still inserted
                    // below and produtID may stay 0.
                    try {
                        produtID = object.getJSONArray("tcash").getJSONObject(0).getJSONArray("order_lines").getJSONObject(0).getJSONArray("items").getJSONObject(0).getInt("id");
                        offer_id = object.getJSONArray("tcash").getJSONObject(0).getJSONArray("order_lines").getJSONObject(0).getInt("offer_id");
                        offer_type_id = object.getJSONArray("tcash").getJSONObject(0).getJSONArray("order_lines").getJSONObject(0).getInt("offer_type_id");
                        payment_gateway_name = "T_CASH_TRAX";
                        dataforpurchaseTemporary.put("id", produtID);
                        dataforpurchaseTemporary.put("offer_id", offer_id);
                        dataforpurchaseTemporary.put("offer_type_id", offer_type_id);
                        dataforpurchaseTemporary.put("payment_gateway_name", payment_gateway_name);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The record is stored under the item id so the "Detail Item" response can
                    // find its offer values again.
                    PurchaseTemporaryModel.insertPurchaseTemporary(dataforpurchaseTemporary);
                    boolean isBuffetPUrchase = false;
                    // An offer_type_id of 4 does not request details; its temporary record is
                    // deleted right away and no download is started from here.
                    if (offer_type_id == 4) {
                        isBuffetPUrchase = true;
                    }
                    JSONObject responsePurchase = PurchaseTemporaryModel.getPurchaseTemporary(produtID);
                    Logging.setLog(Logging.LOGTYPE.info, "", "PurchaseTemporaryModel ==> T-cash  LOG data yg akan disimpan :" + dataforpurchaseTemporary + "  getPurchaseTemporary: " + responsePurchase, null);

                    if (!isBuffetPUrchase) {
                        TaskConnection task_1;
                        task_1 = new TaskConnection(context);
                        task_1.setNeedAuthorization(true);
                        task_1.setAuthorizationValue(auth.getAuthorization());
                        task_1.setRequestMethod("GET");
                        task_1.setRequest("");
                        // The detail request carries the tag "Detail Item", so its response comes
                        // back into this method through the last branch.
                        task_1.setUrl(Global.COR_RETRIEVE_INDIVIDUAL_ITEM_URL.replace("{item_id}", itemId + "") + "expand=ext");
                        task_1.setTaskConnectionListener(this);
                        task_1.setTag("Detail Item");
                        task_1.executeRequest();
                    } else {
                        PurchaseTemporaryModel.deletePurchaseTemporary(produtID);
                        JSONObject responsePurchaseDelete = PurchaseTemporaryModel.getPurchaseTemporary(produtID);
                        Logging.setLog(Logging.LOGTYPE.info, "", "PurchaseTemporaryModel ==> T-CASH  LOG delete  getPurchaseTemporary: " + responsePurchaseDelete, null);

                    }
                } catch (JSONException e) {
                    Logging.setLog(Logging.LOGTYPE.error, "", "T-Cash transaction response", e);
                }
            } else if (tag.equals("Get Order")) {
                // Unlike the COR_T_CASH_TRAX branch, the order object has "order_lines" at its top
                // level rather than inside a "tcash" array.
                int itemId = 0;
                try {
                    // A failed read leaves itemId at 0, and the detail request below is still sent
                    // with that id.
                    itemId = object.getJSONArray("order_lines").getJSONObject(0).getJSONArray("items").getJSONObject(0).getInt("id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                int offer_id = 0;
                int offer_type_id = 0;
                String payment_gateway_name;
                JSONObject dataforpurchaseTemporary = new JSONObject();
                int produtID = 0;
                try {
                    produtID = object.getJSONArray("order_lines").getJSONObject(0).getJSONArray("items").getJSONObject(0).getInt("id");
                    offer_id = object.getJSONArray("order_lines").getJSONObject(0).getInt("offer_id");
                    offer_type_id = object.getJSONArray("order_lines").getJSONObject(0).getInt("offer_type_id");
                    payment_gateway_name = "T_CASH_TRAX";
                    dataforpurchaseTemporary.put("id", produtID);
                    dataforpurchaseTemporary.put("offer_id", offer_id);
                    dataforpurchaseTemporary.put("offer_type_id", offer_type_id);
                    dataforpurchaseTemporary.put("payment_gateway_name", payment_gateway_name);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Same rules as in the transaction branch: the record is stored under produtID,
                // and offer_type_id 4 deletes it without requesting details.
                PurchaseTemporaryModel.insertPurchaseTemporary(dataforpurchaseTemporary);
                boolean isBuffetPUrchase = false;
                if (offer_type_id == 4) {
                    isBuffetPUrchase = true;
                }
                JSONObject responsePurchase = PurchaseTemporaryModel.getPurchaseTemporary(produtID);
                Logging.setLog(Logging.LOGTYPE.info, "", "PurchaseTemporaryModel ==> T-cash  LOG data yg akan disimpan :" + isBuffetPUrchase + "  getPurchaseTemporary: " + responsePurchase, null);

                if (!isBuffetPUrchase) {
                    TaskConnection task_1;
                    task_1 = new TaskConnection(context);
                    task_1.setNeedAuthorization(true);
                    task_1.setAuthorizationValue(auth.getAuthorization());
                    task_1.setRequestMethod("GET");
                    task_1.setRequest("");
                    task_1.setUrl(Global.COR_RETRIEVE_INDIVIDUAL_ITEM_URL.replace("{item_id}", itemId + "") + "expand=ext");
                    task_1.setTaskConnectionListener(this);
                    task_1.setTag("Detail Item");
                    task_1.executeRequest();
                } else {
                    PurchaseTemporaryModel.deletePurchaseTemporary(produtID);
                    JSONObject responsePurchaseDelete = PurchaseTemporaryModel.getPurchaseTemporary(produtID);
                    Logging.setLog(Logging.LOGTYPE.info, "", "PurchaseTemporaryModel ==> T-CASH  LOG delete  getPurchaseTemporary: " + responsePurchaseDelete, null);

                }

            } else if (tag.equals("Detail Item")) {

                // Expects the item detail JSON that was requested with the "Detail Item" tag in
                // one of the branches above.
                Logging.setLog(Logging.LOGTYPE.info, "log detail tag", "response detail sms =" + object, null);
                int offer_id = 0;
                int offer_type_id = 0;
                int itemPurchaseType = 1;
                JSONObject dataforpurchaseTemporary = null;
                int productID = 0;
                try {
                    productID = object.getInt("id");
                    // The record saved when the detail request was made supplies offer_id and
                    // offer_type_id; if it is missing or a read fails, both stay 0.
                    dataforpurchaseTemporary = PurchaseTemporaryModel.getPurchaseTemporary(productID);
                    offer_type_id = dataforpurchaseTemporary.getInt("offer_type_id");
                    offer_id = dataforpurchaseTemporary.getInt("offer_id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Example: a stored offer_type_id of 4 gives itemPurchaseType 2, and any other
                // value keeps it at 1.
                if (offer_type_id == 4) {
                    itemPurchaseType = 2;
                }
                // Deleting the temporary record here means a second response for the same item
                // finds no record and falls back to offer values of 0.
                PurchaseTemporaryModel.deletePurchaseTemporary(productID);

                Logging.setLog(Logging.LOGTYPE.info, "", "PurchaseTemporaryModel ==> COR_DETAIL_REQUEST Tcash handling LOG download  getPurchaseTemporary : " + dataforpurchaseTemporary, null);
                PurchaseTemporaryModel.deletePurchaseTemporary(productID);
                JSONObject dataForPurchaseDelete = PurchaseTemporaryModel.getPurchaseTemporary(productID);
                Logging.setLog(Logging.LOGTYPE.info, "", "PurchaseTemporaryModel ==> COR_DETAIL_REQUEST Tcash LOG delete  getPurchaseTemporary: " + dataForPurchaseDelete, null);

                // The cast relies on the application class being AppDelegate.
                AppDelegate appDelegate = (AppDelegate) context.getApplicationContext();
                try {
                    // These fields are read from the response before the download starts, so a
                    // missing key throws, is caught below, and the download never begins.
                    int productID2, mediaType, mediaId, contentType;
                    String description, editionCode, publishdate, editionName, cover;
                    productID2 = object.getInt("id");
                    mediaType = object.getInt("item_type_id");
                    mediaId = object.getJSONObject("brand").getInt("id");

                    String coverTmp = object.getString("media_base_url") + object.getString("thumb_image_normal");
                    cover = coverTmp;

                    publishdate = object.getString("release_date");
                    editionName = object.getString("name");
                    description = object.getString("description");
                    editionCode = object.getString("edition_code");

                    int offerType;
                    // The value passed as the offerType argument of downloadEdition is the
                    // offer_id read from the temporary record.
                    offerType = offer_id;
                    // downloadEdition receives the whole detail JSON together with the offer value
                    // and the purchase type worked out above.
                    appDelegate.downloadEdition(object, context, null, null, offerType, itemPurchaseType);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Required by the listener interface; a failed request with an error code is ignored, and any
     * temporary record stored for it stays in place.
     */
    @Override
    public void onTaskConnectionFailedWithErrorCode(Object tag, int errorCode) {

    }

    /**
     * Required by the listener interface; a failed request with a response body is likewise
     * ignored.
     */
    @Override
    public void onTaskRequestFailed(Object tag, JSONObject responseBody) {

    }
}
