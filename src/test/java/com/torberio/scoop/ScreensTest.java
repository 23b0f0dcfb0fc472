/*
 * Robolectric tests of the store's item page, deep links, infinite scroll with pull-to-refresh,
 * and search suggestions. The app's screens are driven against the backend replacement. Where
 * lists are compared, the expected names are fetched straight from the server with the same
 * filters the screen is expected to use. The tests then compare whole ordered lists through
 * SettingsScreensTest.names.
 */
package com.torberio.scoop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torberio.scoop.application.AppDelegate;
import com.torberio.scoop.component.HttpService;
import com.torberio.scoop.config.Global;
import com.torberio.scoop.store.element.StoreGridView_StickyHeaders;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Test
	public void itemPageShowsTheServersDetail() throws Exception {
		// Only an id and name are passed in. The publisher and description asserted below must
		// therefore come from the page's own server request.
		Intent intent = new Intent(AppDelegate.getContext(), StoreDetailActivity.class).putExtra("id", 1005)
				.putExtra("edition_detail", "{id:1005,name:'Gaya Kota July 2015'}").putExtra("purchase_tracker", "[]");
		Activity detail = Robolectric.buildActivity(StoreDetailActivity.class, intent).setup().get();
		StartTest.waitForNetwork(3000);
		StartTest.print("detail", detail);
		// The checks search the text StartTest.collect gathers from the whole view tree, not a
		// specific view.
		assertTrue(text(detail).contains("[Nusantara Media Group]"));
		assertTrue(text(detail).contains("[Holiday special: twenty weekend trips.]"));
	}

	@Test
	public void itemLinkWithABadIdShowsTheInvalidEditionDialog() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("scoop://detail?id=abc"));
		// The dialog is expected to be shown by the time the activity has been set up, paused and
		// stopped.
		Activity detail = Robolectric.buildActivity(StoreDetailActivity.class, intent).setup().pause().stop().get();
		assertEquals(detail.getString(R.string.cannot_load_edition_detail),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
	}

	@Test
	public void publisherLinkListsThePublishersItems() throws Exception {
		// The deep link's id becomes a vendor_id filter for the item query.
		assertLinkListsItems("scoop://publisher?id=101&title=Nusantara", "vendor_id=101");
	}

	/** A media link (as a media push opens it) names a brand. */
	@Test
	public void mediaLinkListsTheBrandsItems() throws Exception {
		// Here the id becomes a brand_id filter instead.
		assertLinkListsItems("scoop://media?id=201&title=Kabar%20Pekan", "brand_id=201");
	}

	/** The search screen that the link opens lists the server's items of the query, newest first. */
	private static void assertLinkListsItems(String link, String query) throws Exception {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		Activity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		StartTest.waitForNetwork(3000);
		// The expected list uses the same fixed filters as the screen: item_status=9, active only,
		// and descending release_date.
		JSONArray items = get(Global.COR_RETRIEVE_ITEM_URL + "?" + query + "&item_status=9&is_active=true&order=-release_date")
				.getJSONArray("items");
		List<String> expected = new ArrayList<String>();
		for (int i = 0; i < items.length(); i++)
			expected.add(items.getJSONObject(i).getString("name"));
		// A non-empty expectation keeps an empty screen from passing against an empty server
		// answer.
		assertTrue(expected.size() > 0);
		assertEquals(expected, SettingsScreensTest.names(search));
	}

	/** Scrolled to the end of the short list (the next page comes back empty), then pulled to refresh. */
	@Test
	public void refreshAfterScrollingToTheEndShowsEachItemOnce() throws Exception {
		Activity store = SettingsScreensTest.openStore();
		List<String> names = SettingsScreensTest.names(store);
		StoreGridView_StickyHeaders grid = StartTest.find(store.getWindow().getDecorView(), StoreGridView_StickyHeaders.class);
		// Selecting the last item triggers the next-page request, which comes back empty for this
		// short list.
		grid.setSelection(grid.getCount() - 1);
		StartTest.waitForNetwork(500);
		// The grid is returned to the top so that the swipe gesture below counts as a
		// pull-to-refresh.
		grid.setSelection(0);
		StartTest.waitForNetwork(100);
		View pull = store.findViewById(R.id.swipeRefreshLayout);
		// A synthetic down event followed by two moves drags 990 px downward to start the refresh.
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 100, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 1000, 0));
		StartTest.waitForNetwork(1000);
		assertTrue(names.size() > 0);
		// After the refresh, the names must equal the first load exactly, with no items duplicated
		// from the earlier paging.
		assertEquals(names, SettingsScreensTest.names(store));
	}

	@Test
	public void searchShowsTheServersSuggestionsAndListsTheChosenOnesItems() throws Exception {
		Activity store = SettingsScreensTest.openStore();
		store.findViewById(R.id.btn_search).performClick();
		// The search screen is built from the intent the store started, so any extras the store
		// sets are kept.
		Activity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(store).getNextStartedActivity()).setup().get();
		StartTest.waitForNetwork(1000);
		((EditText) search.findViewById(R.id.search_edition)).setText("kab");
		// the suggestions are asked for once typing has paused half a second
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		StartTest.waitForNetwork(1000);
		ListView suggestions = (ListView) search.findViewById(R.id.suggestion_list);
		assertEquals(View.VISIBLE, suggestions.getVisibility());
		JSONArray expected = get(Global.COR_SEARCH_SUGGESTION_URL.replace("{query}", "kab")).getJSONArray("suggestions");
		assertTrue(expected.length() > 0);
		// Suggestions must match the server's list in both count and order.
		assertEquals(expected.length(), suggestions.getAdapter().getCount());
		for (int i = 0; i < expected.length(); i++)
			assertEquals(expected.getString(i), suggestions.getAdapter().getItem(i));

		// tapping the first one searches for it
		suggestions.performItemClick(null, 0, 0);
		StartTest.waitForNetwork(2000);
		// The chosen suggestion is URL-encoded into the item search query and combined with the
		// same status, activity and ordering filters as in the link tests.
		JSONArray items = get(Global.COR_SEARCH_ITEMS_URL.replace("{query}", URLEncoder.encode(expected.getString(0), "UTF-8"))
				+ "&item_status=9&is_active=true&order=-release_date").getJSONArray("items");
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < items.length(); i++)
			names.add(items.getJSONObject(i).getString("name"));
		assertTrue(names.size() > 0);
		assertEquals(names, SettingsScreensTest.names(search));
	}

	/**
	 * Sends a GET with an empty body through the app's HttpService and parses the reply as a JSON
	 * object.
	 */
	private static JSONObject get(String url) throws Exception {
		return new JSONObject(new HttpService().connectToServiceWithHeader("application/json", url, "", "GET", null, false, null).getResponseBody());
	}

	/**
	 * Joins the text StartTest.collect finds under the decor view into one string for the contains
	 * checks.
	 */
	private static String text(Activity activity) {
		StringBuilder text = new StringBuilder();
		StartTest.collect(activity.getWindow().getDecorView(), text);
		return text.toString();
	}
}
