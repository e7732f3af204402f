/*
 * Stand-in for the Flurry analytics SDK, which no registry serves: it only logs each session's
 * start and end, with the calls that ActivityUtilizationReport makes.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    private FlurryAgent() {
    }

    public static void onStartSession(Context context, String apiKey) {
        Log.i(TAG, "session started for " + context.getClass().getSimpleName());
    }

    public static void onEndSession(Context context) {
        Log.i(TAG, "session ended for " + context.getClass().getSimpleName());
    }
}
