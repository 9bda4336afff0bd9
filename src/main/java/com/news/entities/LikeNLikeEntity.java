/*
 * Carries the server's answer to a favorite toggle as strings; callers can read back only the
 * message and the like value, while the other fields are set and kept.
 */
package com.news.entities;

/**
 * Holds the reply to a favorite toggle: its status, message, and the like ("1" while the item is
 * this token's favorite) and nlike values.
 */
public class LikeNLikeEntity implements IEntity {
	private String result;
	private String success;
	private String message;
	private String newsId;
	private String like;
	private String nlike;

	public void setResult(String result) {
		this.result = result;
	}

	public void setSuccess(String success) {
		this.success = success;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}

	/**
	 * Returned as the raw string the setter stored, with no conversion, so an unset value comes
	 * back as null.
	 */
	public String getLike() {
		return like;
	}

	public void setLike(String like) {
		this.like = like;
	}

	public void setNlike(String nlike) {
		this.nlike = nlike;
	}
}
