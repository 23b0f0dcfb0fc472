/*
 * Opens the address passed in the "link" intent extra inside a WebView, with buttons to close the
 * activity, go back, go forward and reload.
 */
package com.torberio.reader;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.torberio.scoop.R;

public class WebViewLink extends Activity implements View.OnClickListener {

	private ImageButton btnClose, btnPrevious, btnNext, btnReload;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_web_link);
		String url = getIntent().getStringExtra("link");

		if (!url.contains("http://") && !url.contains("https://")) {
			url = "http://" + url;
		}
		
		webView = (WebView) findViewById(R.id.webLink);
		webView.setWebViewClient(new CustomWebClient());
		
		webView.loadUrl(url);
		

		webView.getSettings().setJavaScriptEnabled(true);

		// Register controls
		createButton();
	}

	// Set the Button
	private void createButton() {
		btnClose = (ImageButton) findViewById(R.id.btnWebClose);
		btnNext = (ImageButton) findViewById(R.id.btnWebNext);
		btnPrevious = (ImageButton) findViewById(R.id.btnWebBack);
		btnReload = (ImageButton) findViewById(R.id.btnWebReload);

		btnClose.setOnClickListener(this);
		btnNext.setOnClickListener(this);
		btnPrevious.setOnClickListener(this);
		btnReload.setOnClickListener(this);
	}

	/**
	 * Each button id is tested separately, and any other id does nothing.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnWebClose) {
			finish();
		}
		if (v.getId() == R.id.btnWebBack) {
			webView.goBack();
		}
		if (v.getId() == R.id.btnWebNext) {
			webView.goForward();
		}
		if (v.getId() == R.id.btnWebReload) {
			webView.reload();
		}
	}

}
