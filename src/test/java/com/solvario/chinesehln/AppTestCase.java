package com.solvario.chinesehln;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.solvario.chinesehln.activity.LauncherActivity;
import com.solvario.chinesehln.activity.MainActivity;
import com.solvario.chinesehln.services.TasksService;

import java.lang.reflect.Method;
import java.security.Permission;
import java.time.Duration;

import newsstub.NewsServer;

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
		serve("stubs/server/news.json");
		app = (HLNApp) RuntimeEnvironment.getApplication();
	}

	protected void serve(String dataFile) throws Exception {
		server = new NewsServer(dataFile);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Starts the app from its launcher and returns the main screen it opens, with its replies in. */
	protected MainActivity start() throws Exception {
		Robolectric.buildActivity(LauncherActivity.class).setup();
		settle();
		Intent main = shadowOf(app).getNextStartedActivity();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		settle();
		return activity;
	}

	/** The activity of the main screen's tab at this index. */
	protected static Activity tab(MainActivity main, int index) throws Exception {
		main.getTabHost().setCurrentTab(index);
		return main.getLocalActivityManager().getCurrentActivity();
	}

	/** Opens the activity that the app started last, as Android would. */
	protected <T extends Activity> T open(Class<T> type) {
		Intent intent = shadowOf(app).getNextStartedActivity();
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
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			TasksService service = Robolectric.buildIntentService(TasksService.class, intent).create().get();
			Method handle = TasksService.class.getDeclaredMethod("onHandleIntent", Intent.class);
			handle.setAccessible(true);
			handle.invoke(service, intent);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		}
	}

	/** Waits for the resource manager's background download of the URL. */
	protected void awaitCached(String url) throws InterruptedException {
		for (int i = 0; i < 100 && !app.getRemoteResourceManager().exists(android.net.Uri.parse(url)); i++) {
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Takes the device off mobile and Wi-Fi. */
	protected void goOffline() {
		ShadowConnectivityManager network = shadowOf(app.getSystemService(ConnectivityManager.class));
		network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
	}

	/** Runs the action and tells whether it ended the process; System.exit is stopped here. */
	protected static boolean exits(Runnable action) {
		SecurityManager before = System.getSecurityManager();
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
			for (Throwable t = e; t != null; t = t.getCause()) {
				if ("exit".equals(t.getMessage())) {
					return true;
				}
			}
			throw e;
		} finally {
			System.setSecurityManager(before);
		}
	}
}
