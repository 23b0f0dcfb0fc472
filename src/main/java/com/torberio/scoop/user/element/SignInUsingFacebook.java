/*
 * Signs a user into the app with a Facebook session: signIn restores a stored token and expiry
 * onto the Facebook object, checks the session, then asks the graph helper for "me". The graph
 * callback routes each response by its request path. The profile is mapped onto a User, serialized
 * by JSONRequestBuilder and sent through a Task tagged SIGNIN_TAG, while interests and likes
 * responses go to their own URLs under their own tags. Task results for the sign-in tag reach the
 * listener as success, or trigger a Facebook logout followed by a failure report. Every listener
 * call is skipped while the listener is null, so it must be set before signIn for any outcome to
 * be seen.
 */
package com.torberio.scoop.user.element;

import android.content.Context;

import com.torberio.scoop.R;
import com.torberio.scoop.component.FBGraph;
import com.torberio.scoop.component.JSONRequestBuilder;
import com.torberio.scoop.component.Util;
import com.torberio.scoop.config.Global;
import com.torberio.scoop.model.FacebookModel;
import com.torberio.scoop.model.User;
import com.torberio.scoop.task.Task;
import com.facebook.android.Facebook;

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignInUsingFacebook implements FBGraph.FBGraphListener, Task.TaskListener
{
	private Context mContext = null;
	private Facebook mFacebook = null;
	private FBGraph mGraph = null;

	//Object
	private FacebookModel mFacebookModel = null;

	//Constant
	private static final Integer SIGNIN_TAG = 1;
	private static final Integer INTERESTS_TAG = 2;
	private static final Integer LIKES_TAG = 3;

	/**
	 * Builds the Facebook object from the app id string resource and registers this object as the
	 * graph listener, so graph results come back through onFBRequestSuccess and onFBRequestFailed.
	 */
	public SignInUsingFacebook(Context context)
	{
		mContext = context;

		mFacebook = new Facebook(context.getString(R.string.SCOOP_FEATURE_FB_APPLICATION_ID));
		mFacebookModel = new FacebookModel(context);

		mGraph = new FBGraph(context, mFacebook);
		mGraph.setFBGraphListener(this);
	}

	/**
	 * Wraps a message as {"response":{"code":300,"message":...}}; for example "Invalid Facebook
	 * Session" gives that shape with code 300. Returns null if building the JSON throws.
	 */
	public JSONObject generateJSONErrorMessage(String errorMsg)
	{
		JSONObject response = new JSONObject();
		JSONObject error = new JSONObject();

		try
		{
			error.put("code", 300);
			error.put("message", errorMsg);
			response.put("response", error);
		}
		catch (JSONException e)
		{
			e.printStackTrace();

			response = null;
		}

		return response;
	}

	/**
	 * Copies saved credentials from the model only when they are present: a null token or a zero
	 * expiry leaves the Facebook object's current value in place.
	 */
	private void assignTokenAndExpiredDate()
	{
		if (mFacebookModel.getToken() != null)
			mFacebook.setAccessToken(mFacebookModel.getToken());

		if (mFacebookModel.getAccessExpires() != 0L)
			mFacebook.setAccessExpires(mFacebookModel.getAccessExpires());
	}

	public void signIn()
	{
		assignTokenAndExpiredDate();

		// An invalid session reports a code-300 failure and sends no graph request.
		if (mFacebook.isSessionValid() == false)
		{
			if (mListener != null)
			{
				String errorMsg = "Invalid Facebook Session";
				JSONObject jsonErrorMsg = generateJSONErrorMessage(errorMsg);

				mListener.onSignInWithFacebookFailed(jsonErrorMsg);
			}
		}
		else
		{
			mGraph.request("me");

			if (mListener != null)
				mListener.onGraphMePreExecute();

		}
	}

	/**
	 * Sends the "data" array of a likes response as the user's likes to ADD_USER_LIKES_URL under
	 * LIKES_TAG. The task callbacks act only on SIGNIN_TAG, so this result is not passed on, and a
	 * parse error here does not notify the listener.
	 */
	private void processFBMeLikes(String response)
	{
		try
		{
			User user = new User(mContext);
			JSONObject jsonResponse = new JSONObject(response);

			JSONArray jsonArrayData = jsonResponse.getJSONArray("data");

			if (jsonArrayData != null)
			{
				user.setLikes(jsonResponse.getJSONArray("data"));
				user.setRegistrationType("2");

				String request = JSONRequestBuilder.buildRequest(mContext, user);

				Task task = new Task(mContext);
				task.setTaskListener(this);
				task.setUrl(Global.ADD_USER_LIKES_URL);
				task.setTag(LIKES_TAG);
				task.setRequest(request);
				task.executeRequest();
			}
		}
		catch (JSONException e)
		{

		}
	}

	/**
	 * Same flow as the likes path, but sends the "data" array as interests to
	 * ADD_USER_INTERESTS_URL under INTERESTS_TAG.
	 */
	private void processFBMeInterests(String response)
	{
		try
		{
			User user = new User(mContext);
			JSONObject jsonResponse = new JSONObject(response);

			JSONArray jsonArrayData = jsonResponse.getJSONArray("data");

			if (jsonArrayData != null)
			{
				user.setInterests(jsonResponse.getJSONArray("data"));
				user.setRegistrationType("2");

				String request = JSONRequestBuilder.buildRequest(mContext, user);

				Task task = new Task(mContext);
				task.setTaskListener(this);
				task.setUrl(Global.ADD_USER_INTERESTS_URL);
				task.setTag(INTERESTS_TAG);
				task.setRequest(request);
				task.executeRequest();
			}
		}
		catch (JSONException e)
		{

		}
	}

	/**
	 * Maps the "me" profile onto a User. getString throws when a key is absent, and any
	 * JSONException is reported to the listener as a code-300 error that carries the exception
	 * message.
	 */
	private void processFBMe(String response)
	{
		try
		{
			User user = new User(mContext);
			JSONObject jsonResponse = new JSONObject(response);

			Util.log("FB DATA: " + jsonResponse.toString());

			user.setFirstName(jsonResponse.getString("first_name"));
			user.setLastName(jsonResponse.getString("last_name"));
			user.setEmail(jsonResponse.getString("email"));
			user.setThirdPartyLoginId(jsonResponse.getString("id"));
			// The birthday string is read with the pattern MM/dd/yyyy, for example "04/21/1990".
			user.setBirthday(jsonResponse.getString("birthday"), "MM/dd/yyyy");

			if (jsonResponse.getJSONObject("location") != null)
				user.setLocation(jsonResponse.getJSONObject("location").getString("name"));

			user.setRegistrationType("2");

			// Gender is sent as "1" for male and "2" for female
			if (jsonResponse.getString("gender") != null)
			{
				// The value is upper-cased and trimmed, so " male " maps to "1". Any value other
				// than male or female leaves gender unset.
				if (jsonResponse.getString("gender").toUpperCase().trim().equals("MALE"))
					user.setGender("1");
				else if (jsonResponse.getString("gender").toUpperCase().trim().equals("FEMALE"))
					user.setGender("2");
			}

			String request = JSONRequestBuilder.buildRequest(mContext, user);

			// The SIGNIN_TAG tag is what lets onRequestSuccess and onRequestFailed forward this
			// task's result to the listener.
			Task task = new Task(mContext);
			task.setTaskListener(this);
			task.setTag(SIGNIN_TAG);
			task.setRequest(request);
			task.executeRequest();

			Util.log("ON FB REQUEST SUCCESS EXECUTE TASK");
		}
		catch (JSONException e)
		{
			if (mListener != null)
			{
				String errorMsg = e.getLocalizedMessage();
				JSONObject jsonErrorMessage = generateJSONErrorMessage(errorMsg);

				mListener.onSignInWithFacebookFailed(jsonErrorMessage);
			}
		}
	}

	// This handles the response from facebook according to the request sent
	@Override
	public void onFBRequestSuccess(String request, final String response, Object tag)
	{
		// The listener is notified before dispatch for every request path, including paths that
		// match none of the three branches below.
		if (mListener != null)
			mListener.onGraphMeSuccessAndSendCredential();

		if (request.equals("me"))
		{
			processFBMe(response);
		}
		else if (request.equals("me/interests"))
		{
			processFBMeInterests(response);
		}
		else if (request.equals("me/likes"))
		{
			processFBMeLikes(response);
		}
	}

	/**
	 * A graph failure on any request path is reported as a code-300 error built from the message.
	 */
	@Override
	public void onFBRequestFailed(String request, String errorMsg, Object tag)
	{
		if (mListener != null)
			mListener.onSignInWithFacebookFailed(generateJSONErrorMessage(errorMsg));
	}

	@Override
	public void onFBLogoutSuccess(String response, Object tag)
	{

	}

	@Override
	public void onFBLogoutFailed(String errorMsg, Object tag)
	{

	}

	@Override
	public void onPreExecute()
	{

	}

	@Override
	public void onConnectionFailedWithErrorCode(Object tag, int errorCode)
	{

	}

	/**
	 * Only the sign-in result reaches the listener, passed on unchanged.
	 */
	@Override
	public void onRequestSuccess(Object tag, JSONObject response)
	{
		if (tag == SIGNIN_TAG)
		{
			if (mListener != null)
				mListener.onSignInWithFacebookSuccess(response);
		}
	}

	@Override
	public void onRequestFailed(Object tag, JSONObject response)
	{
		// Logs out of Facebook before passing the server's response on unchanged. Logout
		// exceptions are only printed and do not stop the failure report.
		if (tag == SIGNIN_TAG)
		{
			try
			{
				mFacebook.logout(mContext);
			}
			catch (MalformedURLException e1)
			{
				e1.printStackTrace();
			}
			catch (IOException e1)
			{
				e1.printStackTrace();
			}

			if (mListener != null)
				mListener.onSignInWithFacebookFailed(response);
		}
	}

	@Override
	public void onKeyPairError()
	{

	}

	private SignInUsingFacebookListener mListener = null;
	/**
	 * Callbacks for the caller of signIn: the two graph methods mark progress, while success and
	 * failure carry either the server response or a code-300 error object.
	 */
	public interface SignInUsingFacebookListener
	{
		public void onSignInWithFacebookSuccess(JSONObject response);
		public void onSignInWithFacebookFailed(JSONObject errorMessage);
		public void onGraphMePreExecute();
		public void onGraphMeSuccessAndSendCredential();
	}

	public void setSignInUsingFacebookListener(SignInUsingFacebookListener listener)
	{
		mListener = listener;
	}
}
