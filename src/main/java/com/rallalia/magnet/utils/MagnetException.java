/*
 * Checked exception carrying a numeric error code, plus static helpers that map server error codes
 * to string resource ids. A caller reads the code from a JSON response with
 * getErrorCode(JSONObject), then looks up the message resource with getErrorMessage.
 */
package com.rallalia.magnet.utils;

import com.rallalia.magnet.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MagnetException extends Exception {

	private static final long serialVersionUID = 3366048506155355560L;

	/**
	 * Server error code to string resource id; -1 is the code getErrorCode(JSONObject) returns
	 * when the response has no readable errorCode.
	 */
	private static Map<Integer, Integer> mapError = new HashMap<Integer, Integer>();

	static {
		mapError.put(-1, R.string.InternalError);
		mapError.put(3006, R.string.MissingCredentials);
		mapError.put(3007, R.string.AuthFailed);
		mapError.put(3008, R.string.AccessDenied);
		mapError.put(3009, R.string.RequestFailed);
		mapError.put(3010, R.string.InvalidCredentials);
		mapError.put(3011, R.string.UserLoggedOut);
		mapError.put(3012, R.string.SessionExpired);
		mapError.put(3013, R.string.MissingData);
		mapError.put(3014, R.string.RequestInvalid);
		mapError.put(3015, R.string.SelectStartMonth);
		mapError.put(3016, R.string.InvalidMonthRange);
		mapError.put(3017, R.string.SelectQuater);
		mapError.put(3018, R.string.SelectYear);
		mapError.put(3019, R.string.NoBuUnit);
		mapError.put(3020, R.string.NoPractice);
		mapError.put(3021, R.string.NoData);
		mapError.put(3022, R.string.RequestNotFound);
		mapError.put(3024, R.string.NotificationTokenExists);
	}

	public MagnetException(String message, int error) {
		super(message);
		errorCode = error;
	}

	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * Declared after the constructor but initialized before its body runs, so the constructor's
	 * assignment is the value kept.
	 */
	private int errorCode = 0;

	/**
	 * Returns -1 when "errorCode" is absent or not an int, which getErrorMessage maps to
	 * InternalError.
	 */
	public static Integer getErrorCode(JSONObject jsonObj) {

		Integer errorCode;
		try {
			errorCode = jsonObj.getInt("errorCode");
		} catch (JSONException e) {
			errorCode = -1;
			e.printStackTrace();
		}
		return errorCode;
	}

	/**
	 * Returns null for codes not in the map, such as 3023 or 0.
	 */
	public static Integer getErrorMessage(int code) {
		return mapError.get(code);
	}

}
