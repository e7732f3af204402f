/*
 * Callback pair for a network call: parsed JSON on success, the VolleyError on failure.
 */
package com.rallalia.magnet.listener;

import com.android.volley.VolleyError;

import org.json.JSONObject;

public interface NetworkResponseCallback {

	public void onSuccessCallback(JSONObject result);

	public void onErrorCallback(VolleyError e);
}
