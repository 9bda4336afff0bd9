/*
 * Turns a JSON response string into an entity by building a JSONObject and passing it to the
 * caller's parser, reporting malformed JSON as the application's own exception.
 */
package com.news.utils;

import com.news.entities.IEntity;
import com.news.error.HLNNewsException;
import com.news.parsers.Parser;

import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class for helping consumption of JSON objects.
 *
 */
public class JSONUtils {

	private static final String TAB = "JSONUtils";
	private static final Logger log = Logger.getLogger(JSONUtils.class.getCanonicalName());
	private static final boolean DEBUG = false;

	public static IEntity consume(Parser<? extends IEntity> parser, String response)
			throws HLNNewsException {
		
		// Parse response into a JSON object.
		try {
			// Throws JSONException when the text is not a valid JSON object.
			JSONObject o = new JSONObject(response);
			// A JSONException thrown by the parser also lands in the catch below.
			return parser.parse(o);
		} catch (JSONException e) {
			// Only the message text is carried into the new exception.
			throw new HLNNewsException("Error parsing JSON response: " + e.getMessage());
		}
	}
}
