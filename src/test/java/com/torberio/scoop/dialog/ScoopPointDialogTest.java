/*
 * Builds ScoopPointDialog on a bare activity and checks three things: each point value appears in
 * its own labelled text, the dialog is showing after show, and the OK button dismisses it.
 */
package com.torberio.scoop.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.torberio.scoop.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScoopPointDialogTest {

	@Test
	public void showsNeededAndOwnedPointsAndClosesOnOk() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The assertions show the constructor's first argument is the user's points and the second
		// is the points needed, so "40" owned and "120" needed.
		ScoopPointDialog dialog = new ScoopPointDialog(activity, "40", "120");
		dialog.show();
		assertTrue(dialog.isShowing());

		assertEquals("Points needed for this purchase: 120",
				((TextView) dialog.findViewById(R.id.point_for_purchase_txt)).getText().toString());
		assertEquals("Your points: 40", ((TextView) dialog.findViewById(R.id.current_point_txt)).getText().toString());

		dialog.findViewById(R.id.button_ok_scoop_point).performClick();
		assertFalse(dialog.isShowing());
	}
}
