/*
 * Holds a current-weather snapshot as strings that WeatherParser copies from JSON without
 * conversion or validation. The two degree values are separate fields set from c_degree and
 * f_degree, and neither is computed from the other. Any value whose key was missing stays null.
 */
package com.news.entities;

public class WeatherEntity implements IEntity {
	private String currentCity;
	private String currentCondition;
	/**
	 * Set from f_degree and c_degree respectively; the accessors use the capitalised forms
	 * getFDegree, setFDegree, getCDegree and setCDegree.
	 */
	private String fDegree;
	private String cDegree;
	private String humidity;
	private String wind;
	private String indicatorIcon;
	private String conditionIcon;

	public String getCurrentCity() {
		return currentCity;
	}

	public void setCurrentCity(String currentCity) {
		this.currentCity = currentCity;
	}

	public String getCurrentCondition() {
		return currentCondition;
	}

	public void setCurrentCondition(String currentCondition) {
		this.currentCondition = currentCondition;
	}

	public String getCDegree() {
		return cDegree;
	}

	public void setCDegree(String cDegree) {
		this.cDegree = cDegree;
	}

	public String getFDegree() {
		return fDegree;
	}

	public void setFDegree(String fDegree) {
		this.fDegree = fDegree;
	}

	public String getHumidity() {
		return humidity;
	}

	public void setHumidity(String humidity) {
		this.humidity = humidity;
	}

	public String getWind() {
		return wind;
	}

	public void setWind(String wind) {
		this.wind = wind;
	}

	public String getIndicatorIcon() {
		return indicatorIcon;
	}

	public void setIndicatorIcon(String indicatorIcon) {
		this.indicatorIcon = indicatorIcon;
	}

	public String getConditionIcon() {
		return conditionIcon;
	}

	public void setConditionIcon(String conditionIcon) {
		this.conditionIcon = conditionIcon;
	}

}
