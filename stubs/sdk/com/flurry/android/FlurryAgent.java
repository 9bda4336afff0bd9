/*
 * The Context arguments are ignored, unlike in Flurry's SDK; only the strings reach the log.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Flurry analytics SDK, which can't be had here: it writes each call to the
 * Android log under the tag "FlurryAgent" and sends nothing.
 */
public final class FlurryAgent {
	private static final String TAG = "FlurryAgent";

	public static void onStartSession(Context context, String apiKey) {
		Log.i(TAG, "start session " + apiKey);
	}

	public static void onEndSession(Context context) {
		Log.i(TAG, "end session");
	}

	public static void onEvent(String event) {
		Log.i(TAG, "event " + event);
	}

	public static void onError(String errorId, String message, String errorClass) {
		Log.i(TAG, "error " + errorId + " " + message + " " + errorClass);
	}
}
