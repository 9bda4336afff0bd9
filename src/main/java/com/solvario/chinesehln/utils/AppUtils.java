/*
 * Holds small static helpers that hand work to other apps through intents.
 */
package com.solvario.chinesehln.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class AppUtils {

	/**
	 * Opens the mail app with a new message to the address.
	 */
	public static void sendEmail(Activity activity, String address) {
		// ACTION_SENDTO with a mailto: URI limits the choice to mail apps; the address is not
		// encoded.
		activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address)));
	}
}
