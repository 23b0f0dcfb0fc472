package com.torberio.scoop;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torberio.scoop.application.AppDelegate;
import com.torberio.scoop.component.Util;
import com.torberio.scoop.model.Auth;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * A test's own setup and checks against the backend replacement, over HTTP, and the wait for the
 * app's background requests.
 */
public class BackendCalls {

	/** The reply's JSON (or {}) with the HTTP status under "status". */
	public static JSONObject call(String method, String path, String body, String authorization) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("scoop.server") + path).openConnection();
		connection.setRequestMethod(method);
		if (authorization != null)
			connection.setRequestProperty("Authorization", authorization);
		if (body != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", body.startsWith("{") ? "application/json" : "application/x-www-form-urlencoded");
			connection.getOutputStream().write(body.getBytes("UTF-8"));
		}
		int status = connection.getResponseCode();
		InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int read; in != null && (read = in.read(buffer)) != -1;)
			text.write(buffer, 0, read);
		String reply = text.toString("UTF-8").trim();
		return new JSONObject(reply.startsWith("{") ? reply : "{}").put("status", status);
	}

	/** Registers the email on the server and signs the app in as that user. */
	public static Auth signIn(String email) throws Exception {
		call("POST", "users", "{email:'" + email + "',username:'" + email + "',password:'hash1'}", null);
		JSONObject reply = call("POST", "auth/token", "grant_type=password&username=" + email + "&password=hash1&device_id=test", null);
		Auth auth = new Auth(AppDelegate.getContext());
		auth.saveToken(reply);
		auth.saveAuthCredentialToCache(reply);
		return auth;
	}

	/** Checks out, confirms and captures the offer by Mandiri ClickPay (gateway 11) for the user. */
	public static void payByClickPay(int offerId, String authorization) throws Exception {
		JSONObject order = call("POST", "v1/orders/confirm", call("POST", "v1/orders/checkout",
				"{payment_gateway_id:11,order_lines:[{offer_id:" + offerId + "}]}", authorization).toString(), authorization);
		call("POST", "v1/payments/capture", new JSONObject().put("order_id", order.getInt("order_id")).put("payment_gateway_id", 11)
				.put("signature", Util.getSignature(order.getInt("order_id"))).put("card_no", "4111111111111111").put("response_token", "123456")
				.put("challenge_code3", 654321).toString(), authorization);
	}

	/** Idles the main looper until the condition holds (the app answers there after a background thread). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 8000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > deadline)
				throw new AssertionError("timed out");
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
