package com.solvario.chinesehln;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TabHost;
import android.widget.TextView;

import com.solvario.chinesehln.activity.LauncherActivity;
import com.solvario.chinesehln.activity.MainActivity;
import com.solvario.chinesehln.activity.NewsListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AppStartTest extends AppTestCase {

	@Test
	public void launcherOpensMainTabsAndAsksForTweets() throws Exception {
		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		Intent main = shadowOf(app).getNextStartedActivity();
		assertEquals("FIRST", main.getStringExtra("FIRST"));
		assertTrue(launcher.isFinishing());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		settle();
		TabHost tabs = activity.getTabHost();
		assertEquals(5, tabs.getTabWidget().getTabCount());
		NewsListActivity news = (NewsListActivity) activity.getLocalActivityManager().getCurrentActivity();
		System.out.println(((TextView) news.findViewById(R.id.ticker_bar)).getText());
	}
}
