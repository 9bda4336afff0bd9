/*
 * Drives the app through start-up against the news server. It covers the application's language,
 * API and resources, the launcher's hand-off, the cache wipe that depends on the network, and the
 * fallback when no disk cache can be made. It also covers the main tabs, the update offer, the
 * exit prompt with image pruning, the ticker and the ad banner. Each test begins from
 * AppTestCase's fresh server and application, and most use start() to run the launcher and settle
 * all queued work before asserting.
 */
package com.solvario.chinesehln;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabWidget;
import android.widget.TextView;

import com.google.ads.AdView;
import com.news.entities.NewsEntity;
import com.solvario.chinesehln.activity.AdvActivity;
import com.solvario.chinesehln.activity.LauncherActivity;
import com.solvario.chinesehln.activity.MainActivity;
import com.solvario.chinesehln.activity.NewsListActivity;
import com.solvario.chinesehln.services.TasksService;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

public class AppStartTest extends AppTestCase {

	@Test
	public void startAppliesLanguageAndLauncherOpensMainAndAsksForTweets() {
		// The application's onCreate has run before the test, so its locale is already set.
		assertEquals(Locale.SIMPLIFIED_CHINESE, app.getResources().getConfiguration().locale);
		assertNotNull(app.getApi());
		assertNotNull(app.getRemoteResourceManager());

		// setup() runs the whole create-start-resume cycle, so the launcher has finished by the
		// time get() returns.
		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		assertTrue(launcher.isFinishing());
		// Started activities and services are read from the shadow's queues in start order.
		Intent main = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("FIRST", main.getStringExtra("FIRST"));
		assertTrue(shadowOf(app).getNextStartedService().hasExtra(TasksService.REQUSET_TWITTER));
	}

	@Test
	public void startWipesCachesWhenOnlineKeepingFavoritesAndNotWhenOffline() throws Exception {
		// A file is created in the internal cache dir as a cached page, and a favorite goes into
		// the database to show that the wipe spares it.
		File cached = new File(app.getCacheDir(), "page");
		cached.createNewFile();
		app.getDao().addFavorite(app.getDao().getWritableDatabase(), new NewsEntity());
		// Calling onCreate again reruns start-up; the device is online by default, so the cache
		// file must go while the favorite stays.
		app.onCreate();
		assertFalse(cached.exists());
		assertEquals(1, app.getDao().getFavorites().size());

		// The wipe may remove the directory itself, so it is made again before the file.
		cached.getParentFile().mkdirs();
		cached.createNewFile();
		// With neither a mobile nor a Wi-Fi network, the second start must leave the cache alone.
		goOffline();
		app.onCreate();
		assertTrue(cached.exists());
	}

	@Test
	public void startFallsBackToNoDiskCacheWhenItCantMakeOne() throws Exception {
		// The SD-card cache is cleared, then a plain file takes the path of the cache directory,
		// so FileDiskCache's mkdirs fails and start-up must fall back.
		app.clearSDCardCache(0);
		new File(Environment.getExternalStorageDirectory(), "chineseHLN/cache").createNewFile();
		app.onCreate();
		CountDownLatch fetched = new CountDownLatch(1);
		// The observer counts down on the download thread, and the latch lets the test wait for
		// that notice.
		app.getRemoteResourceManager().addObserver((resources, uri) -> fetched.countDown());
		Uri icon = Uri.parse("http://news.vendor.example/icons/101.png");
		app.getRemoteResourceManager().request(icon);
		assertTrue(fetched.await(5, TimeUnit.SECONDS));
		// The notice still arrives, yet nothing is kept, which is how a cache that stores nothing
		// behaves.
		assertFalse(app.getRemoteResourceManager().exists(icon));
	}

	@Test
	public void mainShowsFiveTabsOpensFirstCategoryAndReportsTabSwitches() throws Exception {
		MainActivity main = start();
		// Each tab's indicator must show both its label and an icon, in this fixed order.
		TabWidget tabs = main.getTabHost().getTabWidget();
		String[] labels = { "News", "Video", "Blog", "Favorites", "Settings" };
		for (int i = 0; i < labels.length; i++) {
			View indicator = tabs.getChildTabViewAt(i);
			assertEquals(labels[i], ((TextView) indicator.findViewById(android.R.id.title)).getText());
			assertNotNull(((ImageView) indicator.findViewById(android.R.id.icon)).getDrawable());
		}
		// The first tab hosts NewsListActivity in the TabHost's local activity manager, opened for
		// category 1.
		NewsListActivity news = (NewsListActivity) main.getLocalActivityManager().getCurrentActivity();
		assertEquals("1", news.getIntent().getStringExtra(NewsListActivity.SELECT_TAB_KEY));

		// Switching to index 2, the third tab, must log the blog_tab analytics event, which is
		// read here from the shadowed log.
		tab(main, 2);
		assertTrue(ShadowLog.getLogsForTag("FlurryAgent").stream().anyMatch(l -> l.msg.equals("event blog_tab")));
	}

	@Test
	public void mainOpensTheCategoryItIsGiven() throws Exception {
		// The category arrives as an intent extra, and category 3's first item must head the list.
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				new Intent(app, MainActivity.class).putExtra("SELECT_TAB_KEY", "3")).setup().get();
		settle();
		NewsListActivity news = (NewsListActivity) main.getLocalActivityManager().getCurrentActivity();
		assertEquals("China story 1", title(items(listOf(news)), 0));
	}

	@Test
	public void launchOffersTheServersNewerVersion() throws Exception {
		// Called before start, so the package manager lacks a market app and a stock browser when
		// the offer is acted on.
		browserOnly();
		start();
		// The launch-time version check shows its offer as the latest dialog, with the title,
		// subtitle and text from the server's reply.
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Update available", shadowOf(offer).getTitle());
		assertEquals("Version 1.1", ((TextView) offer.findViewById(R.id.subtitle)).getText());
		assertEquals("Faster lists and a new ticker.", ((TextView) offer.findViewById(R.id.content_id)).getText());

		// No market app and no stock browser here: "update now" opens the app link in a browser.
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work the click posted before the started activity is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://news.vendor.example/download/news-reader-1.1.apk",
				shadowOf(app).getNextStartedActivity().getDataString());
	}

	@Test
	public void updateLaterClosesTheOffer() throws Exception {
		start();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button is "update later": after idling, the dialog must be closed and no
		// activity started.
		offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(offer.isShowing());
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void backAsksBeforeExitAndExitDropsOnlyOldImages() throws Exception {
		MainActivity main = start();
		// The page file in the internal cache must survive exit.
		File cached = new File(app.getCacheDir(), "page");
		cached.createNewFile();
		// External storage is marked mounted so the exit path finds the image directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File images = new File(Environment.getExternalStorageDirectory(), "chineseHLN/cache");
		File fresh = new File(images, "fresh");
		File old = new File(images, "old");
		fresh.createNewFile();
		old.createNewFile();
		// One image is backdated by three days, 3 * 24 * 3600 * 1000 = 259,200,000 ms, so it is
		// the only old one.
		old.setLastModified(System.currentTimeMillis() - 3 * 24 * 3600 * 1000L);
		// The first back press brings up the confirmation, and answering no must leave the screen
		// open.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Exit the app?", shadowOf(confirm).getMessage());
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertFalse(main.isFinishing());

		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		// exits() catches the System.exit that the yes button leads to, so the test JVM keeps
		// running.
		assertTrue(exits(() -> {
			again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}));
		assertTrue(main.isFinishing());
		// After exit, the page cache and the fresh image remain while the three-day-old image is
		// gone.
		assertTrue(cached.exists());
		assertTrue(fresh.exists());
		assertFalse(old.exists());
	}

	@Test
	public void listScreensShowTheTickerFetchedAtStart() throws Exception {
		// The ticker text comes from the tweet request that the launcher queued and settle() ran.
		NewsListActivity news = (NewsListActivity) start().getLocalActivityManager().getCurrentActivity();
		assertEquals("Markets open higher. Storm warning for the coast.",
				((TextView) news.findViewById(R.id.ticker_bar)).getText().toString());
	}

	@Test
	public void bannerSitsInItsLayoutAndLoadsOnCreateAndResume() throws Exception {
		NewsListActivity news = (NewsListActivity) start().getLocalActivityManager().getCurrentActivity();
		// The banner is the first child of its layout, and each load writes one AdView log line,
		// so onResume must add exactly one.
		assertTrue(((LinearLayout) news.findViewById(R.id.ad_layout_id)).getChildAt(0) instanceof AdView);
		long loads = ShadowLog.getLogsForTag("AdView").size();
		news.onResume();
		assertEquals(loads + 1, ShadowLog.getLogsForTag("AdView").size());

		// AdvActivity loads its url extra into its web view, and with no extra it must load
		// nothing.
		AdvActivity adv = Robolectric.buildActivity(AdvActivity.class,
				new Intent(app, AdvActivity.class).putExtra("url", "http://news.vendor.example/ad1.php")).setup().get();
		assertEquals("http://news.vendor.example/ad1.php",
				shadowOf((android.webkit.WebView) adv.findViewById(R.id.ad_web_view_id)).getLastLoadedUrl());
		adv = Robolectric.buildActivity(AdvActivity.class).setup().get();
		assertNull(shadowOf((android.webkit.WebView) adv.findViewById(R.id.ad_web_view_id)).getLastLoadedUrl());
	}
}
