/*
 * Checks rules of the API layer: how a group reply's items field is parsed, that query values
 * survive encoding end to end, that only a 200 JSON reply is read, and that the detail call fails
 * when the server is down.
 */
package com.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.news.entities.GroupEntity;
import com.news.error.HLNNewsException;
import com.news.http.AbstractHttpApi;
import com.news.http.HttpApi;
import com.news.http.HttpApiWithBasicAuth;
import com.news.parsers.json.GroupParser;
import com.news.parsers.json.NewsParser;
import com.news.utils.JSONUtils;
import com.solvario.chinesehln.AppTestCase;

import java.io.IOException;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;

public class ApiRulesTest extends AppTestCase {

	/**
	 * Parses the JSON with a GroupParser, given a NewsParser for items or none, and returns how
	 * many items landed in the group; a rejection surfaces as HLNNewsException.
	 */
	static int parsed(String json, boolean withItems) throws HLNNewsException {
		return ((GroupEntity<?>) JSONUtils.consume(new GroupParser(withItems ? new NewsParser() : null), json)).size();
	}

	@Test
	public void groupReplyTakesItemsAsArrayOrSingleObjectAndRejectsTheRest() throws Exception {
		assertEquals(2, parsed("{\"result\":\"1\",\"totalCount\":\"2\",\"items\":[{\"news_id\":\"1\"},{\"news_id\":\"2\"}]}", true));
		// A lone object under items counts as one item.
		assertEquals(1, parsed("{\"items\":{\"news_id\":\"1\"}}", true));
		// With no item parser the items are skipped, so the group stays empty although the reply
		// has one.
		assertEquals(0, parsed("{\"success\":\"1\",\"items\":[{\"news_id\":\"1\"}]}", false));
		// A string under items, a top-level array and non-JSON text must each be rejected.
		for (String bad : new String[] { "{\"items\":\"none\"}", "[]", "<html></html>" }) {
			try {
				parsed(bad, true);
				fail(bad);
			} catch (HLNNewsException expected) {
			}
		}
	}

	@Test
	public void queryValuesAreEncodedAndOnlyA200JsonReplyIsRead() throws Exception {
		// The text holds &, =, spaces and Chinese characters, which would break the query if they
		// were left unencoded; reading it back unchanged proves the round trip.
		app.getApi().addComment("101", "a&b = 中文", app.getToken(), "Mei Lin", "1");
		assertEquals("a&b = 中文", app.getApi().getComments("101", "1").get(0).getComment());

		// Uses a bare client and its own parser, so the status and content checks run without the
		// app's API object.
		HttpApi http = new HttpApiWithBasicAuth(AbstractHttpApi.createHttpClient(), "1.0");
		String[] notJsonOrNot200 = { "http://news.vendor.example/page.php", "http://news.vendor.example/none.php" };
		for (String url : notJsonOrNot200) {
			try {
				http.doHttpRequest(http.createHttpGet(url, new BasicNameValuePair("id", "101")), new NewsParser());
				fail(url);
			} catch (HLNNewsException expected) {
			}
		}
	}

	@Test(expected = IOException.class)
	public void detailAsksTheServerFirstAndItsFailureIsNotCoveredByTheCache() throws Exception {
		// With the server stopped the proxy connection fails, and that IOException must reach the
		// caller.
		server.stop();
		app.getApi().getNewsDetail("101", "1", "14px");
	}
}
