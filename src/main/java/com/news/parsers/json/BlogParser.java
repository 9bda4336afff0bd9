/*
 * Maps a blog JSON object onto a new NewsEntity, copying up to six keys when they are present.
 */
package com.news.parsers.json;

import com.news.entities.NewsEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a blog entry from JSON.
 */
public class BlogParser extends AbstractParser<NewsEntity> {

	@Override
	public NewsEntity parse(final JSONObject json) throws JSONException {
		NewsEntity ety = new NewsEntity();

		// Each key is checked with has first because getString throws on a missing key; an absent
		// key leaves its field null.
		if (json.has("news_id"))
			ety.setNewsID(json.getString("news_id"));

		if (json.has("news_title"))
			ety.setNewsTitle(json.getString("news_title"));

		if (json.has("teaser"))
			ety.setTeaser(json.getString("teaser"));

		if (json.has("author"))
			ety.setAuthor(json.getString("author"));

		// profilePicture fills iconURL and html_url fills htmlURL2, the same fields that
		// NewsParser fills from media_url and html_url2.
		if (json.has("profilePicture"))
			ety.setIconURL(json.getString("profilePicture"));

		if (json.has("html_url"))
			ety.setHtmlURL2(json.getString("html_url"));
		return ety;

	}
}
