/*
 * Turns one favorite JSON object into a FavoriteEntity, copying favorite_id, news_id, token,
 * news_title, type and update_time as strings.
 */
package com.news.parsers.json;

import com.news.entities.FavoriteEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a Favorite from JSON.
 */
public class FavoriteParser extends AbstractParser<FavoriteEntity> {

	@Override
	public FavoriteEntity parse(final JSONObject json) throws JSONException {
		FavoriteEntity ety = new FavoriteEntity();

		// Present keys are copied and missing ones are skipped rather than thrown on, so a partial
		// object still produces an entity.
		if (json.has("favorite_id"))
			ety.setFavoriteId(json.getString("favorite_id"));

		if (json.has("news_id"))
			ety.setNewsID(json.getString("news_id"));

		if (json.has("token"))
			ety.setToken(json.getString("token"));

		if (json.has("news_title"))
			ety.setNewsTitle(json.getString("news_title"));

		if (json.has("type"))
			ety.setType(json.getString("type"));

		if (json.has("update_time"))
			ety.setUpdateTime(json.getString("update_time"));

		return ety;
	}
}
