package com.torberio.reader;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torberio.scoop.config.Logging;

/**
 * Keeps web links inside the in-app browser's WebView. Links of any other scheme (mailto:,
 * market:, the app's own links) are handed to the app that handles them.
 */
public class CustomWebClient extends WebViewClient {

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.startsWith("http://") || url.startsWith("https://")) {
			return false;
		}
		try {
			view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			Logging.setLog(Logging.LOGTYPE.error, "", "no app for link " + url, e);
		}
		return true;
	}
}
