package com.torberio.scoop.component;

import com.torberio.requestmanagement.RequestModel;
import com.torberio.scoop.config.Logging;
import com.torberio.scoop.model.CustomHttpResponse;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Synchronous HTTP on the platform's HttpURLConnection; callers run it off the main thread. It
 * never throws: a time-out answers 408 and any other failure to reach the server 600, each with
 * an empty body.
 */
public class HttpService {

	public static final int TIMEOUT = 30000;

	/**
	 * Sends body with the given method ("POST" when none) and content type ("application/json"
	 * when none). A GET sends no body. Authorization carries authorization as it is, when needAuth
	 * is set and the value is not empty; headers adds or replaces headers.
	 */
	public CustomHttpResponse connectToServiceWithHeader(String contentType, String url, String body, String method,
			HashMap<String, String> headers, boolean needAuth, String authorization) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setRequestMethod(method == null || method.length() == 0 ? "POST" : method);
			connection.setRequestProperty("Content-Type", contentType == null || contentType.length() == 0 ? "application/json" : contentType);
			if (needAuth && authorization != null && authorization.length() > 0)
				connection.setRequestProperty("Authorization", authorization);
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet())
					connection.setRequestProperty(header.getKey(), header.getValue());
			}
			if (body != null && body.length() > 0 && !"GET".equals(connection.getRequestMethod())) {
				connection.setDoOutput(true);
				OutputStream out = connection.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			int code = connection.getResponseCode();
			InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
			return new CustomHttpResponse(code, read(in));
		} catch (SocketTimeoutException e) {
			Logging.setLog(Logging.LOGTYPE.error, "HttpService", "time-out: " + url, e);
			return new CustomHttpResponse(408, "");
		} catch (Exception e) {
			Logging.setLog(Logging.LOGTYPE.error, "HttpService", "no answer: " + url, e);
			return new CustomHttpResponse(600, "");
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}

	/** Sends a RequestModel; needCache adds "Cache-Control: no-cache". */
	public CustomHttpResponse connectToServiceWithHTTPClient(RequestModel request) {
		HashMap<String, String> headers = null;
		if (request.isNeedCache()) {
			headers = new HashMap<String, String>();
			headers.put("Cache-Control", "no-cache");
		}
		return connectToServiceWithHeader(request.getContentType(), request.getUrl(), request.getRequest(),
				request.getRequestMethod(), headers, request.isNeedAuthorization(), request.getAuthorizationValue());
	}

	private static String read(InputStream in) throws java.io.IOException {
		if (in == null)
			return "";
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1)
			bytes.write(buffer, 0, n);
		in.close();
		return bytes.toString("UTF-8");
	}
}
