/*
 * Tests store and library dialogs on one bare activity. The filter dialogs save the tapped choice
 * through Filter and report it to their listener. The free option is hidden when the dialog is
 * built for the buffet store. The premium banner swaps buttons according to a preference flag, and
 * the buffet error dialog maps permission results to messages. Every test that checks told writes
 * it through a listener first.
 */
package com.torberio.scoop.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.torberio.scoop.R;
import com.torberio.scoop.manager.BuffetManager.BUFFET_GRANT_PERMISSION_HANDLE;
import com.torberio.scoop.model.Filter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoreDialogsTest {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	/**
	 * A one-element array lets the anonymous listeners store the value they receive, where the
	 * test can read it afterwards.
	 */
	private final int[] told = {0};

	private View storeHeader() {
		// Inflates a fresh store header without a parent each time a FilterStoreDialog needs one.
		return LayoutInflater.from(activity).inflate(R.layout.header_menu_store, null);
	}

	private static int shown(Dialog dialog, int id) {
		return dialog.findViewById(id).getVisibility();
	}

	@Test
	public void storeFilterSavesTheTappedChoiceAndTellsTheGrid() {
		FilterStoreDialog dialog = new FilterStoreDialog(activity, false, storeHeader());
		dialog.setListenerFilterStore(new FilterStoreDialog.OnItemSelectedFilterStore() {
			public void OnItemSelectedFilterStore(int filterValue) {
				told[0] = filterValue;
			}
		});
		dialog.show();
		// With no saved choice, the latest option is the one shown as selected.
		assertEquals(View.VISIBLE, shown(dialog, R.id.img_latest_selected));

		dialog.findViewById(R.id.layoutPopular).performClick();
		// Tapping popular does three things: it saves filter type 2, passes 2 to the listener and
		// closes the dialog. A new dialog then shows popular as selected, so the choice was read
		// back from storage.
		assertEquals(2, new Filter(activity).getFilterStoreType());
		assertEquals(2, told[0]);
		assertFalse(dialog.isShowing());
		assertEquals(View.VISIBLE, shown(new FilterStoreDialog(activity, false, storeHeader()), R.id.img_popular_selected));
	}

	@Test
	public void freeFilterIsOfferedOnlyOutsideTheBuffetStore() {
		assertEquals(View.VISIBLE, shown(new FilterStoreDialog(activity, false, storeHeader()), R.id.layoutFree));
		// The boolean constructor argument decides the free option: false leaves it VISIBLE, true
		// makes it GONE.
		assertEquals(View.GONE, shown(new FilterStoreDialog(activity, true, storeHeader()), R.id.layoutFree));
	}

	@Test
	public void libraryFilterSavesTheTappedChoiceAndShowsItNextTime() {
		FilterItemLibraryDialog dialog = new FilterItemLibraryDialog(activity);
		dialog.setListenerFilterItemLibrary(new FilterItemLibraryDialog.OnFilterItemLibrarySelected() {
			public void OnItemSelectedFilterStore(int filterValue) {
				told[0] = filterValue;
			}
		});
		dialog.show();
		// Unlike the store dialog, the library dialog marks its choice through isSelected on the
		// image views rather than through visibility.
		assertTrue(dialog.findViewById(R.id.img_filter_all_selected).isSelected());

		dialog.findViewById(R.id.premium_filter_layout).performClick();
		// Premium is filter type 2 in the library as well. It is stored separately from the store
		// filter type.
		assertEquals(2, new Filter(activity).getFilterItemLibraryType());
		assertEquals(2, told[0]);
		assertFalse(dialog.isShowing());
		Dialog again = new FilterItemLibraryDialog(activity);
		// A fresh dialog reads the saved type back, so premium is selected and all is not.
		assertTrue(again.findViewById(R.id.img_filter_premium_selected).isSelected());
		assertFalse(again.findViewById(R.id.img_filter_all_selected).isSelected());
	}

	@Test
	public void premiumBannerOffersTheBuyButtonOnlyToNonPremiumUsers() {
		Dialog dialog = new BannerStoreBuffetDialog(activity, null);
		assertEquals(View.VISIBLE, shown(dialog, R.id.btnBannerScoopPremumBuffet));
		assertEquals(View.GONE, shown(dialog, R.id.btnBannerScoopPremumBuffetPurchsed));

		// Sets the premium flag in the app preference file. commit writes it at once, before the
		// next banner is built.
		activity.getSharedPreferences("com.torberio.scoop", 0).edit().putBoolean("Prefs.Premium.User", true).commit();
		dialog = new BannerStoreBuffetDialog(activity, null);
		assertEquals(View.GONE, shown(dialog, R.id.btnBannerScoopPremumBuffet));
		assertEquals(View.VISIBLE, shown(dialog, R.id.btnBannerScoopPremumBuffetPurchsed));
	}

	@Test
	public void buffetErrorSaysWhyReadingIsRefusedAndCloses() {
		// Each permission failure chooses its own string: an expired subscription gives
		// fail_subscription_expired, and an expired server sync gives fail_incosistent_local_time.
		Dialog expired = new BuffetErrorDialog(activity, BUFFET_GRANT_PERMISSION_HANDLE.buffetPermissionFailSubscriptionExpired);
		assertEquals(activity.getString(R.string.fail_subscription_expired),
				((TextView) expired.findViewById(R.id.txt_error_message)).getText().toString());
		Dialog clock = new BuffetErrorDialog(activity, BUFFET_GRANT_PERMISSION_HANDLE.buffetPermissionFailServerSyncExpired);
		assertEquals(activity.getString(R.string.fail_incosistent_local_time),
				((TextView) clock.findViewById(R.id.txt_error_message)).getText().toString());

		clock.show();
		clock.findViewById(R.id.btn_close).performClick();
		assertFalse(clock.isShowing());
	}
}
