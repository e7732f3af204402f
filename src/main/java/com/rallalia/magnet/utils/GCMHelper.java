package com.rallalia.magnet.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.rallalia.magnet.listener.IGCMCallbackListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public class GCMHelper {

	/**
	 * Log tag shared with the splash screen.
	 */
	private static final String TAG = "ActivitySplash";
	private String SENDER_ID = "YOUR_GCM_SENDER_ID";
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	private GoogleCloudMessaging gcm;
	private String regid;
	private Context context;
	private Activity activity;
	private IGCMCallbackListener gcmCallbackListener;

	/**
	 * The context must be an Activity implementing IGCMCallbackListener, otherwise the casts throw
	 * ClassCastException.
	 */
	public GCMHelper(Context context) {

		this.context = context;
		this.activity = (Activity) context;
		this.gcmCallbackListener = (IGCMCallbackListener) activity;
	}

	public String getGCMToken() {
		// Check device for Play Services APK.

		if (checkPlayServices(context)) {
			gcm = GoogleCloudMessaging.getInstance(context);
			regid = getRegistrationId(context);

		} else {
			Log.i(TAG, "No valid Google Play Services APK found.");
		}

		// Returns null when Play Services is unavailable and nothing was fetched before.
		return this.regid;
	}

	public String getGCMUser() {

		SharedPreferences prefs = getGCMPreferences(context);

		return prefs.getString("register_user", "");
	}

	/**
	 * Check the device to make sure it has the Google Play Services APK. If it
	 * doesn't, display a dialog that allows users to download the APK from the
	 * Google Play Store or enable it in the device's system settings.
	 */
	private boolean checkPlayServices(Context context) {
		boolean isAvailable = false;
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(context);
		// Recoverable errors show a dialog whose result comes back with request code 9000.
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, activity,
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				Log.i(TAG, "This device is not supported.");
			}
		} else {
			isAvailable = true;
		}

		return isAvailable;
	}

	/**
	 * Gets the current registration ID for application on GCM service, if there
	 * is one.
	 * 
	 * @return registration ID, or empty string if there is no existing
	 *         registration ID.
	 */
	private String getRegistrationId(Context context) {
		final SharedPreferences prefs = getGCMPreferences(context);
		String registrationId = prefs.getString("registration_id", "");
		String user = prefs.getString("register_user", "");
		// A stored id without a stored user counts as not registered.
		if (registrationId.isEmpty() || user.isEmpty()) {
			Log.i(TAG, "Registration not found.");
			return "";
		}
		// Check if app was updated; if so, it must clear the registration ID
		// since the existing regID is not guaranteed to work with the new
		// app version.
		int registeredVersion = Integer.valueOf(prefs.getString("appVersion",
				String.valueOf(Integer.MIN_VALUE)));
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion) {
			Log.i(TAG, "App version changed.");
			return "";
		}
		return registrationId;
	}

	private SharedPreferences getGCMPreferences(Context context) {

		SharedPreferences pref = context.getSharedPreferences("magnet",
				Context.MODE_PRIVATE);
		if (pref == null) {
			pref = context.getSharedPreferences("magnet",
					Context.MODE_PRIVATE);
		}

		return pref;
	}

	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Should not happen for the app's own package name.
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * Registers the application with GCM servers asynchronously and passes
	 * the registration ID to the callback listener.
	 */
	public void registerInBackground() {

		// Registration blocks on the network, so it runs off the main thread; the result goes to
		// the callback on the main thread.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				try {
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(context);
					}

					regid = gcm.register(SENDER_ID);
					msg = "Device registered, registration ID=" + regid;

				} catch (IOException ex) {
					// On failure regid keeps its previous value, which the callback then receives.
					msg = "Error :" + ex.getMessage();

				}
				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {

				gcmCallbackListener.onCallback(regid);
			}
		}.execute(null, null, null);
	}

	/**
	 * Stores the registration ID, the user and the app versionCode in the
	 * application's {@code SharedPreferences}.
	 *
	 * @param context
	 *            application's context.
	 * @param regId
	 *            registration ID
	 * @param user
	 *            registered user
	 */

	public void storeRegistrationId(Context context, String regId, String user) {

		// Stored alongside the version code so getRegistrationId discards the id after an app
		// update.
		SharedPreferences prefs = getGCMPreferences(context);
		int appVersion = getAppVersion(context);

		Log.i(TAG, "Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("registration_id", regId);
		editor.putString("register_user", user);
		editor.putString("appVersion", String.valueOf(appVersion));
		editor.commit();
	}

}
