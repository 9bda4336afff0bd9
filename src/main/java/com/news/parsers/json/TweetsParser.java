/*
 * Copies tweet_id, twitter_account, tweet_message and tweet_link from one JSON object into a new
 * TweetsEntity.
 */
package com.news.parsers.json;

import com.news.entities.TweetsEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a Tweet from JSON.
 */
public class TweetsParser extends AbstractParser<TweetsEntity> {

	@Override
	public TweetsEntity parse(final JSONObject json) throws JSONException {
		TweetsEntity ety = new TweetsEntity();
		// A missing key is skipped, leaving its field null, instead of letting getString throw.
		if (json.has("tweet_id"))
			ety.setTweetId(json.getString("tweet_id"));
		if (json.has("twitter_account"))
			ety.setTwitterAccount(json.getString("twitter_account"));
		if (json.has("tweet_message"))
			ety.setTweetMessage(json.getString("tweet_message"));
		if (json.has("tweet_link"))
			ety.setTweetLink(json.getString("tweet_link"));
		return ety;
	}
}
