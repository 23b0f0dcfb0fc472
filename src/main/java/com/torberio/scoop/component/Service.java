package com.torberio.scoop.component;

import com.torberio.scoop.model.CustomHttpResponse;

import java.io.IOException;

/** Posts a JSON body and hands back the reply's text (JsonModel). */
public class Service {

	/** Returns null when the reply has no body; throws when the server could not be reached. */
	public static String connectToService(String url, String body) throws Exception {
		CustomHttpResponse response = new HttpService().connectToServiceWithHeader("application/json", url, body, "POST", null, false, null);
		if (response.getResponseCode() == 408 || response.getResponseCode() == 600)
			throw new IOException("no answer from " + url + " (" + response.getResponseCode() + ")");
		return response.getResponseBody().length() == 0 ? null : response.getResponseBody();
	}
}
