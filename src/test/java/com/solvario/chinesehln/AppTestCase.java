package com.solvario.chinesehln;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.solvario.chinesehln.services.TasksService;

import java.lang.reflect.Method;
import java.time.Duration;

import newsstub.NewsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the app against the stub news server, which the app reaches as its HTTP proxy.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected NewsServer server;
	protected HLNApp app;

	@Before
	public void startServer() throws Exception {
		server = new NewsServer("stubs/server/news.json");
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		app = (HLNApp) RuntimeEnvironment.getApplication();
	}

	@After
	public void stopServer() {
		server.stop();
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
}
