/*
 * Contract for building GET requests from a path plus name-value pairs, and for running a request
 * with a Parser that returns one IEntity or fails with a parse, I/O or HLNNewsException error.
 */
package com.news.http;

import com.news.entities.IEntity;
import com.news.error.HLNNewsException;
import com.news.error.ParserException;
import com.news.parsers.Parser;

import java.io.IOException;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;

public interface HttpApi {
	public HttpGet createHttpGet(String path, NameValuePair... params);

	public IEntity doHttpRequest(HttpRequestBase request,
			Parser<? extends IEntity> parser) throws ParserException,
			IOException, HLNNewsException;
}
