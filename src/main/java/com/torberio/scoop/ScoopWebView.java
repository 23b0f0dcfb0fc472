package com.torberio.scoop;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.torberio.reader.CustomWebClient;

/**
 * In-app browser for the "url" extra: a payment gateway's page (Payments) or a push message's link
 * (GCMIntentService). When a page leads to a link of another scheme, such as the app's own
 * payment-return link, that link is opened by its app and this browser closes.
 */
public class ScoopWebView extends Activity implements View.OnClickListener {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_web_link);
		String url = getIntent().getStringExtra("url");

		webView = (WebView) findViewById(R.id.webLink);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new CustomWebClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String link) {
				boolean handedOff = super.shouldOverrideUrlLoading(view, link);
				if (handedOff) {
					finish();
				}
				return handedOff;
			}
		});
		webView.loadUrl(url);

		findViewById(R.id.btnWebClose).setOnClickListener(this);
		findViewById(R.id.btnWebNext).setOnClickListener(this);
		findViewById(R.id.btnWebBack).setOnClickListener(this);
		findViewById(R.id.btnWebReload).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnWebClose) {
			finish();
		} else if (v.getId() == R.id.btnWebBack) {
			webView.goBack();
		} else if (v.getId() == R.id.btnWebNext) {
			webView.goForward();
		} else if (v.getId() == R.id.btnWebReload) {
			webView.reload();
		}
	}
}
