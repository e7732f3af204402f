package com.rallalia.magnet;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.rallalia.magnet.utils.SharedPreferenceManager;
import com.rallalia.magnet.utils.User;

/**
 * The application: sets up the stored user and preferences, and holds the one Volley queue that
 * every request goes through.
 */
public class Magnet extends Application {

	private static Magnet instance;
	private RequestQueue requestQueue;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		User.Initialize(this);
		SharedPreferenceManager.Initialize(this);
	}

	public static Magnet getInstance() {
		return instance;
	}

	public <T> void addToRequestQueue(Request<T> request) {
		// Created on the first request, so starting the app opens no network threads.
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		requestQueue.add(request);
	}
}
