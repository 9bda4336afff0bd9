/*
 * Carries one saved favorite as string fields set one by one; only the news id, the title and the
 * update time have getters, and no value is checked or converted.
 */
package com.news.entities;

/**
 * Holds one favorite of a device token.
 */
public class FavoriteEntity implements IEntity {
	private String favoriteId;
	private String newsId;
	private String token;
	private String newsTitle;
	private String type;
	private String updateTime;

	public void setFavoriteId(String favoriteId) {
		this.favoriteId = favoriteId;
	}

	/**
	 * The accessors spell the id NewsID, while CommentEntity and LikeNLikeEntity use setNewsId, so
	 * callers must use this spelling here.
	 */
	public String getNewsID() {
		return newsId;
	}

	public void setNewsID(String newsId) {
		this.newsId = newsId;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getNewsTitle() {
		return newsTitle;
	}

	public void setNewsTitle(String newsTitle) {
		this.newsTitle = newsTitle;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
}
