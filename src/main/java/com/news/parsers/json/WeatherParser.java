/*
 * Fills a WeatherEntity from one JSON object, copying up to eight keys such as current_city,
 * c_degree and condition_icon as strings with no conversion.
 */
package com.news.parsers.json;

import com.news.entities.WeatherEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the weather from JSON.
 */
public class WeatherParser extends AbstractParser<WeatherEntity> {

	@Override
	public WeatherEntity parse(final JSONObject json) throws JSONException {

		WeatherEntity w = new WeatherEntity();

		// Every key is optional, and getString throws on a missing key, so each read sits behind
		// has and an absent value stays null.
		if (json.has("current_city"))
			w.setCurrentCity(json.getString("current_city"));

		if (json.has("current_condition"))
			w.setCurrentCondition(json.getString("current_condition"));

		// c_degree and f_degree are read independently, so either one may be set without the
		// other.
		if (json.has("c_degree"))
			w.setCDegree(json.getString("c_degree"));

		if (json.has("f_degree"))
			w.setFDegree(json.getString("f_degree"));

		if (json.has("humidity"))
			w.setHumidity(json.getString("humidity"));

		if (json.has("wind"))
			w.setWind(json.getString("wind"));

		if (json.has("indicator_icon"))
			w.setIndicatorIcon(json.getString("indicator_icon"));
		if (json.has("condition_icon"))
			w.setConditionIcon(json.getString("condition_icon"));

		return w;
	}
}
