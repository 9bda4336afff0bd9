/*
 * Base for parsers that read only single JSON objects; subclasses implement the object overload
 * and inherit an array overload that rejects every input.
 */
package com.news.parsers.json;

import com.news.entities.GroupEntity;
import com.news.entities.IEntity;
import com.news.parsers.Parser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The base parser class for all JSON parsers.
 */
public abstract class AbstractParser<T extends IEntity> implements Parser<T> {

	@Override
	public GroupEntity parse(JSONArray json) throws JSONException {
		// Always thrown, so a subclass that does not override this overload, as GroupParser does,
		// cannot parse arrays.
		throw new JSONException("Unexpected JSONArray parse type encountered.");
	}

	@Override
	public abstract T parse(JSONObject json) throws JSONException;
}
