package com.torberio.requestmanagement;

import android.content.Context;

/**
 * One request as BaseTask sends it through HttpService: address, method, body, content type,
 * the Authorization value and whether it goes out, and the response code once it is known.
 */
public class RequestModel {

	private Context context;
	private String url;
	private String requestMethod = "POST";
	private String request = "";
	private String contentType;
	private boolean needAuthorization;
	private String authorizationValue;
	private boolean needCache;
	private int responseCode;

	public RequestModel(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getRequestMethod() {
		return requestMethod;
	}

	public void setRequestMethod(String requestMethod) {
		this.requestMethod = requestMethod;
	}

	public String getRequest() {
		return request;
	}

	public void setRequest(String request) {
		this.request = request;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public boolean isNeedAuthorization() {
		return needAuthorization;
	}

	public void setNeedAuthorization(boolean needAuthorization) {
		this.needAuthorization = needAuthorization;
	}

	public String getAuthorizationValue() {
		return authorizationValue;
	}

	public void setAuthorizationValue(String authorizationValue) {
		this.authorizationValue = authorizationValue;
	}

	/** True asks HttpService to send "Cache-Control: no-cache". */
	public boolean isNeedCache() {
		return needCache;
	}

	public void setNeedCache(boolean needCache) {
		this.needCache = needCache;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}
}
