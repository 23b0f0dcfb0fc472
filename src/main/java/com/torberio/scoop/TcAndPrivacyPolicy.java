package com.torberio.scoop;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.torberio.scoop.config.Logging;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shows one raw HTML resource, the terms and conditions (R.raw.indexterms) or the privacy policy
 * (R.raw.index), whose id the About screen passes in the int extra "tc_privacy_policy".
 */
public class TcAndPrivacyPolicy extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);

		int rawId = getIntent().getIntExtra("tc_privacy_policy", R.raw.indexterms);
		webView.loadDataWithBaseURL(null, readRaw(rawId), "text/html", "utf-8", null);
	}

	private String readRaw(int rawId) {
		ByteArrayOutputStream html = new ByteArrayOutputStream();
		InputStream in = getResources().openRawResource(rawId);
		try {
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				html.write(buffer, 0, read);
			}
			in.close();
			return html.toString("UTF-8");
		} catch (IOException e) {
			Logging.setLog(Logging.LOGTYPE.error, "", "read raw page. ", e);
			return "";
		}
	}
}
