package com.facebook.android;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Stand-in for the old Facebook API class com.facebook.android.AsyncFacebookRunner. No Graph
 * request reaches Facebook: every request fails with a FacebookError, and a logout completes
 * after the Facebook object forgets its token.
 */
public class AsyncFacebookRunner {

	public interface RequestListener {
		public void onComplete(String response, Object state);

		public void onIOException(IOException e, Object state);

		public void onFileNotFoundException(FileNotFoundException e, Object state);

		public void onMalformedURLException(MalformedURLException e, Object state);

		public void onFacebookError(FacebookError e, Object state);
	}

	private final Facebook facebook;

	public AsyncFacebookRunner(Facebook facebook) {
		this.facebook = facebook;
	}

	public void request(String graphPath, RequestListener listener) {
		listener.onFacebookError(new FacebookError("Facebook is not available"), null);
	}

	public void logout(Context context, RequestListener listener) {
		try {
			listener.onComplete(facebook.logout(context), null);
		} catch (MalformedURLException e) {
			listener.onMalformedURLException(e, null);
		} catch (IOException e) {
			listener.onIOException(e, null);
		}
	}
}
