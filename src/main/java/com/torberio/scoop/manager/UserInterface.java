/*
 * Groups three callback contracts for login, registration and general user requests; each has a
 * before-request hook plus success and failure callbacks carrying the server's JSON, and the
 * general one also passes a key and request id.
 */
package com.torberio.scoop.manager;

import org.json.JSONObject;

public class UserInterface {
	
	
	public interface LoginListener {
		void PreExecuteLogin();
		void LoginSuccess(JSONObject objReq);
		void LoginFailed(JSONObject objReq);
	}
	
	public interface RegisterListener {
		void PreExecuteRegister();
		void RegisterSuccess(JSONObject objReq);
		void RegisterFailed(JSONObject objReq);
	}
	
	public interface UserRequestListener {
		void PreExecute();
		void onUserRequestSuccess(Object key , int requestId,JSONObject response);
		void onUserRequestFailed(Object key, int requestId,JSONObject response);
	}
	
}
