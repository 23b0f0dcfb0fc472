package scoop.server;

/*
 * Stand-in for the app's backend, not part of the app: serves on this machine every address of
 * com.torberio.scoop.config.Global from the data in stubs/server/scoop-data.json, and keeps
 * users, tokens, orders, payments, owned items and buffets, points, push tokens and logs in
 * memory while it runs.
 */

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class ScoopServer implements HttpHandler {

	static final String TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";
	static final String PAIR_KEY_SALT = "PAIR_KEY_SALT_PLACEHOLDER";

	private final HttpServer http;
	final Catalogue catalogue;
	final Accounts accounts;
	final Shop shop;

	private ScoopServer(HttpServer http, JSONObject data) throws JSONException {
		this.http = http;
		catalogue = new Catalogue(data);
		accounts = new Accounts(data);
		shop = new Shop(catalogue, accounts);
	}

	/** Starts the server on localhost; port 0 takes a free port. */
	public static ScoopServer start(int port) throws IOException {
		try {
			JSONObject data = new JSONObject(new String(readAll(new FileInputStream(dataFile())), "UTF-8"));
			HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			ScoopServer server = new ScoopServer(http, data);
			http.createContext("/", server);
			http.start();
			return server;
		} catch (JSONException e) {
			throw new IOException("bad data file: " + e.getMessage());
		}
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		ScoopServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
		System.out.println("Scoop server on http://localhost:" + server.getPort() + "/");
	}

	/** stubs/server/scoop-data.json under the working directory, or the file named by scoop.server.data. */
	private static File dataFile() {
		String name = System.getProperty("scoop.server.data");
		if (name != null)
			return new File(name);
		File file = new File("stubs/server/scoop-data.json");
		if (!file.exists()) {
			// run from elsewhere: beside target/test-classes
			File classes = new File(ScoopServer.class.getProtectionDomain().getCodeSource().getLocation().getPath());
			file = new File(classes.getParentFile().getParentFile(), "stubs/server/scoop-data.json");
		}
		return file;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Reply reply;
		try {
			reply = route(new Req(exchange));
		} catch (ApiError e) {
			reply = Reply.error(e.status, e.errorCode, e.getMessage());
		} catch (JSONException e) {
			reply = Reply.error(400, 400, "Malformed request: " + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			reply = Reply.error(500, 500, "Server error: " + e);
		}
		try {
			if (reply.type != null)
				exchange.getResponseHeaders().set("Content-Type", reply.type);
			if (reply.location != null)
				exchange.getResponseHeaders().set("Location", reply.location);
			if (reply.status == 204 || reply.body == null) {
				exchange.sendResponseHeaders(reply.status, -1);
			} else {
				exchange.sendResponseHeaders(reply.status, reply.body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(reply.body);
				out.close();
			}
		} finally {
			exchange.close();
		}
	}

	private Reply route(Req r) throws Exception {
		String p = r.path;
		boolean get = r.method.equals("GET");
		if (get && p.startsWith("media/"))
			return catalogue.media(r);
		if (get && p.startsWith("files/"))
			return shop.file(r);
		if (get && p.startsWith("v1/tcash/transactions/"))
			return shop.tcashTransaction(r, p.substring("v1/tcash/transactions/".length()));
		String key = r.method + " " + p.replaceAll("(^|/)\\d+(?=/|$)", "$1#");
		switch (key) {
		// accounts
		case "POST auth/token": return accounts.token(r);
		case "POST auth/facebook": return accounts.facebook(r);
		case "POST auth/deauthorize": return accounts.deauthorize(r);
		case "POST auth/facebook/deauthorize": return accounts.deauthorizeFacebook(r);
		case "POST users": return accounts.register(r);
		case "GET users": return accounts.referral(r);
		case "GET users/#": return accounts.profile(r, r.segInt(1));
		case "PUT users/#": return accounts.updateProfile(r, r.segInt(1));
		case "PUT users/#/password": return accounts.changePassword(r, r.segInt(1));
		case "POST users/#/verification": return accounts.resendVerification(r, r.segInt(1));
		case "POST users/reset-password": return accounts.resetPassword(r);
		case "POST devices": return accounts.registerDevice(r);
		case "GET client-versions/check": return Reply.ok(Shop.copy(catalogue.data.getJSONObject("client_versions")));
		case "GET geoip": return Reply.ok(catalogue.geoip(r));
		case "GET v1/bonuses/info": return Reply.ok(Shop.copy(accounts.bonuses));
		case "GET v1/bonuses/claim": return accounts.claimBonus(r);
		case "GET v1/points/#": return accounts.points(r, r.segInt(2));
		// catalogue
		case "GET v1": return Reply.ok(new JSONObject().put("server_timestamp", now()));
		case "GET v1/items": return Reply.ok(catalogue.items(r, catalogue.items.values(), null, null));
		case "GET v1/items/latest": return Reply.ok(catalogue.items(r, catalogue.items.values(), "-release_date", null));
		case "GET v1/items/popular": return Reply.ok(catalogue.items(r, catalogue.items.values(), "-popularity", null));
		case "GET v1/items/search": return Reply.ok(catalogue.items(r, catalogue.items.values(), "-release_date", r.q("q")));
		case "GET v1/items/suggestions": return Reply.ok(catalogue.suggestions(r.q("q")));
		case "GET v1/items/#": return Reply.ok(catalogue.item(catalogue.find(catalogue.items, r.segInt(2), "Item"), r.base));
		case "GET v1/items/#/recommendations": return Reply.ok(catalogue.recommendations(r, r.segInt(2)));
		case "GET v1/categories": return Reply.ok(catalogue.categories(r));
		case "GET v1/countries": return Reply.ok(catalogue.countries(r));
		case "GET v1/languages": return Reply.ok(catalogue.languages(r));
		case "GET v1/offers": return Reply.ok(catalogue.offers(r));
		case "GET v1/banners": return Reply.ok(catalogue.banners(r));
		case "GET v1/campaigns/#": return Reply.ok(catalogue.campaign(r.segInt(2)));
		case "GET v1/campaigns/#/items": return Reply.ok(catalogue.campaignItems(r, r.segInt(2)));
		case "GET v1/payment-gateways": return Reply.ok(catalogue.gateways(r));
		// purchases
		case "GET v1/owned-items": return shop.ownedItems(r);
		case "GET v1/users/#/buffets": return shop.ownedBuffets(r, r.segInt(2));
		case "GET v1/orders": return shop.orders(r);
		case "GET v1/orders/#": return shop.order(r, r.segInt(2));
		case "POST v1/orders/checkout": return shop.checkout(r);
		case "POST v1/orders/confirm": return shop.confirm(r);
		case "POST v1/payments/authorize": return shop.authorize(r);
		case "POST v1/payments/capture":
		case "POST v2/payments/capture": return shop.capture(r);
		case "POST v1/payments/charge": return shop.charge(r);
		case "POST v1/payments/validate": return shop.validate(r);
		case "GET v1/payments/pending": return shop.pending(r);
		case "GET v1/payments/tokens": return shop.savedTokens(r);
		case "GET payments/return/#": return shop.paymentReturn(r, r.segInt(2));
		case "GET payments/cancel": return Reply.html(200, "Payment cancelled", "You cancelled the payment. You may close this page.");
		case "POST payments/gateway": return shop.gatewayPage(r);
		case "POST tcash/checkout": return shop.tcashCheckout(r);
		case "POST v1/downloads": return shop.download(r);
		// logs
		case "POST v1/analytics": return accounts.analytics(r);
		case "POST v1/logs/cafe-email": return accounts.log(r, "cafe_email", r.json());
		case "GET v1/logs/cafe-email": return Reply.ok(new JSONObject().put("logs", accounts.log("cafe_email")));
		case "GET v1/logs/mails": return Reply.ok(new JSONObject().put("mails", new JSONArray(accounts.mails)));
		case "POST logs/sms": return accounts.log(r, "sms", r.json());
		case "POST v1/parental-control/email": return accounts.parentalPasscodeMail(r);
		// the older services with the request envelope
		case "POST push/register": return accounts.pushRegister(r, true);
		case "POST push/unregister": return accounts.pushRegister(r, false);
		case "POST push/delivered": return shop.pushDelivered(r);
		case "POST downloads/permission": return shop.downloadPermission(r);
		case "POST legacy/resend-verify": return accounts.legacyResendVerify(r);
		case "POST legacy/likes": return accounts.legacyTaste(r, "likes");
		case "POST legacy/interests": return accounts.legacyTaste(r, "interests");
		case "POST legacy/library": return shop.legacyLibrary(r);
		case "POST legacy/temporary-library": return shop.legacyTemporaryLibrary(r);
		default:
			throw new ApiError(404, 404, "No such address: " + r.method + " /" + p);
		}
	}

	// ---------------------------------------------------------------- helpers

	static String now() {
		return format(new Date());
	}

	static String format(Date date) {
		SimpleDateFormat f = new SimpleDateFormat(TIME_FORMAT, Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(date);
	}

	static Date parse(String date) {
		try {
			SimpleDateFormat f = new SimpleDateFormat(TIME_FORMAT, Locale.US);
			f.setTimeZone(TimeZone.getTimeZone("UTC"));
			return f.parse(date);
		} catch (Exception e) {
			return new Date(0);
		}
	}

	static String sha256(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest)
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0)
			out.write(buffer, 0, n);
		in.close();
		return out.toByteArray();
	}

	/** An error reply: HTTP status, the error_code the app reads and a user_message. */
	static class ApiError extends Exception {
		final int status;
		final int errorCode;

		ApiError(int status, int errorCode, String message) {
			super(message);
			this.status = status;
			this.errorCode = errorCode;
		}
	}

	/** One request: method, path without the leading and trailing '/', query, body and headers. */
	static class Req {
		final String method;
		final String path;
		final String[] seg;
		final Map<String, String> query = new LinkedHashMap<String, String>();
		final String body;
		final Headers headers;
		final String remote;
		final String base;
		private JSONObject json;

		Req(HttpExchange ex) throws IOException {
			method = ex.getRequestMethod().toUpperCase(Locale.US);
			path = ex.getRequestURI().getRawPath().replaceAll("^/+|/+$", "");
			seg = path.split("/");
			String raw = ex.getRequestURI().getRawQuery();
			if (raw != null) {
				for (String pair : raw.split("&")) {
					int eq = pair.indexOf('=');
					if (eq <= 0)
						continue;
					String value = decode(pair.substring(eq + 1), true).trim();
					// empty parameters ("item_type_id=&...") set nothing
					if (value.length() > 0)
						query.put(decode(pair.substring(0, eq), true), value);
				}
			}
			body = new String(readAll(ex.getRequestBody()), "UTF-8");
			headers = ex.getRequestHeaders();
			remote = ex.getRemoteAddress().getAddress().getHostAddress();
			String host = headers.getFirst("Host");
			base = "http://" + (host != null ? host : "localhost:" + ex.getLocalAddress().getPort()) + "/";
		}

		String q(String key) {
			return query.get(key);
		}

		int qInt(String key, int def) throws ApiError {
			String v = query.get(key);
			try {
				return v == null ? def : Integer.parseInt(v);
			} catch (NumberFormatException e) {
				throw new ApiError(400, 400, "Bad number for " + key + ": " + v);
			}
		}

		int segInt(int i) {
			return Integer.parseInt(seg[i]);
		}

		/** The body as a JSON object; an empty body is {}. */
		JSONObject json() throws ApiError {
			if (json == null) {
				try {
					json = body.trim().length() == 0 ? new JSONObject() : new JSONObject(body);
				} catch (JSONException e) {
					throw new ApiError(400, 400, "The body is not a JSON object");
				}
			}
			return json;
		}

		/** A form body, read as the app writes it: values not always encoded, '+' kept. */
		Map<String, String> form() {
			Map<String, String> form = new LinkedHashMap<String, String>();
			for (String pair : body.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					form.put(pair.substring(0, eq), decode(pair.substring(eq + 1), false));
			}
			return form;
		}

		static String decode(String s, boolean plusIsSpace) {
			try {
				return URLDecoder.decode(plusIsSpace ? s : s.replace("+", "%2B"), "UTF-8");
			} catch (Exception e) {
				return s;
			}
		}
	}

	/** A reply: status, content type, body, and a Location for redirects. */
	static class Reply {
		int status;
		String type;
		byte[] body;
		String location;

		static Reply bytes(int status, String type, byte[] body) {
			Reply r = new Reply();
			r.status = status;
			r.type = type;
			r.body = body;
			return r;
		}

		/** A JSON reply; response_code and response.code (read by the app's callers) are added when missing. */
		static Reply json(int status, JSONObject o) throws JSONException {
			if (!o.has("response_code"))
				o.put("response_code", status);
			// the older callers count response.code 200 as success
			if (!o.has("response"))
				o.put("response", new JSONObject().put("code", status < 300 ? 200 : status));
			try {
				return bytes(status, "application/json; charset=UTF-8", o.toString().getBytes("UTF-8"));
			} catch (java.io.UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		}

		static Reply ok(JSONObject o) throws JSONException {
			return json(200, o);
		}

		static Reply error(int status, int errorCode, String message) {
			try {
				JSONObject o = new JSONObject();
				o.put("response_code", status);
				o.put("status", status);
				o.put("error_code", errorCode);
				o.put("user_message", message);
				o.put("developer_message", message);
				o.put("response", new JSONObject().put("code", status).put("message", message));
				return json(status, o);
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}

		static Reply noContent() {
			return bytes(204, null, null);
		}

		static Reply html(int status, String title, String text) {
			String page = "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>" + text + "</p></body></html>";
			try {
				return bytes(status, "text/html; charset=UTF-8", page.getBytes("UTF-8"));
			} catch (java.io.UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		}

		static Reply redirect(String location, String title) {
			Reply r = html(302, title, "Continue at <a href=\"" + location + "\">" + location + "</a>");
			r.location = location;
			return r;
		}
	}
}
