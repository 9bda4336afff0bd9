/*
 * Drives the system settings screen on tab 4 by tapping its preferences as rows of the preference
 * list. It then checks dialogs, toasts, started intents and saved values. settings(), tap() and
 * choose() all idle the main looper after acting, so a test can assert on the resulting dialog or
 * toast straight away. Keys are matched exactly as the screen defines them, so a misspelt key taps
 * nothing.
 */
package com.solvario.chinesehln;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.widget.ListAdapter;

import com.solvario.chinesehln.activity.MessageActivity;
import com.solvario.chinesehln.activity.SysSettingsActivity;

import java.io.File;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTestCase {

	SysSettingsActivity settings() throws Exception {
		SysSettingsActivity settings = (SysSettingsActivity) tab(start(), 4);
		shadowOf(Looper.getMainLooper()).idle();
		return settings;
	}

	/** Taps the preference with this key, as the user would. */
	static void tap(SysSettingsActivity settings, String key) {
		// The list view's positions follow the root adapter, so the index found here is the row to
		// click; a duplicate key would be clicked once per match.
		ListAdapter items = settings.getPreferenceScreen().getRootAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			if (key.equals(((Preference) items.getItem(i)).getKey())) {
				// Passing the position as both position and id clicks the list row just as a user
				// tap would, handing it to the preference at i.
				settings.getListView().performItemClick(null, i, i);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a list preference and picks the choice at this index. */
	static void choose(SysSettingsActivity settings, String key, int index) {
		tap(settings, key);
		// Picks from the dialog that the list preference has just opened.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void languageChoiceIsAppliedAndSentFromTheNextStart() throws Exception {
		SysSettingsActivity settings = settings();
		choose(settings, "lang_language_key", 1);
		// Index 1 is 繁體中文, which becomes the summary and the toast, sets the cache-clear flag and
		// goes out in a broadcast.
		assertEquals("繁體中文", settings.findPreference("lang_language_key").getSummary());
		assertEquals("繁體中文 is set", ShadowToast.getTextOfLatestToast());
		assertTrue(app.isNeedClearCache);
		Intent broadcast = shadowOf(app).getBroadcastIntents().stream()
				.filter(i -> "com.news.broadcast.lan".equals(i.getAction())).findFirst().get();
		assertEquals("繁體中文", broadcast.getStringExtra("language"));

		// Running onCreate again acts as the next launch, and the saved choice sets the locale to
		// Locale.TAIWAN.
		app.onCreate();
		assertEquals(Locale.TAIWAN, app.getResources().getConfiguration().locale);
		start();
		// The next start's headline request carries lang=0, while other requests carry lang=1; the
		// await proves it was sent.
		awaitCached("http://news.vendor.example/api2.php?action=news.getList&category=1&start=0&lang=0&pagesize=20");
	}

	@Test
	public void fontSizeIsSavedShownAndUsedByDetailPages() throws Exception {
		SysSettingsActivity settings = settings();
		// Index 2 is 大 and is stored as 16px, which the detail page URL then ends with.
		choose(settings, "defaut_font_size_key", 2);
		assertEquals("大", settings.findPreference("defaut_font_size_key").getSummary());
		assertEquals("16px", app.getEnFontSize());
		assertTrue(page(headline(0)).endsWith("&fontsize=16px"));
	}

	@Test
	public void clearCacheConfirmsAndWipesTheCachesAtExit() throws Exception {
		SysSettingsActivity settings = settings();
		tap(settings, "clear_cache_key");
		assertEquals("The cache will be cleared when the app exits.", message(ShadowAlertDialog.getLatestAlertDialog()));
		// One file goes in the app cache and one in the external chineseHLN/cache folder, after
		// external storage is set to mounted.
		File cached = new File(app.getCacheDir(), "page");
		cached.createNewFile();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File image = new File(Environment.getExternalStorageDirectory(), "chineseHLN/cache/icon");
		image.createNewFile();
		// The close broadcast has to make the app exit, and both files must be gone afterwards.
		assertTrue(exits(() -> {
			app.sendBroadcast(new Intent(HLNApp.CLOSE_APPLICATION_ACTION));
			shadowOf(Looper.getMainLooper()).idle();
		}));
		assertFalse(cached.exists());
		assertFalse(image.exists());
	}

	@Test
	public void aboutEmailTelAndTheHiddenVersionDialog() throws Exception {
		SysSettingsActivity settings = settings();
		tap(settings, "about_detail_key");
		assertEquals("News Reader brings the news, videos and blogs of the day.",
				message(ShadowAlertDialog.getLatestAlertDialog()));
		tap(settings, "about_detail_email_key");
		Intent mail = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:news@vendor.example", mail.getDataString());
		tap(settings, "about_detail_tel_key");
		assertEquals("tel:+15550100", shadowOf(app).getNextStartedActivity().getDataString());

		// The about dialog stays the latest through three taps on fixed_key; only the fourth tap
		// opens the version dialog, which shows 1.0.
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		for (int i = 0; i < 3; i++) {
			tap(settings, "fixed_key");
		}
		assertEquals(about, ShadowAlertDialog.getLatestAlertDialog());
		tap(settings, "fixed_key");
		assertEquals("1.0", message(ShadowAlertDialog.getLatestAlertDialog()));
	}

	@Test
	public void checkVersionOffersANewerVersionOrSaysItIsTheLatest() throws Exception {
		SysSettingsActivity settings = settings();
		// Clears dialogs from earlier taps, so the latest dialog is the one the version check
		// opens.
		ShadowAlertDialog.reset();
		tap(settings, "check_version_key");
		settle();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Update available", shadowOf(offer).getTitle());
		// The positive button opens the market details link for the app's package.
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=com.solvario.chinesehln", shadowOf(app).getNextStartedActivity().getDataString());
		// Showing the same MessageActivity twice must not throw.
		MessageActivity shownTwice = new MessageActivity(settings);
		shownTwice.show();
		shownTwice.show();

		// After browserOnly(), the same button is expected to open the APK download link instead
		// of the market link.
		browserOnly();
		tap(settings, "check_version_key");
		settle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://news.vendor.example/download/news-reader-1.1.apk", shadowOf(app).getNextStartedActivity().getDataString());

		// The installed versionName becomes 1.1, the version offered above, so the check shows no
		// dialog and toasts that this is the latest.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.1";
		ShadowAlertDialog.reset();
		tap(settings, "check_version_key");
		settle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("This is already the latest version", ShadowToast.getTextOfLatestToast());
	}
}
