package com.torberio.scoop.cor;

import android.content.Context;
import android.webkit.JavascriptInterface;

public class WebAppInterface {
	Context mContext;
	VeritransWebListener listener;
	/** Instantiate the interface and set the context */
	public WebAppInterface(Context c, VeritransWebListener listener) {
		mContext = c;
		this.listener = listener;
	}

	/** Passes the billing data from the web page to the listener */
	@JavascriptInterface
	public void getToken(String str) {

		if(listener != null){
			listener.getToken(str);
		}
	}

	public static interface VeritransWebListener {

		void getToken(String str);
	}

}
