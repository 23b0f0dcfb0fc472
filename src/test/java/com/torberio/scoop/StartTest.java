/*
 * Drives the app's start in Robolectric and holds static helpers that SettingsScreensTest also
 * calls: waitForNetwork pumps the main looper while the AsyncTask pool is busy, print and collect
 * flatten a screen's visible text, and find walks a view tree for a widget type. The one test
 * launches the splash, follows the introduction to the store, compares the store grid's names with
 * the server's latest items in order, then launches the splash again and expects the store
 * directly.
 */
package com.torberio.scoop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torberio.scoop.application.AppDelegate;
import com.torberio.scoop.component.HttpService;
import com.torberio.scoop.config.Global;
import com.torberio.scoop.introduction.IntroductionPageActivity;
import com.torberio.scoop.model.EditionProductModel;
import com.torberio.scoop.store.element.StoreGridView_StickyHeaders;

import java.util.ArrayList;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: the launcher, the introduction on the first run, then the store with the server's
 * latest items. Each screen's visible text is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/** Runs the main looper for at least millis, and on while requests are still running (20 s at most). */
	static void waitForNetwork(long millis) throws InterruptedException {
		// The cast gives access to getActiveCount and getQueue, which say whether any background
		// request is still running or waiting.
		ThreadPoolExecutor requests = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long start = System.currentTimeMillis();
		long elapsed = 0;
		// Always runs for millis; after that it keeps going only while the pool is busy, capped at
		// millis + 20000. For example, waitForNetwork(200) with a request ending at 1300 ms stops
		// at about 1350 ms.
		while (elapsed < millis || (elapsed < millis + 20000 && (requests.getActiveCount() > 0 || !requests.getQueue().isEmpty()))) {
			// Idling runs the tasks posted to the main looper, so replies from background requests
			// reach their views; the sleep lets those threads make progress.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
			elapsed = System.currentTimeMillis() - start;
		}
		// One last idle delivers any callback posted between the final check and the loop's exit.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void print(String screen, Activity activity) {
		StringBuilder text = new StringBuilder();
		collect(activity.getWindow().getDecorView(), text);
		System.out.println("== " + screen + ": " + text);
	}

	/**
	 * Depth-first walk of the view tree. A view that is INVISIBLE or GONE is skipped together with
	 * its whole subtree.
	 */
	static void collect(View view, StringBuilder text) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		// Each non-empty TextView is wrapped in brackets. This also covers buttons and edit
		// fields, and assertOneRow relies on the "[name]" form.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			text.append('[').append(((TextView) view).getText()).append("] ");
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), text);
	}

	@Test
	public void firstRunLeadsThroughTheIntroductionToTheStore() throws Exception {
		// the licence check asks for a Google account on the device first
		shadowOf(AccountManager.get(AppDelegate.getContext())).addAccount(new Account("reader@example.com", "com.google"));

		Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		// On a first run the splash starts the introduction for a result rather than going to the
		// store.
		Intent next = shadowOf(splash).getNextStartedActivityForResult().intent;
		assertEquals(IntroductionPageActivity.class.getName(), next.getComponent().getClassName());

		Activity intro = Robolectric.buildActivity(IntroductionPageActivity.class, next).setup().get();
		print("introduction", intro);
		intro.findViewById(R.id.layoutSkip).performClick();
		next = shadowOf(splash).getNextStartedActivity();
		assertEquals(StoreActivity.class.getName(), next.getComponent().getClassName());

		Activity store = Robolectric.buildActivity(StoreActivity.class, next).setup().get();
		waitForNetwork(3000);
		print("store", store);
		StoreGridView_StickyHeaders grid = find(store.getWindow().getDecorView(), StoreGridView_StickyHeaders.class);
		assertNotNull(grid);
		// Only EditionProductModel items are counted, so grid entries of any other type are left
		// out of the comparison.
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			Object item = grid.getAdapter().getItem(i);
			if (item instanceof EditionProductModel)
				names.add(((EditionProductModel) item).getProductName());
		}
		System.out.println("== store grid: " + names);

		// the latest magazines, as the server gives them
		JSONArray latest = new JSONObject(new HttpService().connectToServiceWithHeader("application/json",
				Global.COR_RETRIEVE_LATEST_ITEMS_URL + "item_status=9&is_active=true&item_type_id=1&limit=24", "", "GET", null, false, null)
				.getResponseBody()).getJSONArray("items");
		List<String> expected = new ArrayList<String>();
		for (int i = 0; i < latest.length(); i++)
			expected.add(latest.getJSONObject(i).getString("name"));
		// The list comparison checks both order and count against the server's first 24 items.
		assertEquals(expected, names);

		// a second run goes straight to the store
		splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		assertEquals(StoreActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Checks the root first, then its children in order, and returns the first match or null when
	 * none is found.
	 */
	static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view))
			return type.cast(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}
}
