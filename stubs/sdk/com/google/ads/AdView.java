package com.google.ads;

import android.app.Activity;
import android.util.Log;
import android.widget.TextView;

/**
 * Stand-in for the AdMob banner, which can't be had here: a plain view with the word "Ad" that
 * writes each load to the Android log under the tag "AdView" and fetches nothing.
 */
public class AdView extends TextView {
	private static final String TAG = "AdView";

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		setText("Ad");
	}

	public void loadAd(AdRequest request) {
		Log.i(TAG, "loadAd");
	}

	public void destroy() {
	}
}
