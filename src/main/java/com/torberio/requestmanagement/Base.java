/*
 * Abstract model base that keeps an Android Context and makes subclasses serialize themselves to
 * JSON; getGlobalContext needs the Context constructor.
 */
package com.torberio.requestmanagement;

import android.content.Context;

import org.json.JSONObject;

public abstract class Base {

	private Context mContext;

	public Base() {
		super();
	}

	public Base(Context context) {
		mContext = context;
	}
	
	public Context getContext() {
		return mContext;
	}
	
	public Context getGlobalContext() {
		return mContext.getApplicationContext();
	}
	
	public abstract JSONObject toJSONObject();

}
