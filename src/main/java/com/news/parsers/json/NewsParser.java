/*
 * Builds a NewsEntity from one news JSON object, copying up to eleven keys when they are present;
 * author, type and videoURL are never set here.
 */
package com.news.parsers.json;

import com.news.entities.NewsEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a news item from JSON.
 */
public class NewsParser extends AbstractParser<NewsEntity> {

	@Override
	public NewsEntity parse(final JSONObject json) throws JSONException {
		NewsEntity news = new NewsEntity();

		if (json.has("news_id"))
			news.setNewsID(json.getString("news_id"));
		// The media_url key lands in iconURL.
		if (json.has("media_url"))
			news.setIconURL(json.getString("media_url"));
		if (json.has("news_title"))
			news.setNewsTitle(json.getString("news_title"));
		if (json.has("teaser"))
			news.setTeaser(json.getString("teaser"));
		if (json.has("html_url2"))
			news.setHtmlURL2(json.getString("html_url2"));
		if (json.has("original_url"))
			news.setOriginalUrl(json.getString("original_url"));
		// like, comment_count and nlike stay strings, and nothing here checks that they are
		// numbers.
		if (json.has("like"))
			news.setLike(json.getString("like"));
		if (json.has("comment_count"))
			news.setCommentCount(json.getString("comment_count"));
		if (json.has("nlike"))
			news.setNLike(json.getString("nlike"));
		// prev_id and next_id are copied as given; when a key is absent, its field stays null.
		if (json.has("prev_id"))
			news.setPrevId(json.getString("prev_id"));
		if (json.has("next_id"))
			news.setNextId(json.getString("next_id"));
		return news;

	}
}
