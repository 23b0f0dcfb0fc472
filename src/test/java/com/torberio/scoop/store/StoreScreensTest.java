/*
 * Starts the store, search, store detail and library activities under Robolectric and checks that
 * their layouts give the expected custom view types. The tests also wait for the store's banner
 * pager and side menu to fill, and check that store billing still answers after a detail screen is
 * destroyed. startScreens is the shared startup used by the tablet test. Waiting reuses
 * StoreListsTest.idleUntil.
 */
package com.torberio.scoop.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.torberio.scoop.LibraryActivity;
import com.torberio.scoop.R;
import com.torberio.scoop.SearchActivity;
import com.torberio.scoop.StoreActivity;
import com.torberio.scoop.StoreDetailActivity;
import com.torberio.scoop.element.GlobalLoadingView;
import com.torberio.scoop.element.PurchaseActivity;
import com.torberio.scoop.element.LibraryLoadingView;
import com.torberio.scoop.element.NavigationBarView;
import com.torberio.scoop.iab.util.IabHelper;
import com.torberio.scoop.manager.LanguageManager;
import com.torberio.scoop.model.LanguageModel;
import com.torberio.scoop.store.element.EditionGridView;
import com.torberio.scoop.store.element.FilterCategoryGridView;
import com.torberio.scoop.store.element.PremiumListView;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The screens that host the step-3 views start on a tablet (the phone is the start and screen
 * tests' path): each of them inflates
 * its layouts (and the dialogs it builds up front) and looks its views up in them.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreScreensTest {

	private static Activity start(Class<? extends Activity> screen, Intent extras) {
		return Robolectric.buildActivity(screen, extras).setup().get();
	}

	/**
	 * findViewById gives null for a missing view and instanceof rejects null, so each check fails
	 * on an absent view as well as on a wrong type.
	 */
	private static StoreActivity startScreens() {
		StoreActivity store = (StoreActivity) start(StoreActivity.class, null);
		assertTrue(store.findViewById(R.id.filter_category_grid_view) instanceof FilterCategoryGridView);
		assertTrue(store.findViewById(R.id.buffet_dialog_view).findViewById(R.id.premium_list_view) instanceof PremiumListView);

		Activity search = start(SearchActivity.class, null);
		assertTrue(search.findViewById(R.id.navigation_bar_view) instanceof NavigationBarView);
		assertTrue(search.findViewById(R.id.search_grid_view) instanceof EditionGridView);

		// The detail screen needs an edition id, a JSON edition with the same id and a purchase
		// tracker, which is given as an empty array.
		Activity detail = start(StoreDetailActivity.class, new Intent().putExtra("id", 1001)
				.putExtra("edition_detail", "{id:1001,name:'Kabar Pekan'}").putExtra("purchase_tracker", "[]"));
		assertTrue(detail.findViewById(R.id.loading_detail) instanceof GlobalLoadingView);
		assertTrue(detail.findViewById(R.id.edition_grid_view) instanceof EditionGridView);

		assertTrue(start(LibraryActivity.class, null).findViewById(R.id.library_loading_view) instanceof LibraryLoadingView);
		// The store is returned so the caller can wait on its banner pager.
		return store;
	}

	@Test
	@Config(qualifiers = "large")
	public void tabletScreensStartWithTheirViewsAndTheStoreShowsTheBannerPager() throws Exception {
		// Waits until the pager holds any page; its first page must contain the banner image.
		final ViewPager pager = (ViewPager) startScreens().findViewById(R.id.view_pager);
		StoreListsTest.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return pager.getChildCount() > 0;
			}
		});
		assertNotNull(pager.getChildAt(0).findViewById(R.id.imgBanner));
	}

	@Test
	public void tappingTheLanguageTitleKeepsTheChosenLanguage() throws Exception {
		StoreActivity store = (StoreActivity) start(StoreActivity.class, null);
		final ListView side = (ListView) store.findViewById(R.id.list_side);
		StoreListsTest.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Waits for a language title past row 0 and for at least two rows after it, so
				// that the row two past the title exists.
				return languageTitle(side) > 0 && side.getCount() > languageTitle(side) + 2;
			}
		});
		int title = languageTitle(side);
		// Picks the language two rows below the title, then taps the title itself. The pick must
		// survive that tap, both on the model and in LanguageManager.
		side.performItemClick(null, title + 2, title + 2);
		LanguageModel chosen = (LanguageModel) side.getItemAtPosition(title + 2);
		side.performItemClick(null, title, title);
		assertTrue(chosen.IS_SELECTED);
		assertEquals(chosen.LANGUAGE_ID, LanguageManager.getLanguageIdSelected(store));
	}

	/** Google Play prices are still asked through the store's billing service once an item page has closed. */
	@Test
	public void storeKeepsItsBillingServiceAfterAnItemPageCloses() {
		// The store starts first; a detail screen is then created and destroyed before prices are
		// asked.
		start(StoreActivity.class, null);
		Robolectric.buildActivity(StoreDetailActivity.class, new Intent().putExtra("id", 1001)
				.putExtra("edition_detail", "{id:1001,name:'Kabar Pekan'}").putExtra("purchase_tracker", "[]")).setup().destroy();
		final Bundle[] details = new Bundle[1];
		PurchaseActivity.getLocalizedSkuDetail(Arrays.asList("com.torberio.scoop.tier1"), new IabHelper.IABSkuDetailListener() {
			public void OnSkuDetailListener(Bundle skuDetails) {
				details[0] = skuDetails;
			}
		});
		// No wait comes before this check, so the listener must have been called before
		// getLocalizedSkuDetail returned.
		assertNotNull(details[0]);
	}

	/** The side menu row just before the first language (title rows hold no item). */
	private static int languageTitle(ListView side) {
		// Title rows throw IndexOutOfBoundsException from getItemAtPosition, and are skipped. The
		// answer is one before the first LanguageModel row, so a language at row 5 gives 4, and a
		// list with no language gives -1.
		for (int i = 0; i < side.getCount(); i++) {
			try {
				if (side.getItemAtPosition(i) instanceof LanguageModel)
					return i - 1;
			} catch (IndexOutOfBoundsException title) {
			}
		}
		return -1;
	}
}
