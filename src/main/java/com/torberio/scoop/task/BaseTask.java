package com.torberio.scoop.task;

import android.content.Context;

import com.torberio.requestmanagement.RequestModel;

import java.util.Calendar;

/**
 * Task's base: the request settings Task passes up fill the RequestModel that
 * requestmanagement.BaseTask sends (requestToService, getResponseCode, setTag/getTag).
 */
public abstract class BaseTask extends com.torberio.requestmanagement.BaseTask {

	private RequestModel requestModel;

	public BaseTask(Context context) {
		requestModel = new RequestModel(context);
		setRequestModel(requestModel);
	}

	public void setNeedCache(boolean needCache) {
		requestModel.setNeedCache(needCache);
	}

	public void setNeedAuthorization(boolean needAuthorization) {
		requestModel.setNeedAuthorization(needAuthorization);
	}

	public void setAuthorizationValue(String authorizationValue) {
		requestModel.setAuthorizationValue(authorizationValue);
	}

	/** The content type of the body. */
	public void setHeader(String contentType) {
		requestModel.setContentType(contentType);
	}

	public void setUrl(String url) {
		requestModel.setUrl(url);
	}

	/** The device time of the pair_key stays with Task; the request itself does not carry it. */
	public void setCalDevice(Calendar calDevice) {
	}

	public void setRequest(String request) {
		requestModel.setRequest(request);
	}

	public void setRequestMethod(String requestMethod) {
		requestModel.setRequestMethod(requestMethod);
	}
}
