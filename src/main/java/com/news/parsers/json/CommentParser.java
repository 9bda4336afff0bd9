/*
 * Builds a CommentEntity from one JSON comment object, copying up to eight string keys such as
 * comment_id, user_id, news_id and post_date.
 */
package com.news.parsers.json;

import com.news.entities.CommentEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a Comment from JSON.
 */
public class CommentParser extends AbstractParser<CommentEntity> {

	@Override
	public CommentEntity parse(final JSONObject json) throws JSONException {
		CommentEntity ety = new CommentEntity();

		// Each key is guarded by has because getString throws JSONException on a missing key; an
		// absent key leaves its field unset, and post_date is copied as raw text.
		if (json.has("comment_id"))
			ety.setCommentId(json.getString("comment_id"));

		if (json.has("user_id"))
			ety.setUserId(json.getString("user_id"));

		if (json.has("email"))
			ety.setEmail(json.getString("email"));

		if (json.has("user_name"))
			ety.setUserName(json.getString("user_name"));

		if (json.has("nick_name"))
			ety.setNickName(json.getString("nick_name"));

		if (json.has("news_id"))
			ety.setNewsId(json.getString("news_id"));

		if (json.has("comment"))
			ety.setComment(json.getString("comment"));

		if (json.has("post_date"))
			ety.setPostDate(json.getString("post_date"));

		return ety;
	}
}
