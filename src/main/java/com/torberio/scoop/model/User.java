/*
 * Holds one user's profile and registration data, filled in through setters, and turns it into the
 * JSON object returned by toJSONObject, which overrides Base. The birthday is reformatted when it
 * is set, and the password goes into the JSON only in hashed form. First and last name are stored
 * but are not put into the JSON.
 */
package com.torberio.scoop.model;

import android.content.Context;

import com.torberio.requestmanagement.Base;
import com.torberio.scoop.component.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User extends Base {
	
	private String mFirstName;
	private String mLastName;
	private String mEmail;
	private String mThirdPartyLoginId;
	private String mPassword;
	private String mGender;
	/**
	 * Interests and likes are kept as raw JSON arrays and are placed unchanged into the output as
	 * nested arrays.
	 */
	private JSONArray mInterests;
	private String mBirthday;
	private String mLocation;
	private JSONArray mLikes;
	private String mRegistrationType;
	
	public User(Context context)
	{
		super(context);
	}
	
	public void setEmail(String value){
		this.mEmail = value;
	}
	public void setPassword(String value){
		this.mPassword = value;
	}
	public void setFirstName(String value){
		this.mFirstName = value;
	}
	public void setLastName(String value){
		this.mLastName = value;
	}
	
	public void setGender(String value){
		this.mGender = value;
	}
	public void setThirdPartyLoginId(String value){
		this.mThirdPartyLoginId = value;
	}
	public void setRegistrationType(String value){
		this.mRegistrationType = value;
	}
	public void setLocation(String value){
		this.mLocation = value;
	}
	public void setInterests(JSONArray value){
		this.mInterests = value;
	}
	public void setLikes(JSONArray value){
		this.mLikes = value;
	}
	/**
	 * Util reformats the value from the caller's pattern into yyyy-MM-dd, so value must match
	 * format; only the reformatted result is kept.
	 */
	public void setBirthday(String value,String format){
		this.mBirthday = Util.formatDateStringToString(value, format, "yyyy-MM-dd");
	}
	
	public String getEmail(){
		return this.mEmail;
	}
	public String getPassword(){
		return this.mPassword;
	}
	
	public String getFirstName(){
		return this.mFirstName;
	}
	public String getLastName()
	{
		return this.mLastName;
	}
	public String getThirdPartyLoginId(){
		return this.mThirdPartyLoginId;
	}
	
	public String getGender()
	{
		return this.mGender;
	}
	public String getRegistrationType(){
		return this.mRegistrationType;
	}
	public String getBirthday()
	{
		return this.mBirthday;
	}
	public JSONArray getInterests(){
		return this.mInterests;
	}
	public JSONArray getLikes()
	{
		return this.mLikes;
	}
	
	public String getHashedPassword(){
		// The hash is recomputed on every call from the plain password, using the SHA1 algorithm
		// name and a fixed salt string. A null password gives null, which leaves the password key
		// out of toJSONObject.
		return this.mPassword == null ? null : Util.HashString("SHA1", this.mPassword, "PASSWORD_SALT_PLACEHOLDER");
	}
	
	/**
	 * Under org.json, a put with a null value removes the key, so unset fields are left out rather
	 * than sent as null. A JSONException makes the method return null, so callers must check for
	 * it.
	 */
	@Override
	public JSONObject toJSONObject()
	{
		JSONObject content = null;
		try {
			content = new JSONObject();
			content.put("email", this.mEmail);
			content.put("password", this.getHashedPassword());
			content.put("gender", this.mGender);
			content.put("birthday", this.mBirthday);
			content.put("location", this.mLocation);
			content.put("registration_type", this.mRegistrationType);
			content.put("third_party_login_id", this.mThirdPartyLoginId);
			content.put("interests", this.mInterests);
			content.put("likes", this.mLikes);
		} catch (JSONException e) {
			content = null;
		}
		return content;
	}
}
