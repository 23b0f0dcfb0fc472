/*
 * Tests that drive store views and screens whose rows load in the background, then check row
 * texts, the selection marks and what a tap saves or starts. Every test waits through idleUntil,
 * which polls a condition and idles the main looper until it holds or five seconds pass.
 * idleUntilCount adds an assertion on the final row count. Each test first sets any saved state
 * the view reads, such as location, chosen country or media type. It then starts loading, waits,
 * and inspects rows built by the adapter, using text() to read labels.
 */
package com.torberio.scoop.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.torberio.scoop.CurrentPromoActivity;
import com.torberio.scoop.CurrentPromoDetailActivity;
import com.torberio.scoop.R;
import com.torberio.scoop.SearchActivity;
import com.torberio.scoop.component.banner.Banners;
import com.torberio.scoop.element.GlobalLoadingView;
import com.torberio.scoop.manager.CountryManager;
import com.torberio.scoop.model.Filter;
import com.torberio.scoop.store.adapter.BannerAdapter;
import com.torberio.scoop.store.element.BuffetDialogView;
import com.torberio.scoop.store.element.CountryListView;
import com.torberio.scoop.store.element.FilterCategoryGridView;
import com.torberio.scoop.store.element.MainFeatureSideMenuListView;
import com.torberio.scoop.store.listener.BannerListener;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Store parts whose rows come from the backend replacement through the app's managers. */
@RunWith(RobolectricTestRunner.class)
public class StoreListsTest {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/**
	 * Returns quietly when the five seconds run out, so callers must assert on the outcome
	 * themselves. Each round idles the main looper so work posted to it while the test thread
	 * waits, such as adapter updates, gets to run.
	 */
	static void idleUntil(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (!done.call() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * The count is copied into a final local so the anonymous Callable can read it. The closing
	 * assertEquals reports the actual count when the wait timed out.
	 */
	static void idleUntilCount(final Adapter adapter, int count) throws Exception {
		final int wanted = count;
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return adapter.getCount() == wanted;
			}
		});
		assertEquals(count, adapter.getCount());
	}

	/**
	 * Throws if the id is missing from the row or is not a TextView.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void bannersKeepOnlyThoseShownInTheDeviceCountry() throws Exception {
		// The saved location carries country code SG, which the banner load reads to keep only
		// banners shown in that country.
		activity.getSharedPreferences("com.torberio.scoop", 0).edit()
				.putString("pref.scoop.json.location", "{country:{code_alpha2:'SG'}}").commit();
		// A one-element array lets the anonymous listener hand the loaded adapter back to the
		// test.
		final BannerAdapter[] loaded = new BannerAdapter[1];
		final ArrayList<Integer> tapped = new ArrayList<Integer>();
		Banners banners = new Banners(activity);
		banners.setBannerListener(new BannerListener() {
			public void bannerOnLoad(BannerAdapter holder) {
				loaded[0] = holder;
			}

			public void bannerOnClick(JSONObject banner) {
				tapped.add(banner.optInt("id"));
			}

			public void bannerDynamicPremium(String bundalingCode) {
			}
		});
		// Loading is asynchronous, so the test waits until bannerOnLoad has delivered the adapter.
		banners.loadBanner(Banners.REQUEST_ALL_BANNER_TAG);
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return loaded[0] != null;
			}
		});

		// instantiateItem needs a container, so a bare ViewPager is used. Each page is built and
		// its image tapped, and the listener records the banner id in page order.
		ViewPager pager = new ViewPager(activity);
		for (int i = 0; i < loaded[0].getCount(); i++)
			((View) loaded[0].instantiateItem(pager, i)).findViewById(R.id.imgBanner).performClick();
		// banner 2 is for Indonesia only; the extra last page repeats the first banner
		assertEquals(Arrays.asList(1, 3, 4, 1), tapped);
	}

	/** A landscape image narrower than the screen once scaled to the banner's height is not cropped. */
	@Test
	public void bannerImageNarrowerThanTheScreenKeepsItsWidth() {
		// A 100 by 100 source is square, so once scaled to the banner's height its width must
		// still equal that height.
		Bitmap banner = new BannerAdapter(new JSONArray(), activity).transform(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
		assertEquals(banner.getHeight(), banner.getWidth());
	}

	@Test
	public void countryListShowsTheServerCountriesAndMarksTheChosenOne() throws Exception {
		// Country id 2 is saved before loading, and the test expects it to mark the Singapore row
		// at position 3. Row 0 is the "All" entry in front of the server's countries, giving six
		// rows.
		CountryManager.saveCountryIdSelected(activity, 2);
		CountryListView view = new CountryListView(activity);
		view.loadData();
		Adapter adapter = view.getCountryAdapter();
		idleUntilCount(adapter, 6);

		assertEquals("All", text(adapter.getView(0, null, null), R.id.country_name));
		View singapore = adapter.getView(3, null, null);
		assertEquals("Singapore", text(singapore, R.id.country_name));
		assertEquals(View.VISIBLE, singapore.findViewById(R.id.country_icon_selected).getVisibility());
		assertEquals(View.INVISIBLE, adapter.getView(1, null, null).findViewById(R.id.country_icon_selected).getVisibility());
	}

	@Test
	public void sideMenuPromoEntryCountsTheActivePromos() throws Exception {
		// The single row counts four active promos, the same four that the promo screen test
		// lists.
		MainFeatureSideMenuListView view = new MainFeatureSideMenuListView(activity);
		view.loadData();
		Adapter adapter = view.getMainFeatureSideMenuAdapter();
		idleUntilCount(adapter, 1);

		View row = adapter.getView(0, null, null);
		assertEquals("Current Promo", text(row, R.id.txt_feature_name));
		assertEquals("4 active", text(row, R.id.txt_feature_count));
	}

	@Test
	public void premiumListShowsTheBrandsOfThePremiumOffer() throws Exception {
		BuffetDialogView dialog = new BuffetDialogView(activity);
		dialog.showPremiumListView(true, false);
		ListView list = (ListView) dialog.findViewById(R.id.premium_item_list);
		// Four brands are expected, checked in the order the adapter returns them.
		idleUntilCount(list.getAdapter(), 4);

		String[] brands = {"Gaya Kota", "Kabar Pekan", "Morning Straits Post", "Tech Monthly Asia"};
		for (int i = 0; i < brands.length; i++)
			assertEquals(brands[i], text(list.getAdapter().getView(i, null, list), R.id.brand_name));
	}

	@Test
	public void categoryPickerListsTheServerCategoriesAndSavesTheTappedOne() throws Exception {
		FilterCategoryGridView picker = new FilterCategoryGridView(activity);
		// The picker is made the activity's content so it sits in a window before loading.
		activity.setContentView(picker);
		// The media type is set before loadData, since the categories are loaded for it.
		picker.setMediaTypeId(1);
		picker.loadData();
		GridView grid = (GridView) picker.findViewById(R.id.category_grid);
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return picker.getFilterCategoryAdapter().getCount() > 1;
			}
		});
		// Moves the main looper clock two seconds ahead so delayed posts run before the overlay's
		// visibility is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// the loading overlay takes every touch, so it has to go once the categories are in
		assertEquals(View.GONE, ((GlobalLoadingView) picker.findViewById(R.id.global_loading_view)).getMainLayoutVisibility());

		// The item is read before the tap so its id can be compared with what the tap saves.
		JSONObject second = picker.getFilterCategoryAdapter().getItem(2);
		grid.performItemClick(null, 2, 2);
		// A fresh Filter reads the category id, so the tap must have stored it beyond the picker
		// itself.
		assertEquals(second.getInt("id"), new Filter(activity).getCategoryID());
		assertTrue(picker.getFilterCategoryAdapter().getItem(2).getBoolean("is_selected"));
	}

	@Test
	public void promoScreenListsTheActivePromosAndOpensTheTappedOne() throws Exception {
		CurrentPromoActivity screen = Robolectric.buildActivity(CurrentPromoActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.current_promo_list);
		idleUntilCount(list.getAdapter(), 4);

		View first = list.getAdapter().getView(0, null, list);
		assertEquals("Back to School", text(first, R.id.txt_banner_title));
		// The row view's own click opens the detail. getNextStartedActivity returns the intent it
		// started, which carries the promo's banner_id.
		first.performClick();
		Intent opened = shadowOf(screen).getNextStartedActivity();
		assertEquals(CurrentPromoDetailActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(1, opened.getIntExtra("banner_id", 0));
	}

	@Test
	public void campaignPromoOpensTheCampaignsItems() throws Exception {
		// Banner type 1 with payload "1" makes this a campaign promo. The icon and terms extras
		// are empty strings.
		Intent promo = new Intent(activity, CurrentPromoDetailActivity.class).putExtra("banner_type_id", 1).putExtra("payload", "1")
				.putExtra("icon_image_normal", "").putExtra("term_and_condition", "").putExtra("title_name", "Back to School");
		final CurrentPromoDetailActivity screen = Robolectric.buildActivity(CurrentPromoDetailActivity.class, promo).setup().get();
		// The button's work is asynchronous.
		screen.findViewById(R.id.layout_btn_current_promo).performClick();
		final Intent[] opened = new Intent[1];
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// getNextStartedActivity takes the intent off the queue, so the poll keeps the one
				// it got; a second call would return null.
				return (opened[0] = shadowOf(screen).getNextStartedActivity()) != null;
			}
		});
		assertEquals(SearchActivity.class.getName(), opened[0].getComponent().getClassName());
		assertEquals(SearchActivity.SEARCH_TYPE_CAMPAIGN.intValue(), opened[0].getIntExtra("search_type", 0));
		assertEquals("Back to School", opened[0].getStringExtra("name"));
	}
}
