/*
 * Tests that drive the account views inside a plain activity and check their on-screen outcome and
 * saved state. The views cover registering, forgotten passwords, sign-in, and profile update
 * within UserAuthView. BackendCalls.call seeds accounts or asks the server directly, and
 * BackendCalls.waitFor polls until a listener result, credential or view state appears. Each test
 * types into the view's fields, taps its button, waits, then checks errors, dialogs, preferences
 * or which layout is visible.
 */
package com.torberio.scoop.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torberio.scoop.BackendCalls;
import com.torberio.scoop.R;
import com.torberio.scoop.baselayout.AnimatedLayout;
import com.torberio.scoop.component.Util;
import com.torberio.scoop.model.Auth;
import com.torberio.scoop.user.element.ForgotPasswordView;
import com.torberio.scoop.user.element.RegisterView;
import com.torberio.scoop.user.element.SignInView;
import com.torberio.scoop.user.element.UserAuthView;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountViewsTest {

	@Test
	public void registerRefusesATooShortPasswordBeforeAnyRequest() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		RegisterView view = new RegisterView(activity);
		((EditText) view.findViewById(R.id.email_text)).setText("short@scoop.test");
		((EditText) view.findViewById(R.id.edit_password)).setText("abc");
		// The three-letter password must be caught on the client: the error text shows and no
		// dialog opens.
		view.findViewById(R.id.button_signup).performClick();

		TextView error = (TextView) view.findViewById(R.id.txt_error_password);
		assertEquals(View.VISIBLE, error.getVisibility());
		assertEquals(activity.getString(R.string.invalid_password), error.getText().toString());
		assertNull(ShadowDialog.getLatestDialog());
		// the server never heard of the address
		assertEquals(400, BackendCalls.call("POST", "users/reset-password", "{username:'short@scoop.test'}", null).getInt("status"));
	}

	@Test
	public void forgotPasswordSendsTheResetForTheTypedEmail() throws Exception {
		// The account is created first so the reset request has an address to act on.
		BackendCalls.call("POST", "users", "{email:'forgot@scoop.test',password:'hash1'}", null);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ForgotPasswordView view = new ForgotPasswordView(activity);
		final JSONObject[] sent = new JSONObject[1];
		view.setForgotPasswordViewListener(new ForgotPasswordView.ForgotPasswordViewListener() {
			public void onCloseButtonForgotPasswordViewClick() {
			}

			public void onSendEmailSuccess(JSONObject json) {
				sent[0] = json;
			}

			public void onSendEmailFailed(JSONObject json) {
			}
		});
		((EditText) view.findViewById(R.id.email_text)).setText("forgot@scoop.test");
		// With an email typed the send button is enabled, so the click goes through.
		assertTrue(view.findViewById(R.id.button_send).isEnabled());
		view.findViewById(R.id.button_send).performClick();

		BackendCalls.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return sent[0] != null;
			}
		});
		// The listener receives the server's reply, and a success dialog is shown with the
		// matching title.
		assertEquals("We sent you a mail to reset your password", sent[0].getJSONObject("response").getString("message"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.send_email_success), ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
	}

	@Test
	public void signInWithRememberMeKeepsTheEmail() throws Exception {
		// The stored password is the value Util.HashString gives for "secret1", which the sign-in
		// with the plain password is expected to match.
		BackendCalls.call("POST", "users", "{email:'remember@scoop.test',password:'" + Util.HashString("SHA1", "secret1", "PASSWORD_SALT_PLACEHOLDER") + "'}", null);
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final SharedPreferences prefs = activity.getSharedPreferences("com.torberio.scoop", 0);
		SignInView view = new SignInView(activity);
		// Remember me is switched on before signing in, so the email is kept once the credentials
		// become valid.
		view.findViewById(R.id.button_remember_me).performClick();
		((EditText) view.findViewById(R.id.email_text)).setText("remember@scoop.test");
		((EditText) view.findViewById(R.id.password_text)).setText("secret1");
		view.findViewById(R.id.button_signin).performClick();

		BackendCalls.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return new Auth(activity).isCredentialValid();
			}
		});
		assertTrue(prefs.getBoolean("Prefs.Login.RememberMe", false));
		assertEquals("remember@scoop.test", prefs.getString("Prefs.Login.Email", null));
	}

	@Test
	public void refusedProfileUpdateGoesBackToSignIn() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// a token the server no longer knows
		new Auth(activity).saveToken(new JSONObject("{access_token:'stale'}"));
		// A cached user id makes the profile update go out with the stale token.
		new Auth(activity).saveAuthCredentialToCache(new JSONObject("{user_id:4242}"));
		UserAuthView auth = new UserAuthView(activity);
		activity.setContentView(auth);
		auth.showUpdateProfileView();
		final AnimatedLayout signIn = (AnimatedLayout) auth.findViewById(R.id.sign_in_view);
		AnimatedLayout update = (AnimatedLayout) auth.findViewById(R.id.update_profile_view);
		((TextView) update.findViewById(R.id.txt_birthday)).setText("1990-01-01");
		((EditText) update.findViewById(R.id.edit_first_name)).setText("Rina");
		// A birthday and first name are filled in before the update is sent.
		update.findViewById(R.id.btn_update_profile).performClick();

		// The refused update is expected to bring the sign-in layout back into view.
		BackendCalls.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return signIn.getMainLayoutVisibility() == View.VISIBLE;
			}
		});
		// Two seconds of looper time let the delayed hide of the update layout finish before its
		// visibility is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(View.GONE, update.getMainLayoutVisibility());
	}
}
