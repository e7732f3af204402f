/*
 * Builds JSON POST requests whose URL is a base chosen from the stored environment preference plus
 * the API tag path. getHeaders sends content type, client type and, except for login, the session
 * token. Volley calls parseNetworkResponse before deliverResponse, so the response headers are
 * captured first. deliverResponse then writes apiTag into the body and, for login, the tokenId
 * header value. A single listener can therefore tell which API answered and pick up the login
 * token.
 */
package com.rallalia.magnet.apis;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.rallalia.magnet.constants.ConstantJSONParameter;
import com.rallalia.magnet.constants.Constants;
import com.rallalia.magnet.utils.SharedPreferenceManager;
import com.rallalia.magnet.utils.User;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VolleyRequest extends JsonObjectRequest {

    private String apiTag;
    private Map<String, String> headers;
    Context context;

    private VolleyRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    /**
     * The env preference defaults to BUILD_QA. Only BUILD_STAGING reads the STAGING key; every
     * other value reads the PROD key. For example, if env is absent it resolves to 2, which falls
     * to the PROD base.
     */
    private static String getURL() {

        String url;
        switch (SharedPreferenceManager.getInstance().getIntegerValue("env", Constants.BUILD_QA)) {
            case Constants.BUILD_STAGING:
                url = SharedPreferenceManager.getInstance().getStringValue("STAGING", Constants.MAGNET_STAGINGURL);
                break;
            case Constants.BUILD_DEV:
            case Constants.BUILD_QA:
            case Constants.BUILD_PROD:
            default:
                url = SharedPreferenceManager.getInstance().getStringValue("PROD", Constants.MAGNET_PRODURL);
                break;
        }
        return url;
    }

    public VolleyRequest(Context context, String apiTag, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // The full URL is the base followed by the tag, for example the PROD base plus
        // "/api/login".
        this(Method.POST, getURL() + apiTag,
                jsonRequest, listener, errorListener);
        this.apiTag = apiTag;
        this.context = context;
        // Starts with a 3000 ms timeout and allows one retry. A backoff multiplier of 1.0 makes
        // DefaultRetryPolicy double the timeout, so the retry waits 6000 ms.
        setRetryPolicy(new DefaultRetryPolicy(3000, 1, 1.0f));
        Log.d(VolleyRequest.class.getSimpleName(), apiTag);
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {

        return super.getParams();
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A new map is built on each call. The login check here ignores case, while
        // deliverResponse matches LOGIN_TAG exactly.
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put(ConstantJSONParameter.CONTENT_TYPE, ConstantJSONParameter.CONTENT_TYPE_VALUE);
        headers.put(ConstantJSONParameter.CLIENT_TYPE, ConstantJSONParameter.CLIENT_TYPE_VALUE);
        // every call except login carries the session token
        if (!apiTag.equalsIgnoreCase(Constants.LOGIN_TAG))
            headers.put(ConstantJSONParameter.SECURE_TOKEN.trim(), User.getInstance().getSecurityToken());
        return headers;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(
            NetworkResponse response) {
        // Stored for deliverResponse, which runs after parsing and no longer has access to the raw
        // response.
        this.headers = response.headers;
        return super.parseNetworkResponse(response);
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        try {
            // Tags the body with its endpoint so a shared listener can tell responses apart.
            response.putOpt(ConstantJSONParameter.API_TAG, this.apiTag);
            if (Constants.LOGIN_TAG.equals(apiTag)) {
                // Null when no response was parsed; the login body is then delivered without a
                // token.
                if (this.headers != null) {
                    response.putOpt(ConstantJSONParameter.RESPONSE_TOKENID, this.headers.get(ConstantJSONParameter.RESPONSE_TOKENID));
                }

            }
        } catch (JSONException e) {
            // The response is still delivered below, possibly without the added fields.
            e.printStackTrace();
        }
        super.deliverResponse(response);
    }
}
