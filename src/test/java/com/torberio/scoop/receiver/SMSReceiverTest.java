/*
 * Runs a full T-Cash purchase against the backend: sign in, then checkout, confirm and authorize
 * an order. It records the pending purchase locally and broadcasts an incoming SMS that quotes the
 * order number. The test then runs the main looper one task at a time until the library grid shows
 * the item complete, keeping the highest progress shown in the item's cell. Finally it checks the
 * downloaded file, the saved magazine row, the cleared pending purchase and the paid order status
 * on the server.
 */
package com.torberio.scoop.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.torberio.scoop.BackendCalls;
import com.torberio.scoop.LibraryActivity;
import com.torberio.scoop.R;
import com.torberio.scoop.application.AppDelegate;
import com.torberio.scoop.component.DatabasePersistentData;
import com.torberio.scoop.component.DatabasePersistentData.PersistentTable;
import com.torberio.scoop.component.SettingsAndPushTest;
import com.torberio.scoop.component.Util;
import com.torberio.scoop.config.Global;
import com.torberio.scoop.model.PurchaseTemporaryModel;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SMSReceiverTest {

	/** A GSM SMS-DELIVER pdu from the sender, its text in UCS-2. */
	private static byte[] pdu(String sender, String text) throws Exception {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(new byte[] { 0, 0x04, (byte) sender.length(), (byte) 0x81 });
		// An odd-length sender is padded with F so that its digits fill whole bytes; "2828" needs
		// no padding.
		String digits = sender.length() % 2 == 0 ? sender : sender + "F";
		for (int i = 0; i < digits.length(); i += 2)
			pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		pdu.write(new byte[] { 0, 0x08, 0x51, 0x60, 0x01, 0x21, 0, 0, 0x00 });
		byte[] body = text.getBytes("UTF-16BE");
		// The length byte counts the UCS-2 body in bytes, two per character, and is written as a
		// single byte.
		pdu.write(body.length);
		pdu.write(body);
		return pdu.toByteArray();
	}

	@Test
	public void tcashSmsIsMatchedToItsPendingOrder() throws Exception {
		final Context context = AppDelegate.getContext();
		String auth = BackendCalls.signIn("tcash@scoop.test").getAuthorization();
		// The checkout reply supplies the temp order id, order number and final amount that
		// confirm echoes back.
		JSONObject temp = BackendCalls.call("POST", "v1/orders/checkout", "{payment_gateway_id:6,order_lines:[{offer_id:31004}]}", auth);
		JSONObject order = BackendCalls.call("POST", "v1/orders/confirm", "{temp_order_id:" + temp.getInt("temp_order_id") + ",order_number:"
				+ temp.getLong("order_number") + ",payment_gateway_id:6,final_amount:'" + temp.getString("final_amount") + "'}", auth);
		int orderId = order.getInt("order_id");
		// Authorize carries a signature computed from the order id by Util.getSignature.
		BackendCalls.call("POST", "v1/payments/authorize", "{order_id:" + orderId + ",payment_gateway_id:6,signature:'" + Util.getSignature(orderId) + "'}", auth);
		// the app keeps the pending purchase until the item comes
		PurchaseTemporaryModel.insertPurchaseTemporary(new JSONObject("{id:1004,offer_id:31004,offer_type_id:1,payment_gateway_name:'T-Cash'}"));

		// The library grid is built before the broadcast, so its cell for 1004 can show the
		// progress.
		final GridView grid = (GridView) Robolectric.buildActivity(LibraryActivity.class).setup().get().findViewById(R.id.library_grid);
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus",
				new Object[] { pdu("2828", "Pembayaran Rp 35000 berhasil. Ref: " + temp.getLong("order_number")) });
		// the system hands it to the manifest's receiver
		context.sendBroadcast(sms);

		// one main-thread task at a time, so that the library cell is seen while the file comes
		int progress = 0;
		// Ten-second wall-clock limit; when the looper is idle the loop sleeps 10 ms so that other
		// work can post new tasks.
		long deadline = System.currentTimeMillis() + 10000;
		while (!SettingsAndPushTest.shownComplete(context, grid)) {
			if (System.currentTimeMillis() > deadline)
				throw new AssertionError("timed out");
			if (shadowOf(Looper.getMainLooper()).isIdle())
				Thread.sleep(10);
			else
				shadowOf(Looper.getMainLooper()).runOneTask();
			ProgressBar bar = (ProgressBar) grid.findViewWithTag("prog1004");
			// A missing tagged bar counts as 0, and only the highest value is kept, so progress >
			// 0 below shows that a partial state appeared at some step.
			progress = Math.max(progress, bar == null ? 0 : bar.getProgress());
		}
		assertTrue(progress > 0);
		assertTrue(new File(Global.DEFAULT_DOWNLOAD_PATH + "SCOOP/1004/magazine.pdf").exists());
		JSONObject row = rows(context, PersistentTable.magazines).getJSONObject(0);
		assertEquals(1004, row.getInt("edition_id"));
		assertEquals(31004, row.getInt("offer_id"));
		// The pending purchase for 1004 is gone once the item has arrived.
		assertFalse(PurchaseTemporaryModel.isPurchaseTemporaryExist(1004));
		// The server reports the order as paid.
		assertEquals("paid", BackendCalls.call("GET", "v1/orders/" + orderId, null, auth).getString("order_status"));
	}

	/**
	 * Pulls the row array out of the response/data envelope that loadData returns.
	 */
	private static JSONArray rows(Context context, PersistentTable table) throws Exception {
		return DatabasePersistentData.loadData(context, table, null, null).getJSONObject("response").getJSONArray("data");
	}
}
