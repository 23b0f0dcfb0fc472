/*
 * Shares a story to Facebook through the feed dialog, opening and recording a Facebook session
 * first when needed. publishFeedDialog packs the subject, caption, body, cover and link into a
 * Bundle and passes it to connectWithFacebook. That method opens the active session, asks the
 * Graph API for the current user and, once a user is returned, stores the access token through
 * Auth and calls publishStory. publishStory shows the dialog and reports the outcome with a Toast,
 * or reconnects when no active session exists.
 */
package com.torberio.scoop.component;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.torberio.scoop.R;
import com.torberio.scoop.model.Auth;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.android.Facebook;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;

import java.util.Arrays;
import java.util.List;

public class FacebookShareHelper {
	private static final String TAG = FacebookShareHelper.class.getName();
	// Facebook
	private static final List<String> PERMISSIONS = Arrays.asList(
			"publish_actions", "publish_stream", "email");
	private boolean pendingPublishReauthorization = false;
	SessionState sessionState;
	Session.StatusCallback statusCallback;
	Context context;
	String subject, body, caption, cover, link;
	Facebook facebook;

	public FacebookShareHelper(Context context, String subject, String body,
			String caption, String cover, String topicLink) {
		this.context = context;
		this.subject = subject;
		this.body = body;
		this.caption = caption;
		this.cover = cover;
		this.link = topicLink;

		// The application ID comes from the SCOOP_FEATURE_FB_APPLICATION_ID string resource.
		this.facebook = new Facebook(context.getResources().getString(
				R.string.SCOOP_FEATURE_FB_APPLICATION_ID));

	}

	public void publishFeedDialog() {

		Bundle postParams = new Bundle();
		postParams.putString("name", subject);
		postParams.putString("caption", caption);
		postParams.putString("description", body);
		postParams.putString("picture", cover);
		postParams.putString("link", link);

		connectWithFacebook(postParams);

	}

	private void connectWithFacebook(final Bundle postParams) {

		// The cast means the helper must be built with an Activity context, otherwise this line
		// throws ClassCastException.
		Session.openActiveSession((Activity) context, true,
				new Session.StatusCallback() {

					// callback when session changes state
					@Override
					public void call(Session session, SessionState state,
							Exception exception) {
						// The callback runs on each session state change, so every time the
						// session is seen open a new user request and feed dialog follow.
						if (session.isOpened()) {

							Request.newMeRequest(session,
									new Request.GraphUserCallback() {

										// callback after Graph API
										// response with user object
										@Override
										public void onCompleted(GraphUser user,
												Response response) {
											// A null user, such as after a failed request, stops
											// the flow without saving the session or publishing.
											if (user != null) {
												Auth.setConnectWithFacebookSession(
														context, Session
																.getActiveSession()
																.getAccessToken());

												Auth.setConnectWithFacebook(
														context, true);

												publishStory(postParams);
											}
										}
									}).executeAsync();
						}
					}
				});
	}

	// method which stands through call back to publish story
	private void publishStory(Bundle params) {
		Session session = Session.getActiveSession();

		if (session != null) {

			// prepare feedDialog parameters
			WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(context,
					Session.getActiveSession(), params))
					// Set a listener for when the publish request has
					// completed.
					.setOnCompleteListener(new WebDialog.OnCompleteListener() {
						@Override
						public void onComplete(Bundle values,
								FacebookException error) {
							// The post_id key separates a posted story from a Cancel press when
							// there is no error.
							if (error == null) {
								// When the story is posted, an echo back the
								// post ID is received.
								final String postId = values
										.getString("post_id");

								if (postId != null) {

									Toast.makeText(context,
											"Posted Successfully ",
											Toast.LENGTH_SHORT).show();

								} else {
									// User clicked the Cancel button
									Toast.makeText(
											context.getApplicationContext(),
											"Publish cancelled",
											Toast.LENGTH_SHORT).show();
								}
							} else if (error instanceof FacebookOperationCanceledException) {
								// User clicked the "x" button
								Toast.makeText(context.getApplicationContext(),
										"Publish cancelled", Toast.LENGTH_SHORT)
										.show();
							} else {
								// Generic, ex: network error
								Toast.makeText(context.getApplicationContext(),
										"Error posting story",
										Toast.LENGTH_SHORT).show();
							}
						}
					}).build();
			feedDialog.show();
		} else {

			// With no active session, the whole connect, user request and publish sequence starts
			// again with the same parameters.
			connectWithFacebook(params);

		}
	}

}
