/*
 * Tests Task's handling of replies when the pair_key check is on, plus a plain GET with an empty
 * reply. send builds a pair-keyed push-delivery request and reports to the shared calls listener.
 * Tests then wait for a named outcome with calls.await, either "ok" with a JSON reply or
 * "keyPairError". The third test points send at a local HttpServer whose reply carries a different
 * pair_key.
 */
package com.torberio.scoop.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.torberio.scoop.application.AppDelegate;
import com.torberio.scoop.component.JSONRequestBuilder;
import com.torberio.scoop.config.Global;
import com.torberio.scoop.manager.Calls;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Task's pair_key check on the replies of the older envelope services. */
@RunWith(RobolectricTestRunner.class)
public class TaskTest {

	private final Context context = AppDelegate.getContext();
	private final Calls calls = new Calls();

	/** A push-delivery request with a pair_key, as ProcessPushDeliver sends it. */
	private void send(String url) throws Exception {
		// One Calendar goes both into the built request and into setCalDevice, so the request and
		// the reply check share the same device time.
		Calendar calDevice = Calendar.getInstance();
		Task task = new Task(context);
		task.setUrl(url);
		task.setRequest(JSONRequestBuilder.buildRequest(context, new JSONObject().put("code", "KP-2015-24"),
				Global.SERVICE_NAME.ProcessCompletedPushDelivery, calDevice));
		// Turns on the pair_key comparison for the reply.
		task.setIsUsePairKey(true);
		task.setCalDevice(calDevice);
		task.setServiceName(Global.SERVICE_NAME.ProcessCompletedPushDelivery);
		task.setTaskListener(calls);
		task.executeRequest();
	}

	@Test
	public void replyWithTheServersPairKeyIsASuccess() throws Exception {
		send(Global.PROCESS_COMPLETED_PUSH_DELIVERY);
		JSONObject reply = calls.await("ok").json();
		// The reply echoes the request's code under response.data.magazine_detail_data[0].code.
		assertEquals("KP-2015-24", reply.getJSONObject("response").getJSONObject("data")
				.getJSONArray("magazine_detail_data").getJSONObject(0).getString("code"));
	}

	/** An empty reply (204 for an unknown referral code) reaches the listener once, as a success. */
	@Test
	public void emptyReplyIsOnlyASuccess() throws Exception {
		Task task = new Task(context);
		task.setRequestMethod("GET");
		// A GET with an empty request string, sent without the pair_key check.
		task.setUrl(Global.USER_CAS + "?referral_id=NOSUCHCODE");
		task.setRequest("");
		task.setTaskListener(calls);
		task.executeRequest();
		calls.await("ok");
		// The null from poll() is read as proof that no second callback followed the success.
		assertNull(calls.poll());
	}

	@Test
	public void replyWithAnotherPairKeyIsAKeyPairError() throws Exception {
		// Binding port 0 on the loopback address lets the system pick a free port, read back
		// through getAddress().
		HttpServer forger = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		forger.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws java.io.IOException {
				// A fixed 200 reply, well formed apart from a pair_key that cannot match the
				// request's own.
				byte[] body = "{\"response\":{\"code\":200},\"server_timestamp\":\"2015-06-01T10:00:00+0000\",\"pair_key\":\"forged\"}".getBytes("UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		forger.start();
		try {
			send("http://localhost:" + forger.getAddress().getPort() + "/push/delivered");
			calls.await("keyPairError");
		} finally {
			// Stopping in finally frees the port even when the await fails.
			forger.stop(0);
		}
	}
}
