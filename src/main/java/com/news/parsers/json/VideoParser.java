/*
 * Reads a video JSON object into a NewsEntity, the same type that NewsParser fills, so videos and
 * news items share one holder.
 */
package com.news.parsers.json;

import com.news.entities.NewsEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a video item from JSON.
 */
public class VideoParser extends AbstractParser<NewsEntity> {

	@Override
	public NewsEntity parse(final JSONObject json) throws JSONException {
		NewsEntity ety = new NewsEntity();

		if (json.has("news_id"))
			ety.setNewsID(json.getString("news_id"));
		if (json.has("news_title"))
			ety.setNewsTitle(json.getString("news_title"));
		// thumbnail_url goes into iconURL, the field that NewsParser fills from media_url.
		if (json.has("thumbnail_url"))
			ety.setIconURL(json.getString("thumbnail_url"));
		if (json.has("teaser"))
			ety.setTeaser(json.getString("teaser"));
		if (json.has("html_url2"))
			ety.setHtmlURL2(json.getString("html_url2"));
		// Among the parsers here, only this one sets videoURL; NewsParser and BlogParser leave it
		// null.
		if (json.has("video_url"))
			ety.setVideoURL(json.getString("video_url"));
		if (json.has("prev_id"))
			ety.setPrevId(json.getString("prev_id"));
		if (json.has("next_id"))
			ety.setNextId(json.getString("next_id"));
		return ety;

	}
}
