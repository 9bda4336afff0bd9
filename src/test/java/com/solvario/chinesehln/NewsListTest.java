/*
 * Covers the list and grid screens of the news, video and blog tabs. It checks what each shows
 * from the server's replies, pull-down and pull-up refresh, empty and failed replies, and the icon
 * and reply caches. Lists and grids are read through their BaseGroupAdapter via items(), and rows
 * are built with that adapter's getView. server.stop() and serve() change what the network returns
 * partway through a test, and awaitCached() followed by a stopped server proves that content comes
 * from the cache.
 */
package com.solvario.chinesehln;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.news.entities.NewsEntity;
import com.solvario.chinesehln.activity.MainActivity;
import com.solvario.chinesehln.activity.NewsListActivity;
import com.solvario.chinesehln.activity.VideoListActivity;
import com.solvario.chinesehln.adapter.BaseGroupAdapter;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class NewsListTest extends AppTestCase {

	@Test
	public void newsTabShowsTheCategorysItemsAndSwitchesCategory() throws Exception {
		// The news list is the activity hosted by tab 0, reached through the tab host's
		// LocalActivityManager.
		NewsListActivity news = (NewsListActivity) start().getLocalActivityManager().getCurrentActivity();
		String[] names = { "Headlines", "America", "China", "International", "Entertainment", "Pictures" };
		int[] ids = { R.id.tagbar_headline, R.id.tagbar_america, R.id.tagbar_china, R.id.tagbar_international,
				R.id.tagbar_entertainment, R.id.tagbar_picture };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(names[i], ((TextView) news.findViewById(ids[i])).getText());
		}
		PullToRefreshListView list = (PullToRefreshListView) listOf(news);
		BaseGroupAdapter<?> adapter = items(list);
		assertEquals(20, adapter.getCount());
		View row = adapter.getView(0, null, list.getRefreshableView());
		assertEquals("Headline 1", ((TextView) row.findViewById(R.id.itemTitle)).getText());
		assertEquals("Teaser of headline 1.", ((TextView) row.findViewById(R.id.itemText)).getText());

		// A row rebuilt after the icon is cached shows a bitmap; after clearSDCardCache(0), a
		// rebuilt row falls back to the default_news drawable.
		awaitCached("http://news.vendor.example/icons/101.png");
		row = adapter.getView(0, null, list.getRefreshableView());
		assertTrue(((ImageView) row.findViewById(R.id.itemImage)).getDrawable() instanceof BitmapDrawable);
		app.clearSDCardCache(0);
		row = adapter.getView(0, null, list.getRefreshableView());
		assertEquals(R.drawable.default_news,
				shadowOf(((ImageView) row.findViewById(R.id.itemImage)).getDrawable()).getCreatedFromResId());

		// Switching category replaces the items, so the first row is then the America story.
		news.findViewById(R.id.tagbar_america).performClick();
		settle();
		assertEquals("America story 1", title(items(listOf(news)), 0));
	}

	@Test
	public void pullDownReloadsAndPullUpAppendsTheNextPage() throws Exception {
		NewsListActivity news = (NewsListActivity) start().getLocalActivityManager().getCurrentActivity();
		PullToRefreshListView list = (PullToRefreshListView) listOf(news);
		// pull(list, false) is the pull-up that appends and pull(list, true) the pull-down that
		// reloads. Traced: 20 items; a pull-up fails while the server is stopped; a pull-up with
		// news.json served gives 22, with Headline 21 at index 20.
		server.stop();
		pull(list, false);
		settle();
		serve("stubs/server/news.json");
		pull(list, false);
		settle();
		assertEquals(22, items(list).getCount());
		assertEquals("Headline 21", title(items(list), 20));
		// A further pull-up adds nothing and stays at 22.
		pull(list, false);
		settle();
		assertEquals(22, items(list).getCount());

		// The pull-down reloads back to the first 20 and has to end the refreshing state; the
		// pull-up after it appends to 22 again, so the reload resets the paging.
		pull(list, true);
		settle();
		assertEquals(20, items(list).getCount());
		assertFalse(list.isRefreshing());
		pull(list, false);
		settle();
		assertEquals(22, items(list).getCount());
	}

	@Test
	public void gridsAppendTheNextPageAfterAReloadAndFetchEachNewIcon() throws Exception {
		// Extra Video items are served, so that a pull-up takes the grid to 25 items.
		serveMore("90", "Video", 4, 25);
		VideoListActivity video = (VideoListActivity) tab(start(), 1);
		settle();
		PullToRefreshGridView grid = (PullToRefreshGridView) video.findViewById(R.id.pull_refresh_grid);
		pull(grid, false);
		settle();
		assertEquals(25, items(grid).getCount());
		// An appended item's icon has to be fetched too, not only the icons of the first page.
		awaitCached("http://news.vendor.example/icons/90-21.png");
		pull(grid, false);
		settle();
		// As in the list test, a pull-down reloads to 20, and the next pull-up appends back to 25.
		pull(grid, true);
		settle();
		assertEquals(20, items(grid).getCount());
		pull(grid, false);
		settle();
		assertEquals(25, items(grid).getCount());
	}

	@Test
	public void emptyFirstResultShowsNotFoundInListsAndGrids() throws Exception {
		File empty = File.createTempFile("empty", ".json");
		// A reply whose tweets and items arrays are empty; the news list and the video grid then
		// both show the No data found empty view.
		Files.write(empty.toPath(), "{\"version\": {\"latest\": \"1.0\"}, \"tweets\": [], \"items\": []}".getBytes());
		server.stop();
		serve(empty.getPath());
		MainActivity main = start();
		PullToRefreshListView list = (PullToRefreshListView) listOf((NewsListActivity) tab(main, 0));
		assertEquals(0, items(list).getCount());
		assertEquals("No data found", ((TextView) list.getRefreshableView().getEmptyView()).getText());
		Activity video = tab(main, 1);
		settle();
		PullToRefreshGridView grid = (PullToRefreshGridView) video.findViewById(R.id.pull_refresh_grid);
		assertEquals("No data found", ((TextView) grid.getRefreshableView().getEmptyView()).getText());
	}

	@Test
	public void failedRequestToastsAndKeepsWhatIsShown() throws Exception {
		NewsListActivity news = (NewsListActivity) start().getLocalActivityManager().getCurrentActivity();
		PullToRefreshListView list = (PullToRefreshListView) listOf(news);
		server.stop();
		// A failed pull-up toasts Connection error and leaves the 20 loaded items in place.
		pull(list, false);
		settle();
		assertEquals("Connection error", ShadowToast.getTextOfLatestToast());
		assertEquals(20, items(list).getCount());
	}

	@Test
	public void pictureCategoryShowsAGridOfPictures() throws Exception {
		NewsListActivity news = (NewsListActivity) start().getLocalActivityManager().getCurrentActivity();
		news.findViewById(R.id.tagbar_picture).performClick();
		settle();
		// The Pictures category swaps the list for a grid, which listOf then returns.
		PullToRefreshGridView grid = (PullToRefreshGridView) listOf(news);
		BaseGroupAdapter<?> adapter = items(grid);
		assertEquals(3, adapter.getCount());
		View cell = adapter.getView(0, null, grid.getRefreshableView());
		assertEquals("Picture 1", ((TextView) cell.findViewById(R.id.picture_item_title)).getText());
		awaitCached("http://news.vendor.example/icons/601.png");
		cell = adapter.getView(0, null, grid.getRefreshableView());
		assertTrue(((ImageView) cell.findViewById(R.id.picture_item_image_icon)).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void videoTabShowsTheServersVideosAndRefreshReloadsTheBanner() throws Exception {
		MainActivity main = start();
		VideoListActivity video = (VideoListActivity) tab(main, 1);
		settle();
		PullToRefreshGridView grid = (PullToRefreshGridView) video.findViewById(R.id.pull_refresh_grid);
		BaseGroupAdapter<?> adapter = items(grid);
		assertEquals(3, adapter.getCount());
		assertEquals("Video 1", ((TextView) adapter.getView(0, null, grid.getRefreshableView())
				.findViewById(R.id.vedio_title)).getText());
		// Video items carry type 90, while the blog test expects 91.
		assertEquals("90", ((NewsEntity) adapter.getItem(0)).getType());
		awaitCached("http://news.vendor.example/icons/901.png");
		adapter.getView(0, null, grid.getRefreshableView());
		assertEquals(0, openCopies("http://news.vendor.example/icons/901.png"));

		// Counts the AdView log entries before the tap, so the assert checks that refresh adds
		// exactly one more.
		int loads = ShadowLog.getLogsForTag("AdView").size();
		video.findViewById(R.id.refresh_button).performClick();
		assertEquals(loads + 1, ShadowLog.getLogsForTag("AdView").size());
	}

	@Test
	public void blogTabShowsTheServersBlogEntries() throws Exception {
		MainActivity main = start();
		Activity blog = tab(main, 2);
		settle();
		BaseGroupAdapter<?> adapter = items((PullToRefreshListView) blog.findViewById(R.id.pull_refresh_list));
		assertEquals(3, adapter.getCount());
		assertEquals("Blog entry 1", title(adapter, 0));
		assertEquals("91", ((NewsEntity) adapter.getItem(0)).getType());
		awaitCached("http://news.vendor.example/icons/911.png");
		// A null parent is passed, so the adapter has to build the row without one.
		adapter.getView(0, null, null);
		assertEquals(0, openCopies("http://news.vendor.example/icons/911.png"));
	}

	@Test
	public void aDownloadedListReplyIsReadFromTheCacheNextTime() throws Exception {
		MainActivity main = start();
		Activity blog = tab(main, 2);
		settle();
		// The blog reply is cached under its request URL, so a pull-down reload with the server
		// stopped still shows three entries and no connection-error toast.
		awaitCached("http://news.vendor.example/api2.php?action=news.blogList&start=0&pagesize=20&lang=1");
		server.stop();
		PullToRefreshListView list = (PullToRefreshListView) blog.findViewById(R.id.pull_refresh_list);
		pull(list, true);
		settle();
		assertNotEquals("Connection error", ShadowToast.getTextOfLatestToast());
		assertEquals(3, items(list).getCount());
		assertEquals("91", ((NewsEntity) items(list).getItem(0)).getType());
	}
}
