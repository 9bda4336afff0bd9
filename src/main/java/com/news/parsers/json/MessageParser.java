/*
 * Fills a MessageEntity from one JSON object whose keys differ from the setter names: prompt_title
 * becomes title, release_description becomes message, version_title becomes title2 and app_link
 * becomes link.
 */
package com.news.parsers.json;

import com.news.entities.MessageEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a Message from JSON.
 */
public class MessageParser extends AbstractParser<MessageEntity> {

	@Override
	public MessageEntity parse(final JSONObject json) throws JSONException {
		MessageEntity msg = new MessageEntity();

		// An absent key is skipped without error.
		if (json.has("prompt_title"))
			msg.setTitle(json.getString("prompt_title"));

		if (json.has("release_description"))
			msg.setMessage(json.getString("release_description"));

		if (json.has("version_title"))
			msg.setTitle2(json.getString("version_title"));

		if (json.has("app_link"))
			msg.setLink(json.getString("app_link"));

		return msg;
	}
}
