package com.torberio.scoop.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.torberio.scoop.application.AppDelegate;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AuthTest {

	@Test
	public void keepsLoginReplyGivesAuthorizationAndForgetsItWhenCleared() throws Exception {
		Auth auth = new Auth(AppDelegate.getContext());
		assertFalse(auth.isCredentialValid());
		assertNull(auth.getAuthorization());

		JSONObject reply = new JSONObject("{access_token:'tok1',refresh_token:'ref1',user_id:42,email:'a@b.c',first_name:'Ann',is_verified:true}");
		auth.saveToken(reply);
		auth.saveAuthCredentialToCache(reply);

		assertTrue(auth.isCredentialValid());
		assertEquals("42", auth.getUserId());
		assertEquals("a@b.c", auth.getEmail());
		assertEquals("ref1", auth.getRefreshToken());
		assertEquals("Basic " + Base64.encodeToString("42:tok1".getBytes(), Base64.NO_WRAP), auth.getAuthorization());
		assertEquals("tok1", auth.toJSONObject().getString("token"));

		auth.clearAuthCredentialCache();
		auth.removeAllToken();
		assertFalse(auth.isCredentialValid());
		assertNull(auth.getAuthorization());
	}
}
