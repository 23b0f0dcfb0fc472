package com.torberio.scoop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.torberio.scoop.component.Util;
import com.torberio.scoop.config.Global;
import com.torberio.scoop.manager.Calls;
import com.torberio.scoop.model.Auth;
import com.torberio.scoop.model.EditionProductModel;
import com.torberio.scoop.receiver.ReminderRemoveReferalCafeReceiver;
import com.torberio.scoop.store.element.StoreGridView_StickyHeaders;
import com.torberio.scoop.user.element.UserAuthView;
import com.torberio.scoop.viewmanager.SettingsViewManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

/** The settings screen's jobs, driven through its views against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

	@Test
	public void parentalControlHidesAdultItemsUntilThePasscodeTurnsItOff() throws Exception {
		Activity store = openStore();
		assertTrue(names(store).contains("After Dark Summer 2015"));

		// on: settings > parental control > switch > email > passcode twice > done
		Activity settings = openSettings(store);
		settings.findViewById(R.id.txt_parental_control_id).performClick();
		StartTest.waitForNetwork(200);
		settings.findViewById(R.id.show_adult_content_switch).performClick();
		StartTest.waitForNetwork(200);
		((EditText) settings.findViewById(R.id.email_text)).setText("parent@scoop.test");
		settings.findViewById(R.id.btn_right_layout).performClick();
		StartTest.waitForNetwork(200);
		((EditText) settings.findViewById(R.id.passcode_1)).setText("4321");
		((EditText) settings.findViewById(R.id.passcode_2)).setText("4321");
		settings.findViewById(R.id.btn_next_enable_parental_control).performClick();
		StartTest.waitForNetwork(200);
		assertTrue(((Switch) settings.findViewById(R.id.show_adult_content_switch)).isChecked());
		assertFalse(names(openStore()).contains("After Dark Summer 2015"));

		// off: switch off > passcode > done
		settings.findViewById(R.id.show_adult_content_switch).performClick();
		StartTest.waitForNetwork(200);
		((EditText) settings.findViewById(R.id.passcode_1)).setText("4321");
		settings.findViewById(R.id.btn_next_enable_parental_control).performClick();
		StartTest.waitForNetwork(200);
		assertFalse(((Switch) settings.findViewById(R.id.show_adult_content_switch)).isChecked());
		assertTrue(names(openStore()).contains("After Dark Summer 2015"));
	}

	@Test
	public void profileFilledInAfterSignUpIsShownAgainAfterSigningIn() throws Exception {
		String email = Calls.newEmail();
		Activity settings = openSettings(openStore());
		// Scoop ID > Sign up > the new account's profile
		settings.findViewById(R.id.txt_scoop_id).performClick();
		StartTest.waitForNetwork(200);
		settings.findViewById(R.id.button_signup).performClick();
		StartTest.waitForNetwork(200);
		// the keyboard leaves a space after the address
		((EditText) settings.findViewById(R.id.email_text)).setText(email + " ");
		((EditText) settings.findViewById(R.id.edit_password)).setText(Calls.PASSWORD);
		settings.findViewById(R.id.button_signup).performClick();
		StartTest.waitForNetwork(2000);
		((EditText) settings.findViewById(R.id.edit_first_name)).setText("Rina");
		((EditText) settings.findViewById(R.id.edit_last_name)).setText("Wijaya");
		settings.findViewById(R.id.txt_birthday).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(1990, 4, 17);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StartTest.waitForNetwork(100);
		settings.findViewById(R.id.btn_update_profile).performClick();
		StartTest.waitForNetwork(1000);
		settings.findViewById(R.id.skip_layout).performClick();
		StartTest.waitForNetwork(1000);
		assertProfileShown(settings);

		// profile detail > change password
		settings.findViewById(R.id.txtChangePassword).performClick();
		StartTest.waitForNetwork(200);
		((EditText) settings.findViewById(R.id.edit_old_password)).setText(Calls.PASSWORD);
		((EditText) settings.findViewById(R.id.edit_new_password)).setText("secret2");
		((EditText) settings.findViewById(R.id.edit_confirm_password)).setText("secret2");
		settings.findViewById(R.id.btn_send).performClick();
		StartTest.waitForNetwork(1000);
		assertEquals(settings.getString(R.string.change_password_success_message),
				((TextView) settings.findViewById(R.id.txt_error)).getText().toString());

		// sign out, then sign in on the login screen: the old password is refused, the new one
		// signs in and the server's profile is shown again
		settings.findViewById(R.id.btn_cancel).performClick();
		StartTest.waitForNetwork(200);
		settings.findViewById(R.id.btn_log_out).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
		StartTest.waitForNetwork(200);
		((EditText) settings.findViewById(R.id.email_text)).setText(email);
		((EditText) settings.findViewById(R.id.password_text)).setText(Calls.PASSWORD);
		settings.findViewById(R.id.button_signin).performClick();
		StartTest.waitForNetwork(2000);
		assertFalse(new Auth(settings).isCredentialValid());
		((EditText) settings.findViewById(R.id.password_text)).setText("secret2");
		settings.findViewById(R.id.button_signin).performClick();
		StartTest.waitForNetwork(2000);
		assertProfileShown(settings);
	}

	/** Screens left before a reply or a delayed step arrives stay as the user left them. */
	@Test
	public void screensLeftBeforeTheResetOrVerificationReplyStayWhereTheUserWent() throws Exception {
		// forgot password sent, then back and on to sign up before the sent message closes
		BackendCalls.call("POST", "users", "{email:'reset@scoop.test',password:'hash1'}", null);
		Activity settings = openSettings(openStore());
		settings.findViewById(R.id.txt_scoop_id).performClick();
		StartTest.waitForNetwork(200);
		settings.findViewById(R.id.txt_forgot_password).performClick();
		StartTest.waitForNetwork(200);
		((EditText) settings.findViewById(R.id.edit_email_forgot_password)).setText("reset@scoop.test");
		settings.findViewById(R.id.btn_send).performClick();
		StartTest.waitForNetwork(500);
		settings.findViewById(R.id.btn_cancel).performClick();
		StartTest.waitForNetwork(200);
		settings.findViewById(R.id.button_signup).performClick();
		StartTest.waitForNetwork(200);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(settings.findViewById(R.id.edit_password).isShown());

		// signed in: resend the verification mail, then close the settings before the reply
		BackendCalls.signIn(Calls.newEmail());
		Activity store = openStore();
		store.findViewById(R.id.btn_setting).performClick();
		ActivityController<SettingsViewManager> closed = Robolectric.buildActivity(SettingsViewManager.class,
				shadowOf(store).getNextStartedActivity()).setup();
		closed.get().findViewById(R.id.txt_scoop_id).performClick();
		StartTest.waitForNetwork(1000);
		closed.get().findViewById(R.id.btn_account_status).performClick();
		closed.pause().stop().destroy();
		// the reply reaches no closed screen
		StartTest.waitForNetwork(1000);
	}

	@Test
	public void cafeAccountSignInAsksForAnEmailAndFillsInTheCafeReferralCodeForAWeek() throws Exception {
		Activity settings = openSettings(openStore());
		settings.findViewById(R.id.txt_scoop_id).performClick();
		StartTest.waitForNetwork(200);
		((EditText) settings.findViewById(R.id.email_text)).setText("cafe@scoop.test");
		((EditText) settings.findViewById(R.id.password_text)).setText(Calls.PASSWORD);
		settings.findViewById(R.id.button_signin).performClick();
		StartTest.waitForNetwork(2000);

		// the email prompt: the typed address reaches the server's cafe-email log
		Dialog prompt = ShadowDialog.getLatestDialog();
		((EditText) prompt.findViewById(R.id.email_user_partnerhip_edittxt)).setText("guest@scoop.test");
		prompt.findViewById(R.id.button_ok).performClick();
		StartTest.waitForNetwork(500);
		JSONArray logs = BackendCalls.call("GET", "v1/logs/cafe-email", null, null).getJSONArray("logs");
		assertEquals("guest@scoop.test", logs.getJSONObject(logs.length() - 1).getJSONObject("data").getString("user_email"));

		// buying an item that is not a buffet opens the register panel with the cafe's referral code
		Activity detail = BuyingTest.detail(2002, "Monsoon Letters");
		detail.findViewById(R.id.layout_btn_purchase).performClick();
		UserAuthView panel = (UserAuthView) detail.findViewById(R.id.user_auth_view);
		assertEquals("CAFEKOPI", ((EditText) panel.findViewById(R.id.edit_referral_id)).getText().toString());

		// a week later the removal alarm fires and the account is no longer a cafe partner
		ScheduledAlarm removal = null;
		for (ScheduledAlarm alarm : shadowOf((AlarmManager) settings.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
			if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(ReminderRemoveReferalCafeReceiver.class.getName()))
				removal = alarm;
		assertTrue(removal.triggerAtTime > System.currentTimeMillis() + 7 * 24 * 3600 * 1000L - 60000);
		removal.operation.send();
		StartTest.waitForNetwork(100);
		assertFalse(new Auth(settings).isCafePartnership());
	}

	@Test
	public void pendingTransactionsListTheAccountsAtmOrderAndThePaidOneToDownload() throws Exception {
		Auth auth = BackendCalls.signIn(Calls.newEmail());
		String user = auth.getAuthorization();
		// an ATM transfer (gateway 5) order for Gaya Kota July 2015, confirmed and waiting for the money
		JSONObject order = BackendCalls.call("POST", "v1/orders/checkout", "{user_id:" + auth.getUserId()
				+ ",payment_gateway_id:5,order_lines:[{offer_id:31005}]}", user);
		order = BackendCalls.call("POST", "v1/orders/confirm", "{temp_order_id:" + order.getInt("temp_order_id") + ",order_number:"
				+ order.getLong("order_number") + ",payment_gateway_id:5,final_amount:'" + order.getString("final_amount") + "'}", user);
		int orderId = order.getInt("order_id");
		String code = BackendCalls.call("POST", "v1/payments/authorize", "{user_id:" + auth.getUserId() + ",order_id:" + orderId
				+ ",payment_gateway_id:5,signature:'" + Util.getSignature(orderId) + "'}", user).getString("finnet_payment_code").split(":")[0];
		// and Gaya Kota June 2015 and The Lighthouse Keeper paid by Mandiri ClickPay (gateway 11)
		BackendCalls.payByClickPay(31004, user);
		BackendCalls.payByClickPay(31201, user);

		final Activity settings = openSettings(openStore());
		settings.findViewById(R.id.txt_pending_transaction).performClick();
		StartTest.waitForNetwork(2000);
		StartTest.print("pending transactions", settings);
		ListView list = (ListView) settings.findViewById(R.id.pending_transaction_list);
		String pendingName = order.getJSONArray("order_lines").getJSONObject(0).getString("name");
		String shown = assertOneRow(list, pendingName);
		assertTrue(shown, shown.contains(code));
		assertTrue(shown, shown.contains(order.getString("final_amount")));

		// the successful tab lists the paid ones; the search field's own keyboard action finds one of them
		settings.findViewById(R.id.btn_trns_success).performClick();
		StartTest.waitForNetwork(2000);
		StartTest.print("successful transactions", settings);
		assertEquals(2, list.getAdapter().getCount());
		EditText search = (EditText) settings.findViewById(R.id.search_purchased);
		for (String[] searched : new String[][] { { "lighthouse", "The Lighthouse Keeper" }, { "gaya", "Gaya Kota June 2015" } }) {
			search.setText(searched[0]);
			search.onEditorAction(search.getImeOptions() & EditorInfo.IME_MASK_ACTION);
			StartTest.waitForNetwork(2000);
			assertOneRow(list, searched[1]);
		}
		// whose Download button brings it into the library
		list.getChildAt(0).findViewById(R.id.grid_download_button).performClick();
		BackendCalls.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return Util.getDownloadStatus(settings, "GK-2015-06").getInt("download_status") == Global.DOWNLOAD_STATUS.Complete.ordinal();
			}
		});

		// back on the pending tab, the waiting order again
		settings.findViewById(R.id.btn_trns_pending).performClick();
		StartTest.waitForNetwork(2000);
		assertOneRow(list, pendingName);
	}

	/** Checks that the list shows one row, with that name; returns the row's texts. */
	private static String assertOneRow(ListView list, String name) {
		assertEquals(1, list.getAdapter().getCount());
		StringBuilder row = new StringBuilder();
		StartTest.collect(list, row);
		String shown = row.toString();
		assertTrue(shown, shown.contains("[" + name + "]"));
		return shown;
	}

	/** Opens the profile detail from the signed-in screen and checks the name and birthday. */
	private static void assertProfileShown(Activity settings) throws Exception {
		settings.findViewById(R.id.btn_detail_profile).performClick();
		StartTest.waitForNetwork(200);
		StartTest.print("profile detail", settings);
		View name = settings.findViewById(R.id.layout_name_detail);
		View birthday = settings.findViewById(R.id.layout_birthday_detail);
		assertEquals("Rina Wijaya", ((TextView) name.findViewById(R.id.txtInfoDetail)).getText().toString());
		assertEquals("17-05-1990", ((TextView) birthday.findViewById(R.id.txtInfoDetail)).getText().toString());
	}

	/** The store as the app opens it, once its first list has arrived. */
	static Activity openStore() throws Exception {
		Activity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
		StartTest.waitForNetwork(3000);
		return store;
	}

	/** The settings screen that the store's Settings button starts. */
	static Activity openSettings(Activity store) throws Exception {
		store.findViewById(R.id.btn_setting).performClick();
		Intent next = shadowOf(store).getNextStartedActivity();
		return Robolectric.buildActivity(SettingsViewManager.class, next).setup().get();
	}

	/** The names in a store or search screen's grid. */
	static List<String> names(Activity screen) {
		StoreGridView_StickyHeaders grid = StartTest.find(screen.getWindow().getDecorView(), StoreGridView_StickyHeaders.class);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			if (grid.getAdapter().getItem(i) instanceof EditionProductModel)
				names.add(((EditionProductModel) grid.getAdapter().getItem(i)).getProductName());
		System.out.println("== grid: " + names);
		return names;
	}
}
