/*
 * Checks which product ids the store grid's request manager returns for each list type, setting it
 * up only through the saved Filter preferences. The page helper stores the store type and sends
 * one request with a fresh Calls recorder. It awaits the "ok" reply, turns the JSON into models
 * with processResultStore and keeps only their ids, in order. Each test sets one more preference
 * (media, category or parental control) before calling it.
 */
package com.torberio.scoop.manager;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.SharedPreferences;

import com.torberio.scoop.config.Global;
import com.torberio.scoop.model.EditionProductModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The store grid's lists, asked as EditionGridViewStore does: filters from the saved Filter prefs. */
@RunWith(RobolectricTestRunner.class)
public class StoreListsTest {

	private final Activity activity = Calls.activity();
	/**
	 * Filters written to this preference file are picked up through getParamFilterUrl when each
	 * page is requested.
	 */
	private final SharedPreferences prefs = activity.getSharedPreferences("com.torberio.scoop", 0);
	private final RequestItemsManager items = new RequestItemsManager(activity);

	/** The ids of one page of the store list of the given store type (1 latest, 3 free, 2 popular). */
	private List<String> page(int storeType, int limit, int offset) throws Exception {
		// Committed before getParamFilterUrl runs on the request line, so the request carries this
		// store type.
		prefs.edit().putInt("Prefs.Filter.Store", storeType).commit();
		Calls calls = new Calls();
		items.requestItemStore(calls, 1, 0, limit, offset, 1, items.getParamFilterUrl());
		ArrayList<EditionProductModel> models = items.processResultStore(true, calls.await("ok").json(), null);
		List<String> ids = new ArrayList<String>();
		for (EditionProductModel model : models)
			ids.add(model.getProductID());
		return ids;
	}

	@Test
	public void latestMagazinesComePageByPage() throws Exception {
		// Limit 2 at offsets 0 and 2 gives two pages that follow on without overlap.
		assertEquals(Arrays.asList("1005", "1007"), page(1, 2, 0));
		assertEquals(Arrays.asList("1002", "1006"), page(1, 2, 2));
	}

	@Test
	public void freeListHoldsOnlyFreeItems() throws Exception {
		prefs.edit().putInt("Prefs.Filter.Media", 2).commit();
		assertEquals(Arrays.asList("2004"), page(3, 24, 0));
	}

	@Test
	public void popularListFollowsTheCategoryFilter() throws Exception {
		prefs.edit().putString("Prefs.Filter.Category.1", "{category_id:11}").commit();
		assertEquals(Arrays.asList("1002", "1001"), page(2, 24, 0));
	}

	@Test
	public void parentalControlHidesAdultItems() throws Exception {
		prefs.edit().putBoolean(Global.PARENTAL_CONTROL_IS_ENABLE, true).commit();
		// With parental control on, the first three latest ids skip 1007, which comes second
		// without it.
		assertEquals(Arrays.asList("1005", "1002", "1006"), page(1, 3, 0));
	}
}
