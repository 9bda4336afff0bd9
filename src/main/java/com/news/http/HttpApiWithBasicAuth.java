/*
 * Concrete HttpApi on top of AbstractHttpApi that adds no request handling beyond passing the
 * client and version string to its superclass.
 */
package com.news.http;

import com.news.entities.IEntity;
import com.news.error.HLNNewsException;
import com.news.error.ParserException;
import com.news.parsers.Parser;

import java.io.IOException;

import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpApiWithBasicAuth extends AbstractHttpApi {
	
	public HttpApiWithBasicAuth(DefaultHttpClient httpClient, String clientVersion) {
		super(httpClient, clientVersion);
	}

	@Override
	public IEntity doHttpRequest(HttpRequestBase request,
			Parser<? extends IEntity> parser) throws ParserException,
			IOException, HLNNewsException {
		// Passes the request and parser unchanged to the inherited executeHttpRequest, so the
		// result and exceptions are whatever that method produces.
		return executeHttpRequest(request, parser);
	}

}
