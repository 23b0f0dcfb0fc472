package com.torberio.scoop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.torberio.scoop.application.AppDelegate;
import com.torberio.scoop.component.HttpService;
import com.torberio.scoop.config.Global;
import com.torberio.scoop.model.EditionProductModel;
import com.torberio.scoop.store.element.StoreGridView_StickyHeaders;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Test
	public void itemPageShowsTheServersDetail() throws Exception {
		Intent intent = new Intent(AppDelegate.getContext(), StoreDetailActivity.class).putExtra("id", 1005)
				.putExtra("edition_detail", "{id:1005,name:'Gaya Kota July 2015'}").putExtra("purchase_tracker", "[]");
		Activity detail = Robolectric.buildActivity(StoreDetailActivity.class, intent).setup().get();
		StartTest.waitForNetwork(3000);
		StartTest.print("detail", detail);
		assertTrue(text(detail).contains("[Nusantara Media Group]"));
		assertTrue(text(detail).contains("[Holiday special: twenty weekend trips.]"));
	}

	@Test
	public void publisherLinkListsThePublishersItems() throws Exception {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("scoop://publisher?id=101&title=Nusantara"));
		Activity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		StartTest.waitForNetwork(3000);
		StoreGridView_StickyHeaders grid = StartTest.find(search.getWindow().getDecorView(), StoreGridView_StickyHeaders.class);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			if (grid.getAdapter().getItem(i) instanceof EditionProductModel)
				names.add(((EditionProductModel) grid.getAdapter().getItem(i)).getProductName());
		JSONArray items = new JSONObject(new HttpService().connectToServiceWithHeader("application/json",
				Global.COR_RETRIEVE_ITEM_URL + "?vendor_id=101&item_status=9&is_active=true&order=-release_date", "", "GET", null, false, null)
				.getResponseBody()).getJSONArray("items");
		List<String> expected = new ArrayList<String>();
		for (int i = 0; i < items.length(); i++)
			expected.add(items.getJSONObject(i).getString("name"));
		assertTrue(names.size() > 0);
		assertEquals(expected, names);
	}

	private static String text(Activity activity) {
		StringBuilder text = new StringBuilder();
		StartTest.collect(activity.getWindow().getDecorView(), text);
		return text.toString();
	}
}
