/*
 * Builds a text picture of the main screen from live views: the tab titles, the current toolbar
 * title and its category tags, the ticker, and each item's title and teaser from the first tab's
 * adapter. It prints and asserts nothing, so it passes whenever start() and the casts succeed.
 */
package com.solvario.chinesehln;

import android.view.ViewGroup;
import android.widget.TabWidget;
import android.widget.TextView;

import com.news.entities.NewsEntity;
import com.solvario.chinesehln.activity.MainActivity;
import com.solvario.chinesehln.activity.NewsListActivity;
import com.solvario.chinesehln.adapter.BaseGroupAdapter;

import org.junit.Test;

/**
 * The README's start command (mvn -q test -Dtest=StartApp): starts the stub news server and the
 * app from its launcher under Robolectric, and prints what the main screen shows.
 */
public class StartApp extends AppTestCase {

	@Test
	public void printMainScreen() throws Exception {
		MainActivity main = start();
		StringBuilder screen = new StringBuilder("Tabs:");
		TabWidget tabs = main.getTabHost().getTabWidget();
		for (int i = 0; i < tabs.getTabCount(); i++) {
			screen.append(" [").append(((TextView) tabs.getChildTabViewAt(i).findViewById(android.R.id.title)).getText()).append("]");
		}
		NewsListActivity news = (NewsListActivity) main.getLocalActivityManager().getCurrentActivity();
		screen.append("\n").append(shown(news, R.id.toolbar_title)).append(":");
		// The category tags are all the children of the headline tag's parent, so each child there
		// has to be a TextView or the cast fails.
		ViewGroup categories = (ViewGroup) news.findViewById(R.id.tagbar_headline).getParent();
		for (int i = 0; i < categories.getChildCount(); i++) {
			screen.append(" [").append(((TextView) categories.getChildAt(i)).getText()).append("]");
		}
		screen.append("\nTicker: ").append(shown(news, R.id.ticker_bar));
		BaseGroupAdapter<?> items = items(listOf(news));
		for (int i = 0; i < items.getCount(); i++) {
			// Entities are read from the adapter rather than from row views, so every item is
			// printed, not only those laid out.
			NewsEntity item = (NewsEntity) items.getItem(i);
			screen.append("\n  ").append(item.getNewsTitle()).append(" - ").append(item.getTeaser());
		}
		System.out.println(screen);
	}
}
