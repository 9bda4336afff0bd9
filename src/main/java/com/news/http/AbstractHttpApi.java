/*
 * Builds GET requests whose query is the URL-encoded parameters and whose User-Agent is the
 * version string given at construction, and runs them on the one client passed in.
 * executeHttpRequest checks the status first: a 200 body is decoded as UTF-8 and handed with the
 * parser to JSONUtils.consume, which yields the entity. Any other status drains the body and
 * throws. Subclasses build the rest of HttpApi on these two steps.
 */
package com.news.http;

import com.news.entities.IEntity;
import com.news.error.HLNNewsException;
import com.news.parsers.Parser;
import com.news.utils.JSONUtils;

import java.io.IOException;
import java.net.ProxySelector;
import java.util.Arrays;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.util.EntityUtils;

/**
 * Sends GET requests with the app's version as user agent and hands a 200 reply's body to the
 * parser. Any other reply ends in an HLNNewsException.
 */
public abstract class AbstractHttpApi implements HttpApi {

	private final DefaultHttpClient mHttpClient;

	private final String mClientVersion;

	public AbstractHttpApi(DefaultHttpClient httpClient, String clientVersion) {
		mHttpClient = httpClient;
		mClientVersion = clientVersion;
	}

	/**
	 * The client goes through the JVM's proxy settings (http.proxyHost, http.proxyPort).
	 */
	public static DefaultHttpClient createHttpClient() {
		DefaultHttpClient client = new DefaultHttpClient();
		// Routing through ProxySelector.getDefault() lets the proxy properties redirect every
		// request; the tests use this to reach their server.
		client.setRoutePlanner(new ProxySelectorRoutePlanner(client.getConnectionManager()
				.getSchemeRegistry(), ProxySelector.getDefault()));
		return client;
	}

	@Override
	public HttpGet createHttpGet(String url, NameValuePair... params) {
		// The '?' is always appended, so a call with no params ends in '?'. Values are encoded as
		// UTF-8, e.g. id=101 and text "a&b" become ?id=101&text=a%26b.
		HttpGet get = new HttpGet(url + "?" + URLEncodedUtils.format(Arrays.asList(params), "UTF-8"));
		get.setHeader("User-Agent", mClientVersion);
		return get;
	}

	public IEntity executeHttpRequest(HttpRequestBase request, Parser<? extends IEntity> parser)
			throws IOException, HLNNewsException {
		HttpResponse response = mHttpClient.execute(request);
		int status = response.getStatusLine().getStatusCode();
		if (status != HttpStatus.SC_OK) {
			// Consuming the body frees the connection for the client's manager before the
			// exception leaves.
			EntityUtils.consume(response.getEntity());
			throw new HLNNewsException("HTTP " + status);
		}
		return JSONUtils.consume(parser, EntityUtils.toString(response.getEntity(), "UTF-8"));
	}
}
