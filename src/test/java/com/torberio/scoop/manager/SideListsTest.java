/*
 * Tests the managers for countries, languages, promos, side-menu banners and premium brands
 * through one pattern. Each test sets the shared Calls recorder as the listener, calls loadData
 * and awaits an "ok" event that carries the parsed list. It then calls loadData again to read the
 * cached raw reply. A first loadData returns null because nothing is cached yet; the second
 * returns a ResponseCacheModel whose JSON_RESPONSE the cached helper counts. One test removes the
 * active network to check that a failure reaches the listener with code 600.
 */
package com.torberio.scoop.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.torberio.scoop.application.AppDelegate;
import com.torberio.scoop.model.Auth;
import com.torberio.scoop.model.CountryModel;
import com.torberio.scoop.model.CurrentPromoModel;
import com.torberio.scoop.model.LanguageModel;
import com.torberio.scoop.model.PremiumListItemModel;
import com.torberio.scoop.model.ResponseCacheModel;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The lists beside the store: each arrives through its listener and is kept in the response cache. */
@RunWith(RobolectricTestRunner.class)
public class SideListsTest {

	private final Context context = AppDelegate.getContext();
	private final Auth auth = new Auth(context);
	private final Calls calls = new Calls();

	/**
	 * Counts the named array in the cached raw reply, which holds only the server's entries,
	 * unlike the country and language listener lists that start with one extra entry.
	 */
	private static int cached(ResponseCacheModel model, String key) throws Exception {
		return new JSONObject(model.JSON_RESPONSE).getJSONArray(key).length();
	}

	@Test
	public void countriesArriveAndAreCached() throws Exception {
		CountryManager countries = new CountryManager(context, auth);
		countries.setCountryManagerListener(calls);
		// Null from the first load means no cached reply yet, so the result can only come through
		// the listener.
		assertNull(countries.loadData());
		@SuppressWarnings("unchecked")
		ArrayList<CountryModel> list = (ArrayList<CountryModel>) calls.await("ok").value;
		// "All" first, then the server's five
		assertEquals(6, list.size());
		assertEquals("Indonesia", list.get(1).COUNTRY_NAME);
		// The second load returns the cache: five countries against six in the listener list, the
		// difference being the leading entry.
		assertEquals(5, cached(countries.loadData(), "countries"));
		// The cached load also produces an "ok" event, which is awaited here.
		calls.await("ok");
	}

	@Test
	public void languagesArriveAndAreCached() throws Exception {
		LanguageManager languages = new LanguageManager(context, auth);
		languages.setLanguageManagerListener(calls);
		assertNull(languages.loadData());
		@SuppressWarnings("unchecked")
		ArrayList<LanguageModel> list = (ArrayList<LanguageModel>) calls.await("ok").value;
		assertEquals(4, list.size());
		assertEquals("Bahasa Indonesia", list.get(1).LANGUAGE_NAME);
		// Three languages cached against four in the listener list: as with countries, one entry
		// comes ahead of the server's.
		assertEquals(3, cached(languages.loadData(), "languages"));
		calls.await("ok");
	}

	/** Promos ask the server only while nothing is cached. */
	@Test
	public void promosArriveOnceAndThenComeFromTheCache() throws Exception {
		CurrentPromoManager promos = new CurrentPromoManager(context, auth);
		promos.setCurrentPromoManagerListener(calls);
		assertNull(promos.loadData());
		@SuppressWarnings("unchecked")
		ArrayList<CurrentPromoModel> list = (ArrayList<CurrentPromoModel>) calls.await("ok").value;
		assertEquals(4, list.size());
		assertEquals("Back to School", list.get(0).TITLE_NAME);
		// No second event is awaited after this cached load, unlike the country, language and
		// side-menu tests.
		assertEquals(4, cached(promos.loadData(), "banners"));
	}

	@Test
	public void sideMenuBannersArriveAndAreCached() throws Exception {
		MainFeatureSideMenuManager menu = new MainFeatureSideMenuManager(context, auth);
		menu.setMainFeatureSideMenuListener(calls);
		assertNull(menu.loadData());
		@SuppressWarnings("unchecked")
		ArrayList<CurrentPromoModel> list = (ArrayList<CurrentPromoModel>) calls.await("ok").value;
		assertEquals(4, list.size());
		assertEquals(4, cached(menu.loadData(), "banners"));
		calls.await("ok");
	}

	@Test
	public void offlineRequestReachesTheFailureListener() throws Exception {
		// Clearing the shadow connectivity manager's active network makes the device look offline
		// to anything that checks it.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		CountryManager countries = new CountryManager(context, auth);
		countries.setCountryManagerListener(calls);
		countries.loadData();
		// 600 is the code the failure listener is expected to receive for a request made with no
		// network.
		assertEquals(600, calls.await("error").code);
	}

	@Test
	public void premiumBrandsAreTheBuffetOffersBrands() throws Exception {
		PremiumListItemManager premium = new PremiumListItemManager(context, auth);
		premium.setPremiumListItemManagerListener(calls);
		// Only the listener's list is checked here; the return value of loadData is not.
		premium.loadData();
		@SuppressWarnings("unchecked")
		ArrayList<PremiumListItemModel> list = (ArrayList<PremiumListItemModel>) calls.await("ok").value;
		assertEquals(4, list.size());
		assertEquals("Gaya Kota", list.get(0).BRAND_NAME);
	}
}
