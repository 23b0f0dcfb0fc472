/*
 * Each JSON array of the data is indexed by its "id" into an insertion-ordered map, and the
 * queries work on those maps. item() renders a raw item into the shape the app parses, matches()
 * applies the request's filters to that rendered form, sort() orders by the request's "order"
 * fields, and page() cuts offset and limit into {key, metadata.resultset}. Filter parameters are
 * comma lists, and one that is absent lets every record pass. A discount counts only until its
 * valid_to, and each recorded sale adds 10 to an item's popularity. An unknown id looked up
 * through find() ends in a 404 ApiError.
 */
package scoop.server;

/*
 * Part of the stand-in backend (see ScoopServer): the catalogue read from scoop-data.json, its
 * queries (filters, ordering, paging, search, suggestions) and the JSON shapes the app parses.
 */

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

import javax.imageio.ImageIO;

import scoop.server.ScoopServer.ApiError;
import scoop.server.ScoopServer.Reply;
import scoop.server.ScoopServer.Req;

class Catalogue {

	static final String[] ITEM_TYPES = {"", "Magazine", "Book", "Newspaper"};
	static final String[] OFFER_TYPES = {"", "Single", "Subscription", "Bundle", "Buffet"};
	static final int PLATFORM_ANDROID = 2;

	final JSONObject data;
	final Map<Integer, JSONObject> countries, languages, parentalControls, categories, vendors, brands, items, offers,
			gateways, campaigns;
	/** Paid copies per item id; adds to the data's popularity. */
	final Map<Integer, Integer> sales = new HashMap<Integer, Integer>();

	Catalogue(JSONObject data) throws JSONException {
		this.data = data;
		countries = index(data.getJSONArray("countries"));
		languages = index(data.getJSONArray("languages"));
		parentalControls = index(data.getJSONArray("parental_controls"));
		categories = index(data.getJSONArray("categories"));
		vendors = index(data.getJSONArray("vendors"));
		brands = index(data.getJSONArray("brands"));
		items = index(data.getJSONArray("items"));
		offers = index(data.getJSONArray("offers"));
		gateways = index(data.getJSONArray("payment_gateways"));
		campaigns = index(data.getJSONArray("campaigns"));
	}

	private static Map<Integer, JSONObject> index(JSONArray array) throws JSONException {
		Map<Integer, JSONObject> map = new LinkedHashMap<Integer, JSONObject>();
		for (int i = 0; i < array.length(); i++)
			map.put(array.getJSONObject(i).getInt("id"), array.getJSONObject(i));
		return map;
	}

	JSONObject find(Map<Integer, JSONObject> map, int id, String what) throws ApiError {
		JSONObject o = map.get(id);
		if (o == null)
			throw new ApiError(404, 404, what + " " + id + " not found");
		return o;
	}

	static boolean contains(JSONArray array, Object value) {
		for (int i = 0; array != null && i < array.length(); i++) {
			if (String.valueOf(array.opt(i)).equals(String.valueOf(value)))
				return true;
		}
		return false;
	}

	/** Whether value is in the comma list; a missing list lets everything pass. */
	static boolean in(String list, Object value) {
		if (list == null)
			return true;
		for (String v : list.split(","))
			if (v.trim().equals(String.valueOf(value)))
				return true;
		return false;
	}

	/** Whether any "id" of the objects is in the comma list; a missing list lets everything pass. */
	static boolean anyIn(String list, JSONArray objects) {
		if (list == null)
			return true;
		for (int i = 0; i < objects.length(); i++)
			if (in(list, objects.optJSONObject(i).opt("id")))
				return true;
		return false;
	}

	static String money(double value) {
		return String.format(Locale.US, "%.2f", value);
	}

	JSONObject ref(Map<Integer, JSONObject> map, int id) throws JSONException {
		JSONObject o = map.get(id);
		return new JSONObject().put("id", id).put("name", o == null ? "" : o.getString("name"));
	}

	JSONArray refs(Map<Integer, JSONObject> map, JSONArray ids) throws JSONException {
		JSONArray out = new JSONArray();
		for (int i = 0; ids != null && i < ids.length(); i++)
			out.put(ref(map, ids.getInt(i)));
		return out;
	}

	static boolean released(JSONObject item) {
		return item.optInt("item_status") == 9 && item.optBoolean("is_active");
	}

	// ---------------------------------------------------------------- items

	/** The item as the app reads it (list, detail and download), with its display offers. */
	JSONObject item(JSONObject it, String base) throws JSONException {
		int id = it.getInt("id");
		int type = it.getInt("item_type_id");
		JSONObject brand = brands.get(it.getInt("brand_id"));
		JSONObject o = new JSONObject();
		o.put("id", id);
		o.put("name", it.getString("name"));
		o.put("edition_code", it.getString("edition_code"));
		o.put("item_type_id", type);
		o.put("item_type", new JSONObject().put("id", type).put("name", ITEM_TYPES[type]));
		o.put("brand_id", brand.getInt("id"));
		o.put("brand", ref(brands, brand.getInt("id")));
		o.put("vendor", ref(vendors, brand.getInt("vendor_id")));
		o.put("authors", it.has("authors") ? it.getJSONArray("authors") : new JSONArray());
		o.put("issue_number", it.has("issue_number") ? it.get("issue_number") : JSONObject.NULL);
		o.put("release_date", it.getString("release_date"));
		o.put("description", it.getString("description"));
		o.put("content_type", it.getInt("content_type"));
		o.put("item_status", it.getInt("item_status"));
		o.put("is_active", it.getBoolean("is_active"));
		o.put("is_latest", isLatest(it));
		o.put("popularity", popularity(it));
		o.put("media_base_url", base + "media/");
		o.put("thumb_image_normal", "covers/" + it.getString("edition_code") + ".png");
		o.put("thumb_image_highres", "covers/" + it.getString("edition_code") + "_highres.png");
		o.put("image_normal", "covers/" + it.getString("edition_code") + "_page.png");
		o.put("parental_control_id", it.getInt("parental_control_id"));
		o.put("parental_control", ref(parentalControls, it.getInt("parental_control_id")));
		o.put("countries", refs(countries, it.getJSONArray("country_ids")));
		o.put("allowed_countries", it.getJSONArray("allowed_countries"));
		o.put("restricted_countries", it.getJSONArray("restricted_countries"));
		o.put("categories", refs(categories, it.getJSONArray("category_ids")));
		o.put("languages", refs(languages, it.getJSONArray("language_ids")));
		o.put("display_offers", displayOffers(it, base));
		return o;
	}

	int popularity(JSONObject it) {
		Integer sold = sales.get(it.optInt("id"));
		return it.optInt("popularity") + (sold == null ? 0 : sold * 10);
	}

	/** The newest released edition of its brand. */
	boolean isLatest(JSONObject it) {
		for (JSONObject other : items.values()) {
			if (other.optInt("brand_id") == it.optInt("brand_id") && released(other)
					&& other.optString("release_date").compareTo(it.optString("release_date")) > 0)
				return false;
		}
		return released(it);
	}

	/** The active offers that sell the item, by offer type (single first). */
	List<JSONObject> offersOf(JSONObject it) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject offer : offers.values()) {
			if (offer.optBoolean("is_active", true)
					&& (contains(offer.optJSONArray("items"), it.optInt("id"))
							|| contains(offer.optJSONArray("brands"), it.optInt("brand_id"))))
				list.add(offer);
		}
		Collections.sort(list, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return a.optInt("offer_type_id") - b.optInt("offer_type_id");
			}
		});
		return list;
	}

	JSONArray displayOffers(JSONObject it, String base) throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject offer : offersOf(it))
			out.put(offerEntry(offer, base));
		return out;
	}

	/** The offer's discount while it runs, else null. */
	static JSONObject discount(JSONObject offer) {
		JSONObject d = offer.optJSONObject("discount");
		if (d == null || ScoopServer.parse(d.optString("valid_to")).before(new Date()))
			return null;
		return d;
	}

	/** An entry of display_offers and platforms_offers. */
	JSONObject offerEntry(JSONObject offer, String base) throws JSONException {
		int id = offer.getInt("id");
		JSONObject e = new JSONObject();
		e.put("offer_id", id);
		e.put("offer_type_id", offer.getInt("offer_type_id"));
		e.put("offer_name", offer.getString("name"));
		e.put("is_free", offer.getBoolean("is_free"));
		e.put("platform_id", PLATFORM_ANDROID);
		e.put("price_usd", money(offer.getDouble("price_usd")));
		e.put("price_idr", money(offer.getDouble("price_idr")));
		e.put("price_point", offer.getInt("price_point"));
		e.put("tier_id", offer.getInt("tier_id"));
		e.put("tier_code", offer.isNull("tier_code") ? JSONObject.NULL : offer.getString("tier_code"));
		e.put("media_base_url", base + "media/");
		e.put("image_normal", "offers/" + id + ".png");
		e.put("image_highres", "offers/" + id + "_highres.png");
		JSONObject d = discount(offer);
		if (d != null) {
			e.put("discount_id", new JSONArray().put(d.getInt("id")));
			e.put("discount_name", d.getString("name"));
			e.put("discount_tag", d.getString("tag"));
			e.put("discount_price_usd", money(discounted(offer.getDouble("price_usd"), d.getInt("percent"), "USD")));
			e.put("discount_price_idr", money(discounted(offer.getDouble("price_idr"), d.getInt("percent"), "IDR")));
			e.put("discount_price_point", (int) discounted(offer.getInt("price_point"), d.getInt("percent"), "PTS"));
			e.put("discount_paymentgateway_id", d.getJSONArray("payment_gateway_ids"));
		}
		return e;
	}

	/** A price less a percentage, rounded as the currency counts (cents, whole rupiah or points). */
	static double discounted(double price, int percent, String currency) {
		double value = price * (100 - percent) / 100;
		return "USD".equals(currency) ? Math.round(value * 100) / 100.0 : Math.round(value);
	}

	/** The offer's price in the gateway's currency, less its running discount where the gateway has it. */
	double price(JSONObject offer, JSONObject gateway) throws JSONException {
		String currency = gateway.getString("currency");
		double price = "USD".equals(currency) ? offer.getDouble("price_usd")
				: "PTS".equals(currency) ? offer.getInt("price_point") : offer.getDouble("price_idr");
		JSONObject d = discount(offer);
		if (d != null && (d.getJSONArray("payment_gateway_ids").length() == 0
				|| contains(d.getJSONArray("payment_gateway_ids"), gateway.getInt("id"))))
			price = discounted(price, d.getInt("percent"), currency);
		return price;
	}

	/** Items from source that match the query, ordered and paged, as {items, metadata}. */
	JSONObject items(Req r, Collection<JSONObject> source, String defaultOrder, String text) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject it : source) {
			JSONObject o = item(it, r.base);
			if (matches(o, r.query, text))
				list.add(o);
		}
		sort(list, r.q("order") != null ? r.q("order") : defaultOrder);
		return page(list, r, "items");
	}

	/** The item filters of the app's queries, on a rendered item. */
	boolean matches(JSONObject o, Map<String, String> q, String text) throws JSONException {
		JSONArray offers = o.getJSONArray("display_offers");
		if (!in(q.get("item_status"), o.get("item_status")) || !in(q.get("is_active"), o.get("is_active"))
				|| !in(q.get("item_type_id"), o.get("item_type_id")) || !in(q.get("id"), o.get("id"))
				|| !in(q.get("item_id"), o.get("id")) || !in(q.get("brand_id"), o.get("brand_id"))
				|| !in(q.get("vendor_id"), o.getJSONObject("vendor").get("id"))
				|| !in(q.get("parental_control_id"), o.get("parental_control_id"))
				|| !anyIn(q.get("country_id"), o.getJSONArray("countries"))
				|| !anyIn(q.get("countries"), o.getJSONArray("countries"))
				|| !anyIn(q.get("language_id"), o.getJSONArray("languages"))
				|| !anyIn(q.get("category_id"), o.getJSONArray("categories")))
			return false;
		if (q.get("is_free") != null && (offers.length() == 0
				|| offers.getJSONObject(0).getBoolean("is_free") != Boolean.parseBoolean(q.get("is_free"))))
			return false;
		if (q.get("is_buffet") != null) {
			boolean buffet = false;
			for (int i = 0; i < offers.length(); i++)
				buffet |= offers.getJSONObject(i).getInt("offer_type_id") == 4;
			if (buffet != ("1".equals(q.get("is_buffet")) || "true".equals(q.get("is_buffet"))))
				return false;
		}
		String date = o.getString("release_date");
		if ((q.get("release_date__lt") != null && date.compareTo(q.get("release_date__lt")) >= 0)
				|| (q.get("release_date__lte") != null && date.compareTo(q.get("release_date__lte")) > 0)
				|| (q.get("release_date__gt") != null && date.compareTo(q.get("release_date__gt")) <= 0)
				|| (q.get("release_date__gte") != null && date.compareTo(q.get("release_date__gte")) < 0))
			return false;
		if (text != null) {
			String hay = searchText(o);
			for (String word : text.toLowerCase(Locale.US).split("\\s+"))
				if (!hay.contains(word))
					return false;
		}
		return true;
	}

	/** Name, brand, vendor and authors, lower case. */
	static String searchText(JSONObject o) throws JSONException {
		StringBuilder sb = new StringBuilder(o.getString("name")).append(' ')
				.append(o.getJSONObject("brand").getString("name")).append(' ')
				.append(o.getJSONObject("vendor").getString("name"));
		JSONArray authors = o.getJSONArray("authors");
		for (int i = 0; i < authors.length(); i++)
			sb.append(' ').append(authors.getJSONObject(i).getString("name"));
		return sb.toString().toLowerCase(Locale.US);
	}

	/** Orders by "field,-field" (minus = descending); numbers numerically, the rest as text. */
	static void sort(List<JSONObject> list, String order) {
		if (order == null)
			return;
		final String[] fields = order.split(",");
		Collections.sort(list, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				for (String f : fields) {
					boolean desc = f.startsWith("-");
					String name = desc ? f.substring(1) : f;
					Object x = a.opt(name), y = b.opt(name);
					int c;
					if (x instanceof Number && y instanceof Number)
						c = Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue());
					else
						c = String.valueOf(x).compareToIgnoreCase(String.valueOf(y));
					if (c != 0)
						return desc ? -c : c;
				}
				return 0;
			}
		});
	}

	/** One page (offset, limit) of the list as {key: [...], metadata: {resultset}}. */
	static JSONObject page(List<JSONObject> list, Req r, String key) throws Exception {
		int offset = Math.max(0, r.qInt("offset", 0));
		int limit = Math.max(0, r.qInt("limit", list.size()));
		JSONArray out = new JSONArray();
		for (int i = offset; i < list.size() && i < offset + limit; i++)
			out.put(list.get(i));
		JSONObject resultset = new JSONObject().put("count", list.size()).put("offset", offset).put("limit", limit);
		return new JSONObject().put(key, out).put("metadata", new JSONObject().put("resultset", resultset));
	}

	/** Up to ten names of released items, brands and authors with a word that starts with the text. */
	JSONObject suggestions(String text) throws JSONException {
		TreeSet<String> found = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
		String t = text == null ? "" : text.trim().toLowerCase(Locale.US);
		if (t.length() > 0) {
			for (JSONObject it : items.values()) {
				if (!released(it))
					continue;
				List<String> names = new ArrayList<String>();
				names.add(it.getString("name"));
				names.add(brands.get(it.getInt("brand_id")).getString("name"));
				JSONArray authors = it.optJSONArray("authors");
				for (int i = 0; authors != null && i < authors.length(); i++)
					names.add(authors.getJSONObject(i).getString("name"));
				for (String name : names) {
					String n = name.toLowerCase(Locale.US);
					if (n.startsWith(t) || n.contains(" " + t))
						found.add(name);
				}
			}
		}
		JSONArray out = new JSONArray();
		for (String s : found) {
			if (out.length() == 10)
				break;
			out.put(s);
		}
		return new JSONObject().put("suggestions", out);
	}

	/** Released items of the same type that share a category or the vendor, closest first. */
	JSONObject recommendations(Req r, int itemId) throws Exception {
		JSONObject base = item(find(items, itemId, "Item"), r.base);
		List<JSONObject> list = new ArrayList<JSONObject>();
		final Map<Integer, Integer> score = new HashMap<Integer, Integer>();
		for (JSONObject it : items.values()) {
			JSONObject o = item(it, r.base);
			if (o.getInt("id") == itemId || o.getInt("item_type_id") != base.getInt("item_type_id") || !matches(o, r.query, null))
				continue;
			int s = 0;
			JSONArray cats = o.getJSONArray("categories");
			for (int i = 0; i < cats.length(); i++)
				if (anyIn(String.valueOf(cats.getJSONObject(i).getInt("id")), base.getJSONArray("categories")))
					s += 2;
			if (o.getJSONObject("vendor").getInt("id") == base.getJSONObject("vendor").getInt("id"))
				s += 1;
			if (s > 0) {
				score.put(o.getInt("id"), s * 100000 + o.getInt("popularity"));
				list.add(o);
			}
		}
		if (r.q("order") != null) {
			sort(list, r.q("order"));
		} else {
			Collections.sort(list, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject a, JSONObject b) {
					return score.get(b.optInt("id")) - score.get(a.optInt("id"));
				}
			});
		}
		return page(list, r, "items");
	}

	// ---------------------------------------------------------------- lists beside the items

	/** The categories of a media type; with a country, language or buffet filter only those with such items. */
	JSONObject categories(Req r) throws Exception {
		Map<String, String> q = new HashMap<String, String>();
		q.put("item_status", "9");
		q.put("is_active", "true");
		for (String key : new String[] {"countries", "language_id", "is_buffet"})
			if (r.q(key) != null)
				q.put(key, r.q(key));
		boolean filtered = q.size() > 2;
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject c : categories.values()) {
			int type = c.getInt("item_type_id");
			if (!in(r.q("item_type_id"), type))
				continue;
			if (filtered) {
				q.put("category_id", String.valueOf(c.getInt("id")));
				boolean any = false;
				for (JSONObject it : items.values())
					any |= matches(item(it, r.base), q, null);
				if (!any)
					continue;
			}
			String icon = "images/1/category_icons/" + c.getInt("id") + ".png";
			list.add(new JSONObject().put("id", c.getInt("id")).put("category_id", c.getInt("id"))
					.put("name", c.getString("name")).put("category_name", c.getString("name"))
					.put("category_code", c.getString("name").toUpperCase(Locale.US).replaceAll("[^A-Z]+", "_"))
					.put("icon_image_normal", icon).put("category_icon", icon).put("media_base_url", r.base + "media/")
					.put("item_type_id", type).put("media_type_id", type).put("media_type_name", ITEM_TYPES[type]));
		}
		sort(list, r.q("order") != null ? r.q("order") : "name");
		return page(list, r, "categories");
	}

	JSONObject countries(Req r) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject c : countries.values())
			list.add(new JSONObject().put("id", c.getInt("id")).put("name", c.getString("name"))
					.put("code_alpha2", c.getString("code_alpha2")).put("media_base_url", r.base + "media/")
					.put("icon_image_normal", "images/1/country_icons/" + c.getString("code_alpha2") + ".png"));
		sort(list, r.q("order") != null ? r.q("order") : "name");
		return page(list, r, "countries");
	}

	JSONObject languages(Req r) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject l : languages.values())
			list.add(new JSONObject().put("id", l.getInt("id")).put("name", l.getString("name"))
					.put("code", l.getString("code")).put("media_base_url", r.base + "media/")
					.put("icon_image_normal", "images/1/language_icons/" + l.getString("code") + ".png"));
		sort(list, r.q("order") != null ? r.q("order") : "name");
		return page(list, r, "languages");
	}

	/** Offers by id, type, status, activity and platform, or the offers of one item (related_item_id). */
	JSONObject offers(Req r) throws Exception {
		JSONObject related = r.q("related_item_id") == null ? null
				: find(items, r.qInt("related_item_id", 0), "Item");
		List<JSONObject> sellers = related == null ? null : offersOf(related);
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject offer : offers.values()) {
			boolean active = offer.optBoolean("is_active", true);
			if (!in(r.q("offer_id"), offer.getInt("id")) || !in(r.q("offer_type_id"), offer.getInt("offer_type_id"))
					|| !in(r.q("is_active"), active) || !in(r.q("offer_status"), active ? 7 : 8)
					|| !in(r.q("platform_id"), PLATFORM_ANDROID) || (sellers != null && !sellers.contains(offer)))
				continue;
			int type = offer.getInt("offer_type_id");
			list.add(new JSONObject().put("id", offer.getInt("id")).put("name", offer.getString("name"))
					.put("offer_type_id", type).put("offer_type", new JSONObject().put("id", type).put("name", OFFER_TYPES[type]))
					.put("offer_status", active ? 7 : 8).put("is_active", active).put("is_free", offer.getBoolean("is_free"))
					.put("items", refs(items, offer.optJSONArray("items"))).put("brands", refs(brands, offer.optJSONArray("brands")))
					.put("platforms_offers", new JSONArray().put(offerEntry(offer, r.base))));
		}
		sort(list, r.q("order"));
		return page(list, r, "offers");
	}

	/** Active banners of the client, running now, optionally of one type. */
	JSONObject banners(Req r) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray banners = data.getJSONArray("banners");
		Date now = new Date();
		for (int i = 0; i < banners.length(); i++) {
			JSONObject b = banners.getJSONObject(i);
			if (!in(r.q("is_active"), b.getBoolean("is_active")) || !in(r.q("banner_type"), b.getInt("banner_type"))
					|| (r.q("client_id") != null && !contains(b.getJSONArray("client_ids"), r.q("client_id")))
					|| ScoopServer.parse(b.getString("valid_from")).after(now)
					|| ScoopServer.parse(b.getString("valid_to")).before(now))
				continue;
			list.add(new JSONObject().put("id", b.getInt("id")).put("banner_type", b.getInt("banner_type"))
					.put("name", b.getString("name")).put("description", b.getString("description"))
					.put("media_base_url", r.base + "media/").put("image_normal", "banners/" + b.getString("image") + ".png")
					.put("image_highres", "banners/" + b.getString("image") + "_highres.png")
					.put("valid_from", b.getString("valid_from")).put("valid_to", b.getString("valid_to"))
					.put("term_and_condition", b.getString("term_and_condition"))
					.put("payload", b.getString("payload").replace("{base}", r.base))
					.put("countries", b.getJSONArray("countries")).put("info", b.getString("info"))
					.put("is_active", b.getBoolean("is_active")).put("client_id", r.q("client_id") == null ? 2 : r.qInt("client_id", 2)));
		}
		return page(list, r, "banners");
	}

	JSONObject campaign(int id) throws Exception {
		JSONObject c = find(campaigns, id, "Campaign");
		return new JSONObject().put("id", id).put("name", c.getString("name")).put("items", refs(items, c.getJSONArray("items")));
	}

	JSONObject campaignItems(Req r, int id) throws Exception {
		JSONArray ids = find(campaigns, id, "Campaign").getJSONArray("items");
		List<JSONObject> source = new ArrayList<JSONObject>();
		for (int i = 0; i < ids.length(); i++)
			source.add(items.get(ids.getInt(i)));
		return items(r, source, null, null);
	}

	JSONObject gateways(Req r) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject g : gateways.values()) {
			if (!in(r.q("is_active"), g.getBoolean("is_active"))
					|| (r.q("client_id") != null && !contains(g.getJSONArray("client_ids"), r.q("client_id"))))
				continue;
			list.add(new JSONObject().put("id", g.getInt("id")).put("name", g.getString("name"))
					.put("is_active", g.getBoolean("is_active"))
					.put("currency", new JSONObject().put("iso4217_code", g.getString("currency")))
					.put("icon_image_normal", "images/1/payment_gateways/" + g.getInt("id") + ".png")
					.put("mnc", g.optString("mnc")).put("mcc", g.optString("mcc")));
		}
		return page(list, r, "payment_gateways");
	}

	/** The caller's location, from the first geoip entry whose prefix its address starts with. */
	JSONObject geoip(Req r) throws JSONException {
		JSONArray table = data.getJSONArray("geoip");
		JSONObject geo = table.getJSONObject(table.length() - 1);
		for (int i = table.length() - 1; i >= 0; i--)
			if (r.remote.startsWith(table.getJSONObject(i).getString("prefix")))
				geo = table.getJSONObject(i);
		JSONObject country = null;
		for (JSONObject c : countries.values())
			if (c.getString("code_alpha2").equals(geo.getString("country")))
				country = c;
		return new JSONObject()
				.put("country", new JSONObject().put("name", country.getString("name")).put("code_alpha2", country.getString("code_alpha2")))
				.put("city", new JSONObject().put("name", geo.getString("city")))
				.put("location", new JSONObject().put("latitude", geo.getDouble("latitude")).put("longitude", geo.getDouble("longitude")))
				.put("traits", new JSONObject().put("ip_address", r.remote));
	}

	// ---------------------------------------------------------------- media

	/** Images under media/ (covers, banners, icons) drawn on the fly; pages as small HTML. */
	Reply media(Req r) throws Exception {
		if (r.path.endsWith(".html"))
			return Reply.html(200, "SCOOP", "Promotion: " + r.path.substring(r.path.lastIndexOf('/') + 1).replace(".html", ""));
		if (!r.path.endsWith(".png") && !r.path.endsWith(".jpg"))
			throw new ApiError(404, 404, "No such file: " + r.path);
		boolean big = r.path.contains("highres");
		BufferedImage image = new BufferedImage(big ? 240 : 60, big ? 320 : 80, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(r.path.hashCode() & 0xffffff));
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, r.path.endsWith(".png") ? "png" : "jpg", out);
		return Reply.bytes(200, r.path.endsWith(".png") ? "image/png" : "image/jpeg", out.toByteArray());
	}
}
