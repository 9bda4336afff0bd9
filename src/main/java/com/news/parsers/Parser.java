/*
 * Interface that every JSON parser implements: the object overload builds one entity, and the
 * array overload builds a GroupEntity of them.
 */
package com.news.parsers;

import com.news.entities.GroupEntity;
import com.news.entities.IEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The base type for all response parsers.
 */
public interface Parser<T extends IEntity> {

	public GroupEntity<T> parse(JSONArray jsonArray) throws JSONException;

	public T parse(JSONObject jsonObject) throws JSONException;

}
