/*
 * Works as a plain list of entities that also carries the reply's status strings, so a parsed
 * reply travels as one object; the status fields can only be set here.
 */
package com.news.entities;

import java.util.ArrayList;

/**
 * A list of entities, with the status fields of the reply that held them.
 */
public class GroupEntity<T extends IEntity> extends ArrayList<T> implements IEntity {
	/**
	 * Needed because ArrayList is Serializable.
	 */
	private static final long serialVersionUID = 1L;

	private String result;
	private String success;
	private String message;
	private String logicCount;

	public void setResult(String result) {
		this.result = result;
	}

	public void setSuccess(String success) {
		this.success = success;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setLogicCount(String logicCount) {
		this.logicCount = logicCount;
	}
}
