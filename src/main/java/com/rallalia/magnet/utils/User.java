/*
 * Keeps the signed-in user's token and name in the private "User" preferences and sends login and
 * logout requests through the app's Volley queue. Initialize creates the single instance that
 * getInstance returns. That instance acts as Volley's listener for its own requests and passes
 * each response on to the listeners set with setResponseHandler. getUserName and getSecurityToken
 * return cached fields filled by getIsLoggedIn, Login or setSecurityToken.
 */
package com.rallalia.magnet.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rallalia.magnet.Magnet;
import com.rallalia.magnet.R;
import com.rallalia.magnet.apis.VolleyRequest;
import com.rallalia.magnet.constants.ErrorConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class User implements Response.ErrorListener, Response.Listener<JSONObject> {

	private static User instance = null;
	private static final String PREF_NAME = "User";
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;
	private static final int PRIVATE_MODE = Context.MODE_PRIVATE;
	private Context context;
	private String securityToken;
	private String userName;
	private Boolean isLoggedIn = false;
	private Response.Listener<JSONObject> listenerSuccess;
	private Response.ErrorListener listenerError;

	private User() {

	}

	/**
	 * Reloads token and name from preferences on each call; any stored token, even an empty one,
	 * counts as logged in, and only an absent key gives false.
	 */
	public Boolean getIsLoggedIn() {
		securityToken = pref.getString("tokenId", null);
		userName = pref.getString("userName", null);
		isLoggedIn = securityToken != null;
		return isLoggedIn;
	}

	public String getUserName() {
		return this.userName;
	}

	public String getSecurityToken() {
		return this.securityToken;
	}

	/**
	 * Saves the token together with the name captured by the last Login, or whatever getIsLoggedIn
	 * last loaded, which may be null.
	 */
	public void setSecurityToken(String securityToken) {
		this.editor = pref.edit();
		this.editor.putString("tokenId", securityToken);
		this.editor.putString("userName", userName);
		this.editor.commit();
		this.securityToken = securityToken;
		this.isLoggedIn = true;
	}

	/**
	 * Returns null until Initialize has been called.
	 */
	public static User getInstance() {
		return instance;
	}

	/**
	 * Only the first call has effect; a later call with another context is ignored.
	 */
	public static void Initialize(Context c) {
		if (instance == null) {
			instance = new User();
			instance.context = c;
			instance.pref = instance.context.getSharedPreferences(PREF_NAME,
					PRIVATE_MODE);
		}
	}

	/**
	 * Must be set before a login or logout response arrives, as onResponse and onErrorResponse
	 * forward straight to these.
	 */
	public void setResponseHandler(final Response.Listener<JSONObject> listener,
			final Response.ErrorListener error) {
		this.listenerSuccess = listener;
		this.listenerError = error;
	}

	/**
	 * Rejects an empty username with EMAIL_EMPTY, but sends the password as given. The request is
	 * queued, so the result arrives later through onResponse or onErrorResponse; storing the
	 * returned token is left to setSecurityToken.
	 */
	public void Login(Context context, String username, String password)
			throws MagnetException {
		this.context = context;

		if (username.isEmpty()) {
			throw new MagnetException(
					context.getString(R.string.email_empty), ErrorConstants.EMAIL_EMPTY);
		}

		JSONObject jsonObject = new JSONObject();
		try {
			userName = username;
			jsonObject.put("userName", username);
			jsonObject.put("passPin", password);

		} catch (JSONException e) {

			e.printStackTrace();
		}
		VolleyRequest requestLogin = new VolleyRequest(context, "/api/login",
				jsonObject, this, this);
		Magnet.getInstance().addToRequestQueue(requestLogin);

	}

	/**
	 * Uses the context from Initialize or the latest Login, and sends no body.
	 */
	public void Logout() {

		VolleyRequest requestLogout = new VolleyRequest(context,
				"/api/terminatesession", null, this, this);
		Magnet.getInstance().addToRequestQueue(requestLogout);
	}

	/**
	 * Removes every key in the "User" preferences; the cached securityToken and userName stay
	 * until getIsLoggedIn reloads them.
	 */
	public void ClearUser() {

		this.editor = pref.edit();
		this.editor.clear();
		this.editor.commit();
		isLoggedIn = false;

	}

	@Override
	public void onErrorResponse(VolleyError error) {
		listenerError.onErrorResponse(error);

	}

	@Override
	public void onResponse(JSONObject response) {
		listenerSuccess.onResponse(response);
	}
}
