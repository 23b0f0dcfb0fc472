/*
 * Keeps this stub backend's accounts in memory maps: users seeded from the given data and added by
 * sign-up, access tokens per device, registered devices, push tokens, mails and logs, all gone
 * when the process ends. Each handler finds the caller from the Authorization header, or from the
 * older services' envelope auth, then reads or changes these maps and answers with a Reply.
 */
package scoop.server;

/*
 * Part of the stand-in backend (see ScoopServer): users, tokens and devices, points and bonuses,
 * mails, push tokens and logs, and the request envelope of the older services.
 */

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import scoop.server.ScoopServer.ApiError;
import scoop.server.ScoopServer.Reply;
import scoop.server.ScoopServer.Req;

class Accounts {

	/** error_code of a login refused because the account is signed in on too many devices. */
	static final int ERROR_DEVICE_LIMIT = 302;
	static final int TOKEN_SECONDS = 24 * 3600;

	final JSONObject bonuses;
	final int maxDevices;
	final Map<Integer, JSONObject> users = new LinkedHashMap<Integer, JSONObject>();
	final Map<String, Token> tokens = new LinkedHashMap<String, Token>();
	final Map<String, JSONObject> devices = new LinkedHashMap<String, JSONObject>();
	final Map<String, JSONObject> pushTokens = new LinkedHashMap<String, JSONObject>();
	final List<JSONObject> mails = new ArrayList<JSONObject>();
	final Map<String, JSONArray> logs = new LinkedHashMap<String, JSONArray>();
	private int nextUserId = 100001;

	static class Token {
		String access, refresh, deviceId, scope;
		int userId;
		long expires;
	}

	Accounts(JSONObject data) throws JSONException {
		bonuses = data.getJSONObject("bonuses");
		maxDevices = data.getInt("max_devices");
		JSONArray given = data.getJSONArray("users");
		for (int i = 0; i < given.length(); i++) {
			JSONObject u = given.getJSONObject(i);
			JSONObject user = newUser(u.getString("email"), u.getString("password"), 0);
			for (Iterator<String> keys = u.keys(); keys.hasNext();) {
				String key = keys.next();
				user.put(key, u.get(key));
			}
		}
	}

	static String random() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	// ---------------------------------------------------------------- who is asking

	/**
	 * The user of the Authorization header ("Basic b64(id:token)", a bare b64 or "Bearer token").
	 * Required: 401 without a live token. Otherwise null for none, the anonymous "000000:..." one,
	 * or a bad or expired token.
	 */
	JSONObject user(Req r, boolean required) throws ApiError {
		JSONObject user = null;
		try {
			user = headerUser(r);
		} catch (ApiError e) {
			if (required)
				throw e;
		}
		if (user == null && required)
			throw new ApiError(401, 401, "Please sign in first");
		return user;
	}

	private JSONObject headerUser(Req r) throws ApiError {
		String header = r.headers.getFirst("Authorization");
		JSONObject user = null;
		if (header != null && header.trim().length() > 0 && !header.trim().equals("null")) {
			header = header.trim();
			if (header.regionMatches(true, 0, "Bearer ", 0, 7)) {
				user = userOfToken(header.substring(7).trim(), 0);
			} else {
				String pair;
				try {
					String b64 = header.regionMatches(true, 0, "Basic ", 0, 6) ? header.substring(6).trim() : header;
					pair = new String(Base64.getMimeDecoder().decode(b64), "UTF-8");
				} catch (Exception e) {
					throw new ApiError(401, 401, "Unreadable Authorization header");
				}
				int colon = pair.indexOf(':');
				if (colon < 0)
					throw new ApiError(401, 401, "Unreadable Authorization header");
				String id = pair.substring(0, colon);
				if (!id.matches("0+")) {
					try {
						user = userOfToken(pair.substring(colon + 1), Integer.parseInt(id));
					} catch (NumberFormatException e) {
						throw new ApiError(401, 401, "Unreadable Authorization header");
					}
				}
			}
		}
		return user;
	}

	/** The user of a live access token; userId 0 skips the id check. */
	JSONObject userOfToken(String access, int userId) throws ApiError {
		Token t = tokens.get(access);
		if (t != null && t.expires < System.currentTimeMillis()) {
			tokens.remove(access);
			t = null;
		}
		if (t == null || (userId != 0 && t.userId != userId))
			throw new ApiError(401, 401, "Your session has expired, please sign in again");
		return users.get(t.userId);
	}

	/** The signed-in user, who must be the one named in the address or the query. */
	JSONObject self(Req r, int userId) throws Exception {
		JSONObject user = user(r, true);
		if (userId != 0 && user.getInt("id") != userId)
			throw new ApiError(403, 403, "That is another user's account");
		return user;
	}

	JSONObject userByEmail(String email) {
		for (JSONObject u : users.values())
			if (u.optString("email").equalsIgnoreCase(email == null ? "" : email.trim()))
				return u;
		return null;
	}

	JSONObject userBy(String key, String value) {
		for (JSONObject u : users.values())
			if (value != null && value.equalsIgnoreCase(u.optString(key, null)))
				return u;
		return null;
	}

	JSONObject checkPassword(String email, String password) throws ApiError {
		JSONObject user = userByEmail(email);
		if (user == null || password == null || !password.equals(user.optString("password")))
			throw new ApiError(400, 101, "Incorrect email or password");
		return user;
	}

	// ---------------------------------------------------------------- tokens

	/** New tokens for the user on a device; a device beyond the limit is refused. */
	Token issue(JSONObject user, String deviceId, String scope) throws Exception {
		int userId = user.getInt("id");
		Set<String> others = new HashSet<String>();
		for (Iterator<Token> it = tokens.values().iterator(); it.hasNext();) {
			Token t = it.next();
			if (t.userId != userId)
				continue;
			if (t.deviceId.equals(deviceId))
				it.remove();
			else
				others.add(t.deviceId);
		}
		if (others.size() >= maxDevices)
			throw new ApiError(400, ERROR_DEVICE_LIMIT, "This account is already used on " + others.size()
					+ " devices. Deauthorize them to sign in here.");
		Token t = new Token();
		t.access = random();
		t.refresh = random();
		t.userId = userId;
		t.deviceId = deviceId;
		t.scope = scope == null ? "" : scope;
		t.expires = System.currentTimeMillis() + TOKEN_SECONDS * 1000L;
		tokens.put(t.access, t);
		return t;
	}

	void revokeAll(int userId) {
		for (Iterator<Token> it = tokens.values().iterator(); it.hasNext();)
			if (it.next().userId == userId)
				it.remove();
	}

	JSONObject profile(JSONObject u) throws JSONException {
		JSONObject o = new JSONObject();
		for (String key : new String[] {"id", "username", "email", "first_name", "last_name", "gender", "birthdate",
				"referral_id", "is_verified", "origin_client_id"})
			o.put(key, u.opt(key) == null ? JSONObject.NULL : u.opt(key));
		return o.put("user_id", u.getInt("id"));
	}

	/** A cafe partner account's reply also carries the cafe's referral code (its own referral_id). */
	JSONObject tokenReply(JSONObject user, Token t) throws JSONException {
		return profile(user).put("access_token", t.access).put("refresh_token", t.refresh).put("token_type", "Bearer")
				.put("expires_in", TOKEN_SECONDS).put("scope", t.scope).put("point", user.getInt("points"))
				.put("cafe_referral_code", user.optBoolean("cafe_partner") ? user.get("referral_id") : null);
	}

	/** AUTH_URL_CAS: password login or token refresh, form encoded. */
	Reply token(Req r) throws Exception {
		Map<String, String> f = r.form();
		String grant = f.get("grant_type");
		String device = f.get("device_id") == null ? "unknown" : f.get("device_id");
		if ("password".equals(grant)) {
			JSONObject user = checkPassword(f.get("username"), f.get("password"));
			return Reply.ok(tokenReply(user, issue(user, device, f.get("scope"))));
		}
		if ("refresh_token".equals(grant)) {
			Token old = null;
			for (Token t : tokens.values())
				if (t.refresh.equals(f.get("refresh_token")))
					old = t;
			if (old == null || !String.valueOf(old.userId).equals(f.get("user_id")))
				throw new ApiError(401, 102, "Your session has ended, please sign in again");
			JSONObject user = users.get(old.userId);
			return Reply.ok(tokenReply(user, issue(user, old.deviceId, f.get("scope") != null ? f.get("scope") : old.scope)));
		}
		throw new ApiError(400, 400, "Unsupported grant_type: " + grant);
	}

	/** LOGIN_FB_CAS: the Facebook token names the account (no Graph call); 201 when it is new. */
	Reply facebook(Req r) throws Exception {
		JSONObject body = r.json();
		String fbToken = body.optString("fb_access_token", "");
		if (fbToken.length() == 0)
			throw new ApiError(400, 400, "fb_access_token is missing");
		JSONObject user = userBy("facebook_token", fbToken);
		boolean created = user == null;
		if (created) {
			// No Facebook profile is fetched here, so the new account gets a made-up address under
			// the reserved .invalid domain, built from a hash of the token.
			user = newUser("fb-" + ScoopServer.sha256(fbToken).substring(0, 12) + "@facebook.invalid", null,
					body.optInt("client_id"));
			user.put("facebook_token", fbToken).put("is_verified", true);
		}
		Token t = issue(user, body.optString("device_id", "unknown"), body.optString("scope"));
		return Reply.json(created ? 201 : 200, tokenReply(user, t));
	}

	Reply deauthorize(Req r) throws Exception {
		JSONObject body = r.json();
		JSONObject user = checkPassword(body.optString("username"), body.optString("password"));
		revokeAll(user.getInt("id"));
		return Reply.ok(new JSONObject().put("message", "All devices deauthorized"));
	}

	Reply deauthorizeFacebook(Req r) throws Exception {
		JSONObject user = userBy("facebook_token", r.json().optString("fb_access_token"));
		if (user == null)
			throw new ApiError(400, 400, "No account for this Facebook login");
		revokeAll(user.getInt("id"));
		return Reply.ok(new JSONObject().put("message", "All devices deauthorized"));
	}

	// ---------------------------------------------------------------- users

	JSONObject newUser(String email, String password, int clientId) throws JSONException {
		int id = nextUserId++;
		JSONObject u = new JSONObject().put("id", id).put("username", email).put("email", email)
				.put("password", password == null ? random() : password).put("first_name", "").put("last_name", "")
				.put("gender", JSONObject.NULL).put("birthdate", JSONObject.NULL).put("referral_id", "SC" + id)
				.put("is_verified", false).put("verify_code", random().substring(0, 12)).put("points", 0)
				.put("origin_client_id", clientId);
		users.put(id, u);
		return u;
	}

	Reply register(Req r) throws Exception {
		JSONObject body = r.json();
		String email = body.optString("email", body.optString("username", "")).trim();
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
			throw new ApiError(400, 200, "Please enter a valid email address");
		if (body.optString("password").length() == 0)
			throw new ApiError(400, 200, "Please enter a password");
		if (userByEmail(email) != null)
			throw new ApiError(409, 201, "This email is already registered");
		JSONObject referrer = null;
		if (body.optString("referral_id").length() > 0) {
			referrer = userBy("referral_id", body.optString("referral_id"));
			if (referrer == null)
				throw new ApiError(400, 202, "Unknown referral code");
		}
		JSONObject user = newUser(email, body.getString("password"), body.optInt("origin_client_id"));
		if (referrer != null)
			user.put("referred_by", referrer.getInt("id"));
		if (body.has("title"))
			user.put("gender", body.getString("title"));
		for (String key : new String[] {"origin_partner_id", "origin_device_model"})
			if (body.has(key))
				user.put(key, body.get(key));
		String claim = body.optString("callback_url", r.base + "v1/bonuses/claim");
		mail(email, "Please verify your email", claim + "?user_id=" + user.getInt("id") + "&code=" + user.getString("verify_code"));
		return Reply.json(201, profile(user).put("point", bonuses.getInt("point")));
	}

	/** A referral code lookup: the owner's first name, or 204 for an unknown code. */
	Reply referral(Req r) throws Exception {
		if (r.q("referral_id") == null)
			throw new ApiError(400, 400, "referral_id is missing");
		JSONObject owner = userBy("referral_id", r.q("referral_id"));
		if (owner == null)
			return Reply.noContent();
		return Reply.ok(new JSONObject().put("referral_id", owner.getString("referral_id"))
				.put("first_name", owner.getString("first_name")).put("is_valid", true));
	}

	/** The profile, or only the fields asked for. */
	Reply profile(Req r, int id) throws Exception {
		JSONObject full = profile(self(r, id));
		if (r.q("fields") == null)
			return Reply.ok(full);
		JSONObject some = new JSONObject().put("id", id);
		for (String key : r.q("fields").split(","))
			if (full.has(key))
				some.put(key, full.get(key));
		return Reply.ok(some);
	}

	Reply updateProfile(Req r, int id) throws Exception {
		JSONObject user = self(r, id);
		JSONObject body = r.json();
		if (body.has("birthdate") && !body.getString("birthdate").matches("\\d{4}-\\d{2}-\\d{2}"))
			throw new ApiError(400, 203, "Birth date must be yyyy-MM-dd");
		for (String key : new String[] {"first_name", "last_name", "gender", "birthdate", "origin_client_id"})
			if (body.has(key))
				user.put(key, body.get(key));
		if (body.has("birthdate")) // kept as the date-time that the profile screen reads back
			user.put("birthdate", body.getString("birthdate") + "T00:00:00");
		return Reply.ok(profile(user));
	}

	Reply changePassword(Req r, int id) throws Exception {
		JSONObject user = self(r, id);
		JSONObject body = r.json();
		if (!body.optString("password").equals(user.optString("password")))
			throw new ApiError(400, 103, "Your current password is not correct");
		if (body.optString("new_password").length() == 0)
			throw new ApiError(400, 200, "Please enter a new password");
		user.put("password", body.getString("new_password"));
		return Reply.noContent();
	}

	Reply resendVerification(Req r, int id) throws Exception {
		JSONObject user = self(r, id);
		if (user.getBoolean("is_verified"))
			throw new ApiError(400, 104, "Your email is already verified");
		mail(user.getString("email"), "Please verify your email", r.base + "v1/bonuses/claim?user_id=" + id + "&code="
				+ user.getString("verify_code"));
		return Reply.ok(new JSONObject().put("message", "We sent you a verification mail"));
	}

	Reply resetPassword(Req r) throws Exception {
		JSONObject user = userByEmail(r.json().optString("username"));
		if (user == null)
			throw new ApiError(400, 105, "This email is not registered");
		user.put("reset_code", random().substring(0, 12));
		mail(user.getString("email"), "Reset your password", "Your reset code: " + user.getString("reset_code"));
		return Reply.ok(new JSONObject().put("response", new JSONObject().put("code", 200)
				.put("message", "We sent you a mail to reset your password")));
	}

	/** The verification link of the sign-up mail (COR_CLAIM_BONUSES): verifies, then credits the bonuses once. */
	Reply claimBonus(Req r) throws Exception {
		int id = r.qInt("user_id", 0);
		JSONObject user = users.get(id);
		if (user == null || !user.getString("verify_code").equals(r.q("code")))
			throw new ApiError(400, 106, "This verification link is not valid");
		int credited = 0;
		if (!user.getBoolean("is_verified")) {
			user.put("is_verified", true);
			credited = bonuses.getInt("point");
			user.put("points", user.getInt("points") + credited);
			JSONObject referrer = users.get(user.optInt("referred_by"));
			if (referrer != null)
				referrer.put("points", referrer.getInt("points") + bonuses.getInt("point_referral"));
		}
		return Reply.ok(new JSONObject().put("user_id", id).put("is_verified", true).put("point", credited)
				.put("available_points", user.getInt("points")));
	}

	Reply points(Req r, int id) throws Exception {
		JSONObject user = self(r, id);
		return Reply.ok(new JSONObject().put("user_id", id).put("available_points", user.getInt("points")));
	}

	/** REGISTER_DEVICE_CAS: one unique id per device (by ANDROID_ID, IMEI or model). */
	Reply registerDevice(Req r) throws Exception {
		JSONObject body = r.json();
		String key = body.optString("device_mid", body.optString("device_imei", body.optString("device_model", "")));
		if (key.length() == 0)
			throw new ApiError(400, 400, "No device id");
		JSONObject device = devices.get(key);
		if (device == null) {
			device = new JSONObject(body.toString()).put("unique_id", random());
			devices.put(key, device);
		}
		return Reply.json(201, new JSONObject(device.toString()));
	}

	// ---------------------------------------------------------------- mails and logs

	void mail(String to, String subject, String text) throws JSONException {
		// Mails are only added to the mails list and printed to standard output; this stub
		// delivers none, so a verification link or reset code has to be read from there.
		mails.add(new JSONObject().put("to", to).put("subject", subject).put("text", text).put("sent", ScoopServer.now()));
		System.out.println("[mail to " + to + "] " + subject + ": " + text);
	}

	JSONArray log(String kind) {
		if (!logs.containsKey(kind))
			logs.put(kind, new JSONArray());
		return logs.get(kind);
	}

	Reply log(Req r, String kind, JSONObject data) throws Exception {
		JSONObject user = user(r, false);
		log(kind).put(new JSONObject().put("received", ScoopServer.now())
				.put("user_id", user == null ? JSONObject.NULL : user.get("id")).put("data", data));
		return Reply.ok(new JSONObject().put("message", "Logged"));
	}

	/** COR_ANALYTIC_SCOOP: rows of app_opens, downloads and pageviews; 201 tells the app they are kept. */
	Reply analytics(Req r) throws Exception {
		JSONObject body = r.json();
		int saved = 0;
		boolean any = false;
		for (String kind : new String[] {"app_opens", "downloads", "pageviews"}) {
			JSONArray rows = body.optJSONArray(kind);
			any |= rows != null;
			for (int i = 0; rows != null && i < rows.length(); i++, saved++)
				log(kind).put(rows.get(i));
		}
		if (!any)
			throw new ApiError(400, 400, "Expected app_opens, downloads or pageviews");
		return Reply.json(201, new JSONObject().put("saved", saved));
	}

	Reply parentalPasscodeMail(Req r) throws Exception {
		JSONObject body = r.json();
		if (!body.optString("email").contains("@") || body.optString("passcode").length() == 0)
			throw new ApiError(400, 400, "An email and a passcode are needed");
		mail(body.getString("email"), "Your parental control passcode", "The passcode on " + body.optString("device_name")
				+ " is " + body.getString("passcode"));
		return Reply.ok(new JSONObject().put("message", "Passcode sent"));
	}

	// ---------------------------------------------------------------- the older services

	/** The "request" object of an envelope {"request":{auth,info,data},"pair_key"}. */
	static JSONObject envelope(Req r) throws ApiError {
		JSONObject request = r.json().optJSONObject("request");
		if (request == null)
			throw new ApiError(400, 400, "Missing request envelope");
		return request;
	}

	/** The user of the envelope's auth {user_id, token}; as user(), required or else null. */
	JSONObject envelopeUser(JSONObject request, boolean required) throws ApiError {
		JSONObject auth = request.optJSONObject("auth");
		JSONObject user = null;
		try {
			if (auth != null && auth.optString("token").length() > 0)
				user = userOfToken(auth.optString("token"), auth.optInt("user_id"));
		} catch (ApiError e) {
			if (required)
				throw e;
		}
		if (user == null && required)
			throw new ApiError(401, 401, "Please sign in first");
		return user;
	}

	/**
	 * An envelope reply {response:{code,...}, server_timestamp, pair_key}; pair_key is
	 * sha256(request pair_key + server_timestamp + salt), as the app checks it.
	 */
	static JSONObject envelopeBody(Req r, int code, JSONObject response) throws Exception {
		String timestamp = ScoopServer.now();
		JSONObject o = new JSONObject().put("response", response.put("code", code)).put("server_timestamp", timestamp);
		String pairKey = r.json().optString("pair_key", "");
		if (pairKey.length() > 0)
			o.put("pair_key", ScoopServer.sha256(pairKey + timestamp + ScoopServer.PAIR_KEY_SALT));
		return o;
	}

	static Reply envelopeReply(Req r, int code, JSONObject response) throws Exception {
		return Reply.json(code, envelopeBody(r, code, response));
	}

	/** PUSH_REGIS / PUSH_UNREGIS: the push token of the device (info.device_id). */
	Reply pushRegister(Req r, boolean register) throws Exception {
		JSONObject request = envelope(r);
		JSONObject user = envelopeUser(request, false);
		String device = request.optJSONObject("info") == null ? "" : request.getJSONObject("info").optString("device_id");
		if (device.length() == 0)
			throw new ApiError(400, 400, "info.device_id is missing");
		if (!register) {
			boolean known = pushTokens.remove(device) != null;
			return envelopeReply(r, 200, new JSONObject().put("message", known ? "Unregistered" : "Not registered"));
		}
		JSONObject data = request.optJSONObject("data");
		if (data == null || data.optString("token").length() == 0)
			throw new ApiError(400, 400, "data.token is missing");
		pushTokens.put(device, new JSONObject().put("token", data.getString("token")).put("timestamp", data.opt("timestamp"))
				.put("user_id", user == null ? JSONObject.NULL : user.get("id")).put("info", request.get("info")));
		return envelopeReply(r, 200, new JSONObject().put("message", "Registered"));
	}

	Reply legacyResendVerify(Req r) throws Exception {
		JSONObject data = envelope(r).optJSONObject("data");
		JSONObject user = checkPassword(data == null ? null : data.optString("email"), data == null ? null : data.optString("password"));
		if (user.getBoolean("is_verified"))
			throw new ApiError(400, 104, "Your email is already verified");
		mail(user.getString("email"), "Please verify your email", r.base + "v1/bonuses/claim?user_id=" + user.getInt("id")
				+ "&code=" + user.getString("verify_code"));
		return envelopeReply(r, 200, new JSONObject().put("message", "We sent you a verification mail"));
	}

	/** ADD_USER_LIKES_URL / ADD_USER_INTERESTS_URL: the Facebook likes or interests of the user. */
	Reply legacyTaste(Req r, String key) throws Exception {
		JSONObject request = envelope(r);
		JSONObject user = envelopeUser(request, true);
		JSONObject data = request.optJSONObject("data");
		user.put(key, data == null || data.optJSONArray(key) == null ? new JSONArray() : data.getJSONArray(key));
		return envelopeReply(r, 200, new JSONObject().put("message", "Saved " + user.getJSONArray(key).length() + " " + key));
	}
}
