/*
 * Drives the favorites tab and the comment screens end to end through the detail screen of the
 * first headline, acting only by clicks on real views. After each action that goes through the
 * server, the test calls settle() before asserting. Favorites are checked in three places: the
 * list adapter, the local DAO and the server API, because the remove button has to update all of
 * them together. Comments are added straight through the API, and the list is expected to pick
 * them up when it loads or resumes.
 */
package com.solvario.chinesehln;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solvario.chinesehln.activity.CommentEitorActivity;
import com.solvario.chinesehln.activity.CommentListActivity;
import com.solvario.chinesehln.activity.NewsDetailActivity;
import com.solvario.chinesehln.adapter.BaseGroupAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class FavoritesCommentsTest extends AppTestCase {

	@Test
	public void favoritesListShowsTheTokensFavoritesOpensAndRemovesThem() throws Exception {
		// Adds headline 0 to favorites first, so the favorites tab has exactly one entry to show.
		headline(0).findViewById(R.id.img_favorites).performClick();
		settle();
		// Tab index 3 is the favorites tab, as the toolbar title assertion confirms.
		Activity favorites = tab(start(), 3);
		settle();
		assertEquals("Favorites", shown(favorites, R.id.toolbar_title));
		PullToRefreshListView list = favorites.findViewById(R.id.pull_refresh_list);
		BaseGroupAdapter<?> adapter = items(list);
		assertEquals(1, adapter.getCount());
		// The row is built straight from the adapter rather than found in the laid-out list, so
		// the clicks below go to this row's own views.
		View row = adapter.getView(0, null, list.getRefreshableView());
		assertEquals("Headline 1", ((TextView) row.findViewById(R.id.itemTitle)).getText());

		// Tapping the title opens the detail screen for the same item.
		row.findViewById(R.id.itemTitle).performClick();
		NewsDetailActivity detail = open(NewsDetailActivity.class);
		assertEquals("Headline 1", showing(detail));

		// The remove button on the same row has to clear the adapter, the local favorites table
		// and the server's list; each count is checked to be zero.
		row.findViewById(R.id.remove_button).performClick();
		settle();
		assertEquals(0, adapter.getCount());
		assertEquals(0, app.getDao().getFavorites().size());
		assertEquals(0, app.getApi().getFavorites("0", app.getToken(), "1").size());
	}

	@Test
	public void commentsShowTheArticlesCommentsAndReloadOnReturn() throws Exception {
		// Added before the list is opened, so it is part of the first load; "101" is the item id
		// that headline(0) shows in its page URL.
		app.getApi().addComment("101", "Good read", app.getToken(), "Mei", "1");
		headline(0).findViewById(R.id.img_comment).performClick();
		// Robolectric records the started intent without launching it, so the comment list is
		// built from that intent here.
		ActivityController<CommentListActivity> comments = Robolectric.buildActivity(CommentListActivity.class,
				shadowOf(app).getNextStartedActivity()).setup();
		settle();
		ListView list = comments.get().findViewById(R.id.lst_comments);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Mei", ((TextView) row.findViewById(R.id.txt_nick_name)).getText());
		assertEquals("Good read", ((TextView) row.findViewById(R.id.txt_comment)).getText());
		// The date text is not pinned to a format; only that some date is shown.
		assertFalse(((TextView) row.findViewById(R.id.txt_post_date)).getText().toString().isEmpty());

		app.getApi().addComment("101", "Agreed", app.getToken(), "Tom", "1");
		// Pausing and resuming has to reload the list, so the comment added behind its back makes
		// two rows.
		comments.pause().resume();
		settle();
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void postingAskForACommentThenSendsItAndTheListShowsIt() throws Exception {
		headline(0).findViewById(R.id.img_comment).performClick();
		ActivityController<CommentListActivity> comments = Robolectric.buildActivity(CommentListActivity.class,
				shadowOf(app).getNextStartedActivity()).setup();
		settle();
		comments.get().findViewById(R.id.comment_button).performClick();
		CommentEitorActivity editor = open(CommentEitorActivity.class);
		// Sending with both fields empty is refused with a toast.
		editor.findViewById(R.id.send_button).performClick();
		assertEquals("Please write a comment", ShadowToast.getTextOfLatestToast());

		((EditText) editor.findViewById(R.id.edt_nick_name)).setText("Mei");
		((EditText) editor.findViewById(R.id.edt_comment)).setText("Good read");
		editor.findViewById(R.id.send_button).performClick();
		settle();
		assertEquals("Comment sent", ShadowToast.getTextOfLatestToast());
		// A successful send finishes the editor; the list shows the new comment only after the
		// resume reload below.
		assertTrue(editor.isFinishing());
		comments.pause().resume();
		settle();
		ListView list = comments.get().findViewById(R.id.lst_comments);
		// The new comment is expected in row 0.
		assertEquals("Good read", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.txt_comment)).getText());
	}
}
