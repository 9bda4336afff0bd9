/*
 * Copies result, success, message, news_id, like and nlike from one JSON object into a new
 * LikeNLikeEntity, keeping all of them as strings.
 */
package com.news.parsers.json;

import com.news.entities.LikeNLikeEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a like/nlike result from JSON.
 */
public class LikeNLikeParser extends AbstractParser<LikeNLikeEntity> {

	@Override
	public LikeNLikeEntity parse(final JSONObject json) throws JSONException {
		LikeNLikeEntity ety = new LikeNLikeEntity();
		// A missing key is skipped, so an object that carries only the status keys still parses.
		if (json.has("result"))
			ety.setResult(json.getString("result"));
		if (json.has("success"))
			ety.setSuccess(json.getString("success"));
		if (json.has("message"))
			ety.setMessage(json.getString("message"));
		if (json.has("news_id"))
			ety.setNewsId(json.getString("news_id"));
		if (json.has("like"))
			ety.setLike(json.getString("like"));
		if (json.has("nlike"))
			ety.setNlike(json.getString("nlike"));
		return ety;
	}
}
