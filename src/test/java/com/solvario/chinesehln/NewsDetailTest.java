/*
 * Exercises the news detail screen: its counts, paging across page boundaries, the page cache,
 * font size, sharing, video links and the favorite toggle. The screen loads each item into a
 * WebView by URL. Tests read that URL through page() and the current title through showing(). They
 * call settle(), or idle the main looper, so that replies land before the asserts. Some tests stop
 * the server to prove that content came from the cache and not from the network.
 */
package com.solvario.chinesehln;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.news.entities.NewsEntity;
import com.solvario.chinesehln.activity.MainActivity;
import com.solvario.chinesehln.activity.NewsDetailActivity;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

public class NewsDetailTest extends AppTestCase {

	@Test
	public void detailShowsTheItemWithItsCountsAndItsNeighbours() throws Exception {
		// headline(0) opens the first Headlines item; its page URL carries the item id and the
		// current font size.
		NewsDetailActivity detail = headline(0);
		assertEquals("Headlines", shown(detail, R.id.toolbar_title));
		assertEquals("http://news.vendor.example/page.php?id=101&fontsize=14px", page(detail));
		assertEquals("1", shown(detail, R.id.txt_favorites));
		assertEquals("0", shown(detail, R.id.txt_comment));
		// There is no item before the first one, so a toast is shown instead.
		detail.findViewById(R.id.previous_button).performClick();
		assertEquals("This is the first one", ShadowToast.getTextOfLatestToast());
		detail.findViewById(R.id.next_button).performClick();
		assertEquals("Headline 2", showing(detail));
	}

	@Test
	public void pagingPastAPagesEndsFetchesTheNextOrPreviousPage() throws Exception {
		serveMore("1", "Headline", 23, 42);
		// Index 19 is the last item of a 20-item first page, so the next click has to fetch the
		// following page to reach Headline 21.
		NewsDetailActivity detail = headline(19);
		detail.findViewById(R.id.next_button).performClick();
		settle();
		assertEquals("Headline 21", showing(detail));
		// A stop and resume has to keep the item reached by paging, not return to the item the
		// screen was opened with.
		ShadowInstrumentation.getInstrumentation().callActivityOnStop(detail);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(detail);
		settle();
		assertEquals("Headline 21", showing(detail));
		// Previous from the first item of the fetched page steps back across the boundary to
		// Headline 20.
		detail.findViewById(R.id.previous_button).performClick();
		settle();
		assertEquals("Headline 20", showing(detail));

		// One next returns to Headline 21; the twenty clicks queued before a single settle() then
		// cross the next boundary: 21 + 20 = Headline 41.
		detail.findViewById(R.id.next_button).performClick();
		settle();
		for (int i = 0; i < 20; i++) {
			detail.findViewById(R.id.next_button).performClick();
		}
		settle();
		assertEquals("Headline 41", showing(detail));
		detail.findViewById(R.id.previous_button).performClick();
		settle();
		assertEquals("Headline 40", showing(detail));

		// From Headline 40, two of these nexts reach Headline 42; the previous after the third is
		// expected to show 42, not 41.
		for (int i = 0; i < 3; i++) {
			detail.findViewById(R.id.next_button).performClick();
			settle();
		}
		detail.findViewById(R.id.previous_button).performClick();
		settle();
		assertEquals("Headline 42", showing(detail));
	}

	@Test
	public void aDownloadedPageIsShownFromTheCacheNextTime() throws Exception {
		NewsDetailActivity detail = headline(0);
		// Waits until item 101's page is cached before the server goes down.
		awaitCached(page(detail));
		server.stop();
		detail.findViewById(R.id.next_button).performClick();
		// All three clicks are queued before any idling; afterwards the page has to be item 102's,
		// and its content must not be item 101's cached HTML.
		detail.findViewById(R.id.previous_button).performClick();
		detail.findViewById(R.id.next_button).performClick();
		// Idles three seconds of main-looper time instead of settle(), with the server still
		// stopped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		WebView web = detail.findViewById(R.id.news_detail_webview);
		assertEquals("http://news.vendor.example/page.php?id=102&fontsize=14px", page(detail));
		assertFalse(shadowOf(web).getLastLoadData().data.contains("<h1>Headline 1</h1>"));
		// With the server down, going back to item 101 can only show its heading from the cache.
		detail.findViewById(R.id.previous_button).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(shadowOf(web).getLastLoadData().data.contains("<h1>Headline 1</h1>"));
	}

	@Test
	public void fontChoiceIsSavedAndApplied() throws Exception {
		NewsDetailActivity detail = headline(0);
		detail.findViewById(R.id.font_button).performClick();
		// Item 2 of the font dialog is stored as 16px, as the same index is in the settings test.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("16px", app.getEnFontSize());
		WebView web = detail.findViewById(R.id.news_detail_webview);
		assertEquals(WebSettings.TextSize.LARGER, web.getSettings().getTextSize());
	}

	@Test
	public void shareOffersTheTitleAndOriginalUrlWhenOnline() throws Exception {
		NewsDetailActivity detail = headline(0);
		detail.findViewById(R.id.share_button).performClick();
		// The share click starts a chooser, so the send intent is read from its EXTRA_INTENT; it
		// carries the item's original news URL, not the page.php URL.
		Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Headline 1", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("http://news.vendor.example/news/101.html", send.getStringExtra(Intent.EXTRA_TEXT));

		// Offline, share is refused with a toast and starts no activity.
		goOffline();
		detail.findViewById(R.id.share_button).performClick();
		assertEquals("Connection error", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void videoLinkPlaysAsMp4AndNoLinkShowsTheErrorDialog() throws Exception {
		MainActivity main = start();
		Activity video = tab(main, 1);
		settle();
		NewsDetailActivity detail = tap((PullToRefreshAdapterViewBase<?>) video.findViewById(R.id.pull_refresh_grid), 0);
		awaitCached(page(detail));
		InputStream in = app.getRemoteResourceManager().getInputStream(Uri.parse(page(detail)));
		// Takes the first href from the cached page, so the test follows whatever link the page
		// really holds.
		Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		assertTrue(link.find());
		WebView web = detail.findViewById(R.id.news_detail_webview);
		// Calls the WebView client directly, as a tap on the link would; the app answers with an
		// ACTION_VIEW intent typed video/mp4.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1));
		Intent play = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("video/mp4", play.getType());
		assertEquals("http://news.vendor.example/video/901.mp4", play.getDataString());

		// A null URL takes the error path and opens a dialog titled Connection error.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, (String) null);
		assertEquals("Connection error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void favoriteTogglesOnTheServerAndStoresTheItemLocally() throws Exception {
		NewsDetailActivity detail = headline(0);
		// The first press adds the item: the count shows 1, and the item is stored locally with id
		// 101 and type 1.
		detail.findViewById(R.id.img_favorites).performClick();
		settle();
		assertEquals("Added to favorites", ShadowToast.getTextOfLatestToast());
		assertEquals("1", shown(detail, R.id.txt_favorites));
		NewsEntity stored = app.getDao().getFavorites().get(0);
		assertEquals("101", stored.getNewsID());
		assertEquals("1", stored.getType());

		detail.findViewById(R.id.img_favorites).performClick();
		settle();
		assertEquals("Removed from favorites", ShadowToast.getTextOfLatestToast());
		assertEquals("0", shown(detail, R.id.txt_favorites));
		assertEquals(0, app.getDao().getFavorites().size());
		// Saving the same entity twice leaves one row, so the DAO does not duplicate a favorite.
		app.getDao().saveFavorites(stored);
		app.getDao().saveFavorites(stored);
		assertEquals(1, app.getDao().getFavorites().size());
	}
}
