/*
 * Base for the app tests: before each test it starts a news server from a JSON data file and
 * points the JVM's http proxy properties at it, so every request the app makes lands there, and
 * after each test it stops the server. The helpers do under Robolectric what Android or the user
 * would do. start() runs the launcher and the queued service work, and settle() drains the main
 * looper and every started TasksService intent. Others open tabs and activities, tap and pull
 * lists, read screens, wait on background downloads, change the network and the packages, and
 * catch System.exit.
 */
package com.solvario.chinesehln;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.webkit.WebView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.news.entities.NewsEntity;

import com.solvario.chinesehln.activity.LauncherActivity;
import com.solvario.chinesehln.activity.MainActivity;
import com.solvario.chinesehln.activity.NewsDetailActivity;
import com.solvario.chinesehln.activity.NewsListActivity;
import com.solvario.chinesehln.adapter.BaseGroupAdapter;
import com.solvario.chinesehln.services.TasksService;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Permission;
import java.time.Duration;
import java.util.UUID;
import java.util.stream.Stream;

import newsstub.NewsServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;

/**
 * Runs the app against the stub news server, which the app reaches as its HTTP proxy.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected NewsServer server;
	protected HLNApp app;

	@Before
	public void startServer() throws Exception {
		// Serving first puts the proxy properties in place before any test code reaches the app's
		// HTTP client.
		serve("stubs/server/news.json");
		app = (HLNApp) RuntimeEnvironment.getApplication();
	}

	protected void serve(String dataFile) throws Exception {
		server = new NewsServer(dataFile);
		// The client made by AbstractHttpApi.createHttpClient follows these properties, which is
		// how all app traffic reaches the server.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
	}

	/** Serves the data file with more items of a category, numbered from..to after the title. */
	protected void serveMore(String category, String title, int from, int to) throws Exception {
		// Built from the default data file, not the one being served, so calls don't add up: each
		// call serves the defaults plus only this range.
		JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/news.json")), StandardCharsets.UTF_8));
		for (int n = from; n <= to; n++) {
			// Each added item gets the id category-n and the title "title n", e.g. serveMore("3",
			// "Story", 1, 2) adds 3-1 "Story 1" and 3-2 "Story 2", both with like 0.
			data.getJSONArray("items").put(new JSONObject().put("news_id", category + "-" + n).put("category", category)
					.put("news_title", title + " " + n).put("teaser", title).put("like", "0"));
		}
		File more = File.createTempFile("news", ".json");
		Files.write(more.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
		// The old server stops before the new one starts, and serve() then points the proxy port
		// at the new one.
		server.stop();
		serve(more.getPath());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Starts the app from its launcher and returns the main screen it opens, with its replies in. */
	protected MainActivity start() throws Exception {
		// The launcher only queues the main screen and the TasksService request; settle() runs
		// that request so its reply is in before the main screen is built from the queued intent.
		Robolectric.buildActivity(LauncherActivity.class).setup();
		settle();
		Intent main = shadowOf(app).getNextStartedActivity();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		// Settling again delivers the replies to the main screen's own requests.
		settle();
		return activity;
	}

	/** The activity of the main screen's tab at this index. */
	protected static Activity tab(MainActivity main, int index) throws Exception {
		// Switching makes the TabHost start that tab's activity in the local activity manager,
		// which then reports it as current.
		main.getTabHost().setCurrentTab(index);
		return main.getLocalActivityManager().getCurrentActivity();
	}

	/** Opens the next activity of this type that the app started, as Android would. */
	protected <T extends Activity> T open(Class<T> type) {
		Intent intent = shadowOf(app).getNextStartedActivity();
		// Other started intents are taken off the queue on the way, so they can't be read
		// afterwards; an activity of this type must have been started.
		while (!intent.getComponent().getClassName().equals(type.getName())) {
			intent = shadowOf(app).getNextStartedActivity();
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Runs the main looper's due work, then each request the app started on TasksService, as the
	 * service's worker would, with its reply, until none is left.
	 */
	protected void settle() throws Exception {
		// Idling through three seconds of virtual time also runs delayed work that falls due
		// within that span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent intent;
		// A request may start further requests, so the queue is read again after each one until it
		// is empty.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			// The service is built and created, but its protected onHandleIntent is called
			// directly by reflection, so the request runs on the test thread instead of the
			// service's worker.
			TasksService service = Robolectric.buildIntentService(TasksService.class, intent).create().get();
			Method handle = TasksService.class.getDeclaredMethod("onHandleIntent", Intent.class);
			handle.setAccessible(true);
			handle.invoke(service, intent);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		}
	}

	/** The adapter behind a pull-to-refresh list or grid. */
	protected static BaseGroupAdapter<?> items(PullToRefreshAdapterViewBase<?> view) {
		Adapter adapter = view.getRefreshableView().getAdapter();
		// A ListView with headers or footers wraps the adapter, so it is unwrapped to reach the
		// app's own.
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return (BaseGroupAdapter<?>) adapter;
	}

	/** The list or grid that the news tab shows. */
	protected static PullToRefreshAdapterViewBase<?> listOf(NewsListActivity news) {
		// The news tab puts its pull-to-refresh view as the first child of this layout.
		return (PullToRefreshAdapterViewBase<?>) ((LinearLayout) news.findViewById(R.id.list_view_layout)).getChildAt(0);
	}

	protected static String title(BaseGroupAdapter<?> adapter, int position) {
		return ((NewsEntity) adapter.getItem(position)).getNewsTitle();
	}

	/** Pulls the view down (reload) or up (more), as the user's gesture would. */
	protected static void pull(PullToRefreshBase<?> view, boolean down) throws Exception {
		// The listener sits in a private field with no getter, so reflection reads it; it must be
		// an OnRefreshListener2 to serve both directions.
		Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		listener.setAccessible(true);
		PullToRefreshBase.OnRefreshListener2 refresh = (PullToRefreshBase.OnRefreshListener2) listener.get(view);
		if (down) {
			refresh.onPullDownToRefresh(view);
		} else {
			refresh.onPullUpToRefresh(view);
		}
	}

	/** Taps the item at this index of a list and opens the detail screen it starts. */
	protected NewsDetailActivity tap(PullToRefreshAdapterViewBase<?> list, int index) throws Exception {
		AbsListView view = list.getRefreshableView();
		// Header rows take positions in a ListView, so the index is shifted past them; a grid has
		// none.
		int position = index + (view instanceof ListView ? ((ListView) view).getHeaderViewsCount() : 0);
		// performItemClick calls the list's item click listener as a real tap would.
		view.performItemClick(null, position, view.getItemIdAtPosition(position));
		NewsDetailActivity detail = open(NewsDetailActivity.class);
		settle();
		return detail;
	}

	/** Starts the app and opens the detail of the first category's item at this index. */
	protected NewsDetailActivity headline(int index) throws Exception {
		return tap(listOf((NewsListActivity) start().getLocalActivityManager().getCurrentActivity()), index);
	}

	protected static String shown(Activity detail, int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}

	/** The title of the item the detail shows, as its comment button hands it on. */
	protected String showing(Activity detail) {
		detail.findViewById(R.id.img_comment).performClick();
		// The comment button starts an activity with the item as its NEWSENTITY extra, which tells
		// the test which item the detail shows.
		NewsEntity item = (NewsEntity) shadowOf(app).getNextStartedActivity().getSerializableExtra("NEWSENTITY");
		return item.getNewsTitle();
	}

	/** The URL the detail screen loaded last. */
	protected static String page(Activity detail) {
		return shadowOf((WebView) detail.findViewById(R.id.news_detail_webview)).getLastLoadedUrl();
	}

	/** Waits for the resource manager's background download of the URL into its cache. */
	protected void awaitCached(String url) throws InterruptedException {
		// Polls up to 100 times at 50 ms, about five seconds, since the download runs on its own
		// thread.
		for (int i = 0; i < 100 && !app.getRemoteResourceManager().exists(Uri.parse(url)); i++) {
			Thread.sleep(50);
		}
		assertTrue("not cached: " + url, app.getRemoteResourceManager().exists(Uri.parse(url)));
		// Idling afterwards runs any main-thread work queued in reaction to the download.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** How many files the process holds open on the cached copy of the URL (named as FileDiskCache names it). */
	protected static long openCopies(String url) throws IOException {
		// Must match FileDiskCache.getFile's naming exactly, the name-based UUID of the URL's
		// bytes, or no descriptor would match.
		String name = UUID.nameUUIDFromBytes(url.getBytes()).toString();
		// Each entry under /proc/self/fd links to an open file, so counting links that end in the
		// name counts open handles; this path exists only on Linux.
		try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
			return fds.filter(fd -> {
				try {
					return Files.readSymbolicLink(fd).endsWith(name);
				} catch (IOException gone) {
					// A descriptor that closes between listing and reading is not counted.
					return false;
				}
			}).count();
		}
	}

	/** Leaves no market app and no stock browser: only another browser views web links. */
	protected void browserOnly() {
		// checkActivities makes startActivity fail when nothing resolves the intent, so only the
		// browser registered below can take web links.
		shadowOf(app).checkActivities(true);
		ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.BrowserActivity");
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("http");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
	}

	/** Takes the device off mobile and Wi-Fi. */
	protected void goOffline() {
		ShadowConnectivityManager network = shadowOf(app.getSystemService(ConnectivityManager.class));
		// Null network info for both types leaves the app with no connection.
		network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
	}

	/** Runs the action and tells whether it ended the process; System.exit is stopped here. */
	protected static boolean exits(Runnable action) {
		SecurityManager before = System.getSecurityManager();
		// Throwing in checkExit blocks the exit and keeps the test JVM alive, while
		// checkPermission allows everything else so the action runs normally.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit");
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		});
		try {
			action.run();
			return false;
		} catch (RuntimeException e) {
			// The SecurityException may come wrapped, for example by a click handler, so the whole
			// cause chain is searched for its message.
			for (Throwable t = e; t != null; t = t.getCause()) {
				if ("exit".equals(t.getMessage())) {
					return true;
				}
			}
			// Any other failure is rethrown unchanged.
			throw e;
		} finally {
			// The earlier manager is restored in every case, so later code exits normally.
			System.setSecurityManager(before);
		}
	}
}
