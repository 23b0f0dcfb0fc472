/*
 * Declares callbacks for banner loading, banner clicks and opening a premium bundle by code.
 */
package com.torberio.scoop.store.listener;

import com.torberio.scoop.store.adapter.BannerAdapter;

import org.json.JSONObject;

public interface BannerListener {
	void bannerOnLoad(BannerAdapter holder);
	void bannerOnClick(JSONObject banner);
	void bannerDynamicPremium(String bundalingCode);
}
