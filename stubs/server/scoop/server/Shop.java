/*
 * Imitates the shop side of the backend, keeping all state in memory. A purchase runs in order:
 * checkout stores a temporary order priced in the gateway's currency, and confirm turns it into a
 * pending order once the order number, gateway and amount match. The payment calls (authorize,
 * charge, capture, validate, and the gateway return and T-Cash endpoints) each find the order and,
 * where the gateway requires it, a payment opened earlier. Each ends in pay, which marks the order
 * paid and grants its items or extends a buffet's end date. Downloads and the older services check
 * entitlement against those grants. Files are built on first request as a zip with a generated PDF
 * or EPUB showing only the title, then cached.
 */
package scoop.server;

/*
 * Part of the stand-in backend (see ScoopServer): orders priced from their offers, payments per
 * gateway, points, owned items and buffets, and downloads of the zip files it makes.
 */

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import scoop.server.ScoopServer.ApiError;
import scoop.server.ScoopServer.Reply;
import scoop.server.ScoopServer.Req;

class Shop {

	static final String SIGNATURE_SALT = "SIGNATURE_SALT_PLACEHOLDER";
	static final String DOWNLOAD_SALT = "DOWNLOAD_SIGNATURE_SALT_PLACEHOLDER";
	/** Where a gateway's return page sends the user: the app's PaymentConfirmationActivity. */
	static final String APP_RETURN = "scoop://payment";
	static final String SKU_PREFIX = "com.torberio.scoop";
	static final long DAY = 24 * 3600 * 1000L;

	final Catalogue cat;
	final Accounts acc;
	final Map<Integer, JSONObject> tempOrders = new LinkedHashMap<Integer, JSONObject>();
	final Map<Integer, JSONObject> orders = new LinkedHashMap<Integer, JSONObject>();
	final Map<Integer, JSONObject> payments = new LinkedHashMap<Integer, JSONObject>();
	/** user id, item id: owned item row */
	final Map<Integer, Map<Integer, JSONObject>> owned = new HashMap<Integer, Map<Integer, JSONObject>>();
	final List<JSONObject> buffets = new ArrayList<JSONObject>();
	final Map<Integer, JSONArray> cardTokens = new HashMap<Integer, JSONArray>();
	final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final String fileKey = Accounts.random();
	private int nextTempOrder = 5001, nextOrder = 7001, nextPayment = 9001, nextRow = 1;

	Shop(Catalogue cat, Accounts acc) {
		this.cat = cat;
		this.acc = acc;
	}

	static JSONObject copy(JSONObject o) throws JSONException {
		return new JSONObject(o.toString());
	}

	static double amount(String text) {
		try {
			return Double.parseDouble(text.replace(",", ""));
		} catch (Exception e) {
			return -1;
		}
	}

	/** Amounts compared as the currency counts them (the app cuts rupiah decimals). */
	static boolean sameAmount(String a, String b, String currency) {
		double x = amount(a), y = amount(b);
		return "USD".equals(currency) ? Math.round(x * 100) == Math.round(y * 100) : Math.floor(x) == Math.floor(y);
	}

	JSONObject activeGateway(int id) throws Exception {
		JSONObject g = cat.gateways.get(id);
		if (g == null || !g.getBoolean("is_active"))
			throw new ApiError(400, 310, "This payment method is not available");
		return g;
	}

	JSONObject itemRef(JSONObject it) throws JSONException {
		return new JSONObject().put("id", it.getInt("id")).put("name", it.getString("name"))
				.put("edition_code", it.getString("edition_code"));
	}

	/** The offer's items; for a buffet, the item named in the line or else the newest of its brands. */
	JSONArray lineItems(JSONObject offer, String lineName) throws JSONException {
		JSONArray out = new JSONArray();
		JSONArray ids = offer.optJSONArray("items");
		if (ids != null) {
			for (int i = 0; i < ids.length(); i++)
				out.put(itemRef(cat.items.get(ids.getInt(i))));
			return out;
		}
		JSONObject best = null;
		for (JSONObject it : cat.items.values()) {
			if (!Catalogue.released(it) || !Catalogue.contains(offer.optJSONArray("brands"), it.getInt("brand_id")))
				continue;
			if (lineName.startsWith(it.getString("name"))) {
				best = it;
				break;
			}
			if (best == null || it.getString("release_date").compareTo(best.getString("release_date")) > 0)
				best = it;
		}
		if (best != null)
			out.put(itemRef(best));
		return out;
	}

	// ---------------------------------------------------------------- orders

	/** COR_CHECKOUT_ORDERS: a temporary order for one offer, priced in the gateway's currency (and a discount code). */
	Reply checkout(Req r) throws Exception {
		JSONObject user = acc.user(r, true);
		JSONObject body = r.json();
		if (body.optInt("user_id") != 0 && body.optInt("user_id") != user.getInt("id"))
			throw new ApiError(403, 403, "That is another user's account");
		JSONArray lines = body.optJSONArray("order_lines");
		if (lines == null || lines.length() == 0)
			throw new ApiError(400, 300, "The order is empty");
		JSONObject gateway = activeGateway(body.optInt("payment_gateway_id"));
		JSONObject line = lines.getJSONObject(0);
		JSONObject offer = cat.offers.get(line.optInt("offer_id"));
		if (offer == null || !offer.optBoolean("is_active", true))
			throw new ApiError(400, 311, "This offer is not available");
		boolean free = offer.getBoolean("is_free");
		int gatewayId = gateway.getInt("id");
		if (gatewayId == 3 && !free)
			throw new ApiError(400, 312, "This offer is not free");
		if (gatewayId == 15 && !free && offer.isNull("tier_code"))
			throw new ApiError(400, 313, "This offer is not sold through Google Play");
		String currency = gateway.getString("currency");
		double total = free ? 0 : "USD".equals(currency) ? offer.getDouble("price_usd")
				: "PTS".equals(currency) ? offer.getInt("price_point") : offer.getDouble("price_idr");
		double price = free ? 0 : cat.price(offer, gateway);
		String code = line.optString("discount_code", "").trim();
		if (code.length() > 0) {
			JSONObject coupon = null;
			JSONArray coupons = cat.data.getJSONArray("discount_codes");
			for (int i = 0; i < coupons.length(); i++) {
				JSONObject c = coupons.getJSONObject(i);
				if (c.getString("code").equalsIgnoreCase(code) && (c.getJSONArray("offer_ids").length() == 0
						|| Catalogue.contains(c.getJSONArray("offer_ids"), offer.getInt("id"))))
					coupon = c;
			}
			if (coupon == null || free)
				throw new ApiError(400, 314, "This discount code is not valid for this offer");
			price = Catalogue.discounted(price, coupon.getInt("percent"), currency);
		}
		String name = line.optString("name", offer.getString("name"));
		JSONObject orderLine = new JSONObject().put("offer_id", offer.getInt("id"))
				.put("offer_type_id", offer.getInt("offer_type_id")).put("name", name).put("quantity", 1)
				.put("raw_price", Catalogue.money(total)).put("final_price", Catalogue.money(price))
				.put("currency_code", currency).put("items", lineItems(offer, name));
		if (code.length() > 0)
			orderLine.put("discount_code", code.toUpperCase());
		int id = nextTempOrder++;
		JSONObject temp = new JSONObject().put("temp_order_id", id).put("order_number", 2015000000L + id)
				.put("user_id", user.getInt("id")).put("client_id", body.optInt("client_id"))
				.put("platform_id", body.optInt("platform_id", Catalogue.PLATFORM_ANDROID))
				.put("payment_gateway_id", gatewayId).put("payment_gateway_name", gateway.getString("name"))
				.put("currency_code", currency).put("total_amount", Catalogue.money(total))
				.put("final_amount", Catalogue.money(price)).put("order_lines", new JSONArray().put(orderLine));
		if (!offer.isNull("tier_code"))
			temp.put("tier_code", offer.getString("tier_code"));
		for (String key : new String[] {"user_country", "user_state", "latitude", "longitude", "ip_address", "os_version",
				"client_version", "device_model", "partner_id"})
			if (body.has(key))
				temp.put(key, body.get(key));
		tempOrders.put(id, temp);
		return Reply.ok(copy(temp));
	}

	/** COR_CONFIRM_ORDERS: the temporary order, checked against the request, becomes a pending order. */
	Reply confirm(Req r) throws Exception {
		JSONObject user = acc.user(r, true);
		JSONObject body = r.json();
		JSONObject temp = tempOrders.get(body.optInt("temp_order_id"));
		if (temp == null || temp.getInt("user_id") != user.getInt("id"))
			throw new ApiError(400, 320, "This order is unknown or already confirmed; please start again");
		if (body.optLong("order_number") != temp.getLong("order_number")
				|| body.optInt("payment_gateway_id") != temp.getInt("payment_gateway_id"))
			throw new ApiError(400, 321, "The confirmation does not match the order");
		if (!sameAmount(body.optString("final_amount"), temp.getString("final_amount"), temp.getString("currency_code")))
			throw new ApiError(400, 322, "The amount does not match the order");
		tempOrders.remove(temp.getInt("temp_order_id"));
		JSONObject order = copy(temp).put("order_id", nextOrder++).put("order_status", "pending").put("created", ScoopServer.now());
		JSONArray lines = body.optJSONArray("order_lines");
		JSONObject line = order.getJSONArray("order_lines").getJSONObject(0);
		for (String key : new String[] {"localized_currency_code", "localized_final_price"})
			if (lines != null && lines.optJSONObject(0) != null && lines.getJSONObject(0).has(key))
				line.put(key, lines.getJSONObject(0).get(key));
		orders.put(order.getInt("order_id"), order);
		return Reply.ok(copy(order));
	}

	JSONObject ownOrder(JSONObject user, int orderId) throws Exception {
		JSONObject order = orders.get(orderId);
		if (order == null || order.getInt("user_id") != user.getInt("id"))
			throw new ApiError(404, 404, "Order " + orderId + " not found");
		return order;
	}

	Reply order(Req r, int id) throws Exception {
		return Reply.ok(copy(ownOrder(acc.user(r, true), id)));
	}

	Reply orders(Req r) throws Exception {
		JSONObject user = acc.user(r, true);
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject order : orders.values())
			if (order.getInt("user_id") == user.getInt("id") && Catalogue.in(r.q("order_id"), order.get("order_id")))
				list.add(copy(order));
		Catalogue.sort(list, r.q("order") != null ? r.q("order") : "-order_id");
		return Reply.ok(Catalogue.page(list, r, "orders"));
	}

	// ---------------------------------------------------------------- payments

	/** The order a payment call names: the user's, signed, for its gateway and not yet paid. */
	JSONObject payingOrder(JSONObject user, JSONObject body) throws Exception {
		if (body.optInt("user_id") != 0 && body.optInt("user_id") != user.getInt("id"))
			throw new ApiError(403, 403, "That is another user's account");
		JSONObject order = orders.get(body.optInt("order_id"));
		if (order == null || order.getInt("user_id") != user.getInt("id"))
			throw new ApiError(400, 330, "This order is unknown");
		if (!ScoopServer.sha256(order.getInt("order_id") + SIGNATURE_SALT).equals(body.optString("signature")))
			throw new ApiError(400, 331, "The payment request is not signed correctly");
		if (body.optInt("payment_gateway_id") != order.getInt("payment_gateway_id"))
			throw new ApiError(400, 332, "This order is for another payment method");
		if ("paid".equals(order.getString("order_status")))
			throw new ApiError(400, 333, "This order is already paid");
		return order;
	}

	JSONObject newPayment(JSONObject order) throws JSONException {
		JSONObject p = new JSONObject().put("payment_id", nextPayment++).put("order_id", order.getInt("order_id"))
				.put("user_id", order.getInt("user_id")).put("payment_gateway_id", order.getInt("payment_gateway_id"))
				.put("status", "created").put("created", ScoopServer.now());
		payments.put(p.getInt("payment_id"), p);
		return p;
	}

	JSONObject payment(JSONObject order, int paymentId) throws Exception {
		JSONObject p = payments.get(paymentId);
		if (p == null || p.getInt("order_id") != order.getInt("order_id"))
			throw new ApiError(400, 334, "This payment is unknown");
		return p;
	}

	static String digits(int n) {
		StringBuilder sb = new StringBuilder();
		while (sb.length() < n)
			sb.append((int) (Math.random() * 10));
		return sb.toString();
	}

	/** COR_PAYMENTS_AUTHORIZE: opens a payment at the gateway (2, 5, 6, 14, 15) and returns its ids. */
	Reply authorize(Req r) throws Exception {
		JSONObject user = acc.user(r, true);
		JSONObject body = r.json();
		JSONObject order = payingOrder(user, body);
		int gateway = order.getInt("payment_gateway_id");
		if (gateway != 2 && gateway != 5 && gateway != 6 && gateway != 14 && gateway != 15)
			throw new ApiError(400, 335, "This payment method is not authorized this way");
		JSONObject p = newPayment(order);
		JSONObject reply = copy(order).put("payment_id", p.getInt("payment_id"));
		if (gateway == 2) {
			// the gateway's approval ends at the return address with the payer's id
			p.put("payer_id", "PAYER" + digits(8));
			String returnUrl = body.optString("return_url", r.base + "payments/return/" + order.getInt("order_id"));
			reply.put("approval_url", returnUrl + "?paymentId=" + p.getInt("payment_id") + "&PayerID=" + p.getString("payer_id"));
		} else if (gateway == 14) {
			p.put("ecash_trx_id", digits(10));
			reply.put("ecash_trx_id", p.getString("ecash_trx_id"));
		} else if (gateway == 5) {
			p.put("payment_code", digits(12));
			reply.put("finnet_payment_code", p.getString("payment_code") + ":1440");
		} else if (gateway == 6) {
			p.put("gateway_token", Accounts.random()).put("payment_code", String.valueOf(order.getLong("order_number")));
		} else {
			p.put("developer_payload", Accounts.random()).put("product_code", order.optString("tier_code"));
			reply.put("developer_payload", p.getString("developer_payload")).put("product_code", p.getString("product_code"))
					.put("product_name", order.getJSONArray("order_lines").getJSONObject(0).getString("name"))
					.put("final_amount", amount(order.getString("final_amount")));
		}
		return Reply.ok(reply);
	}

	/** COR_PAYMENTS_CHARGE: free orders (3) and SCOOP Points (9), deducted from the balance. */
	Reply charge(Req r) throws Exception {
		JSONObject user = acc.user(r, true);
		JSONObject order = payingOrder(user, r.json());
		int gateway = order.getInt("payment_gateway_id");
		int price = (int) Math.ceil(amount(order.getString("final_amount")));
		if (gateway == 3) {
			if (price != 0)
				throw new ApiError(400, 336, "This order is not free");
		} else if (gateway == 9) {
			if (user.getInt("points") < price)
				throw new ApiError(400, 337, "You need " + price + " SCOOP Points and have " + user.getInt("points"));
			user.put("points", user.getInt("points") - price);
		} else {
			throw new ApiError(400, 335, "This payment method is not charged this way");
		}
		return pay(order, newPayment(order));
	}

	/** COR_PAYMENTS_CAPTURE (v1, and v2 for cards): ClickPay (11), card token (12), PayPal after approval (2). */
	Reply capture(Req r) throws Exception {
		JSONObject user = acc.user(r, true);
		JSONObject body = r.json();
		JSONObject order = payingOrder(user, body);
		int gateway = order.getInt("payment_gateway_id");
		if (gateway == 11) {
			if (!body.optString("card_no").replace(" ", "").matches("\\d{16}") || body.optString("response_token").length() == 0
					|| body.optInt("challenge_code3") == 0)
				throw new ApiError(400, 340, "The card or its token is not valid");
			return pay(order, newPayment(order));
		}
		if (gateway == 12) {
			if (body.optString("payment_code").length() == 0)
				throw new ApiError(400, 341, "The card token is missing");
			if (body.optBoolean("save_token")) {
				if (!cardTokens.containsKey(user.getInt("id")))
					cardTokens.put(user.getInt("id"), new JSONArray());
				cardTokens.get(user.getInt("id")).put(new JSONObject().put("token_id", body.getString("payment_code"))
						.put("gateway", "veritrans").put("is_active", true).put("created", ScoopServer.now()));
			}
			return pay(order, newPayment(order).put("payment_code", body.getString("payment_code")));
		}
		if (gateway == 2) {
			JSONObject p = payment(order, body.optInt("payment_id"));
			if (!"approved".equals(p.getString("status")) || !p.getString("payer_id").equals(body.optString("payer_id")))
				throw new ApiError(400, 342, "PayPal has not approved this payment");
			return pay(order, p);
		}
		throw new ApiError(400, 335, "This payment method is not captured this way");
	}

	/** COR_PAYMENTS_VALIDATE: a Google Play purchase (15) or an approved e-Cash payment (14). */
	Reply validate(Req r) throws Exception {
		JSONObject user = acc.user(r, true);
		JSONObject body = r.json();
		JSONObject order = payingOrder(user, body);
		JSONObject p = payment(order, body.optInt("payment_id"));
		int gateway = order.getInt("payment_gateway_id");
		if (gateway == 15) {
			if (!p.getString("developer_payload").equals(body.optString("developer_payload"))
					|| !(SKU_PREFIX + p.getString("product_code")).equals(body.optString("product_sku"))
					|| body.optString("purchase_token").length() == 0)
				throw new ApiError(400, 343, "This purchase does not belong to the order");
			return pay(order, p.put("purchase_token", body.getString("purchase_token")));
		}
		if (gateway == 14) {
			if (!"approved".equals(p.getString("status")) || !p.getString("ecash_trx_id").equals(body.optString("ecash_trx_id")))
				throw new ApiError(400, 344, "e-Cash has not confirmed this payment");
			return pay(order, p);
		}
		throw new ApiError(400, 335, "This payment method is not validated this way");
	}

	/** The order is paid: mark it, grant what it sold and reply with it. */
	Reply pay(JSONObject order, JSONObject payment) throws Exception {
		order.put("order_status", "paid").put("paid", ScoopServer.now()).put("payment_id", payment.getInt("payment_id"));
		payment.put("status", "paid");
		grant(order);
		return Reply.ok(copy(order));
	}

	void grant(JSONObject order) throws Exception {
		int userId = order.getInt("user_id");
		JSONArray lines = order.getJSONArray("order_lines");
		for (int i = 0; i < lines.length(); i++) {
			JSONObject line = lines.getJSONObject(i);
			JSONObject offer = cat.offers.get(line.getInt("offer_id"));
			if (offer.getInt("offer_type_id") == 4) {
				JSONObject row = activeBuffet(userId, offer.getInt("id"));
				long from = row == null ? System.currentTimeMillis() : ScoopServer.parse(row.getString("valid_to")).getTime();
				if (row == null) {
					row = new JSONObject().put("id", nextRow++).put("user_id", userId).put("offer_id", offer.getInt("id"))
							.put("valid_from", ScoopServer.now()).put("order_id", order.getInt("order_id"));
					buffets.add(row);
				}
				row.put("valid_to", ScoopServer.format(new Date(from + offer.getInt("duration_days") * DAY)));
				continue;
			}
			JSONArray items = line.getJSONArray("items");
			for (int j = 0; j < items.length(); j++)
				own(userId, items.getJSONObject(j).getInt("id"), order.getInt("order_id"));
		}
	}

	void own(int userId, int itemId, int orderId) throws JSONException {
		if (!owned.containsKey(userId))
			owned.put(userId, new LinkedHashMap<Integer, JSONObject>());
		if (owned.get(userId).containsKey(itemId))
			return;
		owned.get(userId).put(itemId, new JSONObject().put("id", nextRow++).put("user_id", userId).put("item_id", itemId)
				.put("order_id", orderId).put("is_active", true).put("created", ScoopServer.now()));
		Integer sold = cat.sales.get(itemId);
		cat.sales.put(itemId, sold == null ? 1 : sold + 1);
	}

	JSONObject activeBuffet(int userId, int offerId) throws JSONException {
		for (JSONObject row : buffets)
			if (row.getInt("user_id") == userId && (offerId == 0 || row.getInt("offer_id") == offerId)
					&& ScoopServer.parse(row.getString("valid_to")).after(new Date()))
				return row;
		return null;
	}

	/** Owned, free, or in a running buffet of the user. */
	boolean entitled(int userId, JSONObject item) throws JSONException {
		if (owned.containsKey(userId) && owned.get(userId).containsKey(item.getInt("id")))
			return true;
		for (JSONObject offer : cat.offersOf(item)) {
			if (offer.getBoolean("is_free") || (offer.getInt("offer_type_id") == 4 && activeBuffet(userId, offer.getInt("id")) != null))
				return true;
		}
		return false;
	}

	/** COR_CONFIRMATION_RETURN_URL: the gateway's return; approves (2, 14) or pays (5, 6), then back to the app. */
	Reply paymentReturn(Req r, int orderId) throws Exception {
		JSONObject order = orders.get(orderId);
		if (order == null)
			return Reply.html(404, "Unknown order", "Order " + orderId + " is unknown.");
		JSONObject p = null;
		for (JSONObject candidate : payments.values())
			if (candidate.getInt("order_id") == orderId && "created".equals(candidate.getString("status")))
				p = candidate;
		int gateway = order.getInt("payment_gateway_id");
		if (p != null) {
			if (gateway == 2 && p.getString("payer_id").equals(r.q("PayerID")))
				p.put("status", "approved");
			else if (gateway == 14)
				p.put("status", "approved");
			else if (gateway == 5 || gateway == 6)
				pay(order, p);
		}
		String link = APP_RETURN + "?order_id=" + orderId + (r.q("PayerID") != null ? "&PayerID=" + r.q("PayerID") : "");
		return Reply.redirect(link, "Back to SCOOP");
	}

	/** COR_PAYMENTS_PENDING: the user's payments still waiting for money (ATM 5, T-Cash 6 by default). */
	Reply pending(Req r) throws Exception {
		JSONObject user = acc.self(r, r.qInt("user_id", 0));
		String gateways = r.q("payment_gateway_id") != null ? r.q("payment_gateway_id") : "5,6";
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject p : payments.values())
			if (p.getInt("user_id") == user.getInt("id") && "created".equals(p.getString("status"))
					&& Catalogue.in(gateways, p.getInt("payment_gateway_id")))
				list.add(new JSONObject().put("order_id", p.getInt("order_id")).put("payment_id", p.getInt("payment_id"))
						.put("payment_gateway_id", p.getInt("payment_gateway_id"))
						.put("payment_code", p.optString("payment_code"))
						.put("created", p.getString("created")));
		return Reply.ok(Catalogue.page(list, r, "pending_transactions"));
	}

	Reply savedTokens(Req r) throws Exception {
		JSONObject user = acc.self(r, r.qInt("user_id", 0));
		JSONArray tokens = cardTokens.get(user.getInt("id"));
		return Reply.ok(new JSONObject().put("tokens", tokens == null ? new JSONArray() : tokens));
	}

	/** COR_T_CASH_TRAX: the T-Cash reference of the SMS is the order number; the SMS means it is paid. */
	Reply tcashTransaction(Req r, String trax) throws Exception {
		JSONObject user = acc.user(r, true);
		JSONObject order = null;
		for (JSONObject o : orders.values())
			if (String.valueOf(o.getLong("order_number")).equals(trax) && o.getInt("payment_gateway_id") == 6
					&& o.getInt("user_id") == user.getInt("id"))
				order = o;
		if (order == null)
			throw new ApiError(404, 404, "No T-Cash transaction " + trax);
		if (!"paid".equals(order.getString("order_status"))) {
			JSONObject p = null;
			for (JSONObject candidate : payments.values())
				if (candidate.getInt("order_id") == order.getInt("order_id") && "created".equals(candidate.getString("status")))
					p = candidate;
			if (p == null)
				throw new ApiError(400, 345, "This T-Cash payment was not started");
			pay(order, p);
		}
		JSONArray lines = order.getJSONArray("order_lines");
		return Reply.ok(new JSONObject().put("tcash", new JSONArray().put(new JSONObject().put("trax_id", trax)
				.put("order_id", order.getInt("order_id")).put("order_number", order.getLong("order_number"))
				.put("orderlines", lines).put("order_lines", lines))));
	}

	/** TCASH_CHECKOUT: the price of the T-Cash payment named by its gateway token. */
	Reply tcashCheckout(Req r) throws Exception {
		Map<String, String> form = r.form();
		for (JSONObject p : payments.values()) {
			if (p.optString("gateway_token").equals(form.get("gateway_token")) && String.valueOf(p.getInt("user_id")).equals(form.get("user_id"))) {
				JSONObject order = orders.get(p.getInt("order_id"));
				return Reply.ok(new JSONObject().put("response", new JSONObject().put("code", "200").put("message", "OK")
						.put("data", new JSONObject().put("price", order.getString("final_amount"))
								.put("order_number", order.getLong("order_number")))));
			}
		}
		throw new ApiError(400, 346, "Unknown T-Cash token");
	}

	/** GATEWAY_URL: the web purchase page; ends at purchase://ereader/<status>/<code>/<payload>. */
	Reply gatewayPage(Req r) throws Exception {
		Map<String, String> form = r.form();
		JSONObject user;
		try {
			user = acc.userOfToken(form.get("token"), Integer.parseInt(form.get("user_id")));
		} catch (Exception e) {
			return Reply.redirect("purchase://ereader/506/0/" + URLEncoder.encode("Please sign in again", "UTF-8"), "Session ended");
		}
		JSONObject item = cat.items.get(Integer.parseInt(form.get("edition_id")));
		if (item == null || !Catalogue.released(item))
			return Reply.redirect("purchase://ereader/400/0/" + URLEncoder.encode("Unknown edition", "UTF-8"), "Unknown edition");
		if (!entitled(user.getInt("id"), item))
			return Reply.redirect("purchase://ereader/400/" + item.getString("edition_code") + "/"
					+ URLEncoder.encode("Please buy this edition in the store first", "UTF-8"), "Not bought yet");
		own(user.getInt("id"), item.getInt("id"), 0);
		return Reply.redirect("purchase://ereader/200/" + item.getString("edition_code") + "/edition:" + item.getInt("id") + "~"
				+ item.getInt("id"), "Done");
	}

	// ---------------------------------------------------------------- owned items and buffets

	Reply ownedItems(Req r) throws Exception {
		JSONObject user = acc.self(r, r.qInt("user_id", 0));
		List<JSONObject> list = new ArrayList<JSONObject>();
		Map<Integer, JSONObject> rows = owned.get(user.getInt("id"));
		for (JSONObject row : rows == null ? new ArrayList<JSONObject>() : rows.values()) {
			JSONObject item = cat.items.get(row.getInt("item_id"));
			if (!Catalogue.in(r.q("item_id"), item.get("id")) || !Catalogue.in(r.q("is_active"), row.get("is_active"))
					|| !Catalogue.in(r.q("item_status"), item.get("item_status")))
				continue;
			list.add(copy(row).put("item_status", item.getInt("item_status")).put("item", cat.item(item, r.base)));
		}
		Catalogue.sort(list, r.q("order"));
		return Reply.ok(Catalogue.page(list, r, "owned_items"));
	}

	Reply ownedBuffets(Req r, int userId) throws Exception {
		JSONObject user = acc.self(r, userId);
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject row : buffets) {
			if (row.getInt("user_id") != user.getInt("id") || !ScoopServer.parse(row.getString("valid_to")).after(new Date()))
				continue;
			JSONObject offer = cat.offers.get(row.getInt("offer_id"));
			list.add(copy(row).put("is_active", true).put("offerbuffet", new JSONObject()
					.put("offer", new JSONObject().put("id", offer.getInt("id")).put("name", offer.getString("name")))
					.put("brands", cat.refs(cat.brands, offer.getJSONArray("brands")))));
		}
		return Reply.ok(Catalogue.page(list, r, "owned_buffets"));
	}

	// ---------------------------------------------------------------- downloads

	/** The file address of an item for a user: files/<edition code>.zip, keyed to the user. */
	String filePath(int userId, JSONObject item) throws JSONException {
		String code = item.getString("edition_code");
		return "files/" + code + ".zip?user_id=" + userId + "&key=" + ScoopServer.sha256(code + ":" + userId + ":" + fileKey);
	}

	/** COR_REQUEST_DOWNLOADS: checks the signature and the entitlement, and answers with the file's address. */
	Reply download(Req r) throws Exception {
		JSONObject user = acc.user(r, true);
		JSONObject body = r.json();
		int userId = user.getInt("id");
		if (body.optInt("user_id") != userId)
			throw new ApiError(403, 403, "That is another user's account");
		JSONObject item = cat.find(cat.items, body.optInt("item_id"), "Item");
		String ts = body.optString("timestamp_unix");
		long time;
		try {
			time = Long.parseLong(ts);
		} catch (NumberFormatException e) {
			throw new ApiError(400, 350, "timestamp_unix is missing");
		}
		String signature = "";
		int rounds = Integer.parseInt(ts.substring(ts.length() - 2)) + 1;
		for (int i = 0; i < rounds; i++)
			signature = ScoopServer.sha256(DOWNLOAD_SALT + (i == 0 ? ts + (item.getInt("id") * 2) + (userId + time) + DOWNLOAD_SALT : signature));
		if (!signature.equals(body.optString("signature")) || Math.abs(System.currentTimeMillis() - time) > DAY)
			throw new ApiError(400, 351, "The download request is not signed correctly");
		if (!entitled(userId, item))
			throw new ApiError(403, 352, "You have not bought this item");
		return Reply.ok(new JSONObject().put("item_id", item.getInt("id")).put("edition_code", item.getString("edition_code"))
				.put("content_type", item.getInt("content_type")).put("country_code", body.optString("country_code"))
				.put("download_url", r.base + filePath(userId, item)));
	}

	/** files/<edition code>.zip: a zip holding magazine.pdf (content type 1) or magazine.epub (2, 3). */
	Reply file(Req r) throws Exception {
		String code = r.path.substring("files/".length()).replaceAll("\\.zip$", "");
		JSONObject item = null;
		for (JSONObject it : cat.items.values())
			if (it.getString("edition_code").equals(code))
				item = it;
		String userId = r.q("user_id");
		if (item == null || userId == null || !ScoopServer.sha256(code + ":" + userId + ":" + fileKey).equals(r.q("key")))
			throw new ApiError(403, 403, "No access to this file");
		if (!files.containsKey(code)) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(bytes);
			if (item.getInt("content_type") == 1)
				put(zip, "magazine.pdf", pdf(item.getString("name")), false);
			else
				put(zip, "magazine.epub", epub(item.getString("name")), false);
			zip.close();
			files.put(code, bytes.toByteArray());
		}
		return Reply.bytes(200, "application/zip", files.get(code));
	}

	static void put(ZipOutputStream zip, String name, byte[] data, boolean stored) throws Exception {
		ZipEntry entry = new ZipEntry(name);
		if (stored) {
			CRC32 crc = new CRC32();
			crc.update(data);
			entry.setMethod(ZipEntry.STORED);
			entry.setSize(data.length);
			entry.setCompressedSize(data.length);
			entry.setCrc(crc.getValue());
		}
		zip.putNextEntry(entry);
		zip.write(data);
		zip.closeEntry();
	}

	/** A one-page PDF showing the title. */
	static byte[] pdf(String title) throws Exception {
		String stream = "BT /F1 16 Tf 24 360 Td (" + title.replaceAll("[^ -~]|[()\\\\]", "") + ") Tj ET";
		String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 300 400] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
				"<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
		for (int i = 0; i < objects.length; i++) {
			xref.append(String.format("%010d 00000 n \n", pdf.length()));
			pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
		}
		int start = pdf.length();
		pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
				.append(start).append("\n%%EOF\n");
		return pdf.toString().getBytes("US-ASCII");
	}

	/** A one-chapter EPUB 2 showing the title. */
	static byte[] epub(String title) throws Exception {
		String t = title.replace("&", "&amp;").replace("<", "&lt;");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		put(zip, "mimetype", "application/epub+zip".getBytes("US-ASCII"), true);
		put(zip, "META-INF/container.xml", ("<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
				+ "<rootfiles><rootfile full-path=\"content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>").getBytes("UTF-8"), false);
		put(zip, "content.opf", ("<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"id\">"
				+ "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>" + t + "</dc:title><dc:language>en</dc:language>"
				+ "<dc:identifier id=\"id\">" + t + "</dc:identifier></metadata><manifest>"
				+ "<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
				+ "<item id=\"c1\" href=\"chapter1.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
				+ "<spine toc=\"ncx\"><itemref idref=\"c1\"/></spine></package>").getBytes("UTF-8"), false);
		put(zip, "toc.ncx", ("<?xml version=\"1.0\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\">"
				+ "<head/><docTitle><text>" + t + "</text></docTitle><navMap><navPoint id=\"p1\" playOrder=\"1\">"
				+ "<navLabel><text>" + t + "</text></navLabel><content src=\"chapter1.xhtml\"/></navPoint></navMap></ncx>").getBytes("UTF-8"), false);
		put(zip, "chapter1.xhtml", ("<?xml version=\"1.0\"?><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>" + t
				+ "</title></head><body><h1>" + t + "</h1><p>Chapter one.</p></body></html>").getBytes("UTF-8"), false);
		zip.close();
		return bytes.toByteArray();
	}

	// ---------------------------------------------------------------- the older services

	/** DOWNLOAD_PERMISSION: per edition code, status "1" with the file's address when the user may have it. */
	Reply downloadPermission(Req r) throws Exception {
		JSONObject request = Accounts.envelope(r);
		int userId = acc.envelopeUser(request, true).getInt("id");
		JSONArray codes = request.optJSONObject("data") == null ? null : request.getJSONObject("data").optJSONArray("edition_codes");
		if (codes == null || codes.length() == 0)
			throw new ApiError(400, 400, "data.edition_codes is missing");
		JSONArray out = new JSONArray();
		JSONArray displayOffers = new JSONArray();
		for (int i = 0; i < codes.length(); i++) {
			JSONObject item = null;
			for (JSONObject it : cat.items.values())
				if (it.getString("edition_code").equals(codes.getString(i)))
					item = it;
			if (item == null) {
				out.put(new JSONObject().put("status", "0").put("edition_code", codes.getString(i)).put("message", "Unknown edition"));
				continue;
			}
			if (displayOffers.length() == 0)
				displayOffers = cat.displayOffers(item, r.base);
			boolean allowed = Catalogue.released(item) && entitled(userId, item);
			JSONObject entry = new JSONObject().put("status", allowed ? "1" : "0").put("edition_code", item.getString("edition_code"))
					.put("edition_id", item.getInt("id")).put("magazine_id", item.getInt("brand_id"))
					.put("media_category", item.getInt("item_type_id")).put("content_name", item.getString("name"))
					.put("description", item.getString("description")).put("publish_date", item.getString("release_date"))
					.put("cover", r.base + "media/covers/" + item.getString("edition_code") + ".png")
					.put("content_type", item.getInt("content_type"));
			if (allowed) {
				entry.put("download_url", filePath(userId, item)).put("ID", r.base);
				for (JSONObject country : cat.countries.values())
					entry.put(country.getString("code_alpha2"), r.base);
			}
			out.put(entry);
		}
		return Reply.json(200, Accounts.envelopeBody(r, 200, new JSONObject().put("data", out)).put("display_offers", displayOffers));
	}

	/** PROCESS_COMPLETED_PUSH_DELIVERY: a pushed code (edition code, or brand id for its newest edition) as edition codes. */
	Reply pushDelivered(Req r) throws Exception {
		JSONObject request = Accounts.envelope(r);
		acc.envelopeUser(request, false);
		JSONObject data = request.optJSONObject("data");
		String code = data == null ? "" : data.optString("code");
		JSONObject found = null;
		for (JSONObject it : cat.items.values()) {
			if (!Catalogue.released(it))
				continue;
			if (it.getString("edition_code").equals(code))
				found = it;
			else if (code.equals(String.valueOf(it.getInt("brand_id"))) && (found == null
					|| (!found.getString("edition_code").equals(code) && it.getString("release_date").compareTo(found.getString("release_date")) > 0)))
				found = it;
		}
		if (found == null)
			return Accounts.envelopeReply(r, 400, new JSONObject().put("message", "Nothing was delivered for " + code));
		return Accounts.envelopeReply(r, 200, new JSONObject().put("data", new JSONObject().put("magazine_detail_data",
				new JSONArray().put(new JSONObject().put("code", found.getString("edition_code")).put("name", found.getString("name"))))));
	}

	/** SHOW_USER_LIBRARY_URL: the user's items (limit_1 = offset, limit_2 = count, search_string); 400 = none. */
	Reply legacyLibrary(Req r) throws Exception {
		JSONObject request = Accounts.envelope(r);
		int userId = acc.envelopeUser(request, true).getInt("id");
		JSONObject data = request.optJSONObject("data") == null ? new JSONObject() : request.getJSONObject("data");
		String search = data.optString("search_string", "").toLowerCase();
		List<JSONObject> rows = new ArrayList<JSONObject>();
		if (owned.containsKey(userId)) {
			for (Integer itemId : owned.get(userId).keySet()) {
				JSONObject item = cat.items.get(itemId);
				if (item.getString("name").toLowerCase().contains(search))
					rows.add(new JSONObject().put("name", item.getString("name")).put("code", item.getString("edition_code"))
							.put("small_cover_full_path", r.base + "media/covers/" + item.getString("edition_code") + ".png"));
			}
		}
		return legacyPage(r, rows, data);
	}

	/** TEMPORARY_LIBRARIES_URL: the user's orders waiting for an ATM transfer. */
	Reply legacyTemporaryLibrary(Req r) throws Exception {
		JSONObject request = Accounts.envelope(r);
		int userId = acc.envelopeUser(request, true).getInt("id");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject p : payments.values()) {
			if (p.getInt("user_id") != userId || !"created".equals(p.getString("status")) || p.getInt("payment_gateway_id") != 5)
				continue;
			JSONObject order = orders.get(p.getInt("order_id"));
			rows.add(new JSONObject().put("name", order.getJSONArray("order_lines").getJSONObject(0).getString("name"))
					.put("payment_code", p.optString("payment_code"))
					.put("formatted_price", order.getString("currency_code") + " " + order.getString("final_amount"))
					.put("order_status", "Waiting for payment"));
		}
		return legacyPage(r, rows, request.optJSONObject("data") == null ? new JSONObject() : request.getJSONObject("data"));
	}

	static Reply legacyPage(Req r, List<JSONObject> rows, JSONObject data) throws Exception {
		int offset = data.optInt("limit_1", 0), limit = data.optInt("limit_2", 30);
		JSONArray out = new JSONArray();
		for (int i = offset; i < rows.size() && i < offset + limit; i++)
			out.put(rows.get(i));
		if (out.length() == 0)
			return Accounts.envelopeReply(r, 400, new JSONObject().put("message", "No data"));
		return Accounts.envelopeReply(r, 200, new JSONObject().put("data", out));
	}
}
