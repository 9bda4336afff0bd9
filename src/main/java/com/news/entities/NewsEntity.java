/*
 * Holds one news, blog or video item as plain string properties, which NewsParser, BlogParser and
 * VideoParser fill in field by field and callers read back through getters. Every value, counts
 * included, stays as text, and any property whose JSON key was absent stays null. It is
 * Serializable, so an instance can be passed or stored as a whole.
 */
package com.news.entities;

import java.io.Serializable;

public class NewsEntity implements IEntity, Serializable {
	/**
	 * Fixed so serialized instances still deserialize after recompiling; changing it makes earlier
	 * serialized data unreadable.
	 */
	private static final long serialVersionUID = -4099987260819295338L;

	private String Author;
	private String newsId;
	private String newsTitle;
	/**
	 * NewsParser sets this from media_url, VideoParser from thumbnail_url and BlogParser from
	 * profilePicture.
	 */
	private String iconURL;
	private String originalUrl;
	private String like;
	private String commentCount;
	private String nlike;
	private String prevId;
	private String nextId;
	private String teaser;
	private String type;
	/**
	 * BlogParser fills this from html_url, and NewsParser and VideoParser fill it from html_url2.
	 */
	private String htmlURL2;
	private String videoURL;

	public String getVideoURL() {
		return videoURL;
	}

	public void setVideoURL(String videoURL) {
		this.videoURL = videoURL;
	}

	public String getHtmlURL2() {
		return htmlURL2;
	}

	public void setHtmlURL2(String htmlURL2) {
		this.htmlURL2 = htmlURL2;
	}

	public String getNewsID() {
		return newsId;
	}

	public void setNewsID(String newsId) {
		this.newsId = newsId;
	}

	public String getNewsTitle() {
		return newsTitle;
	}

	public String getTeaser() {
		return teaser;
	}

	public void setTeaser(String teaser) {
		this.teaser = teaser;
	}

	public String getIconURL() {
		return iconURL;
	}

	public void setIconURL(String iconURL) {
		this.iconURL = iconURL;
	}

	public String getOriginalUrl() {
		return originalUrl;
	}

	public void setOriginalUrl(String originalUrl) {
		this.originalUrl = originalUrl;
	}

	public String getLike() {
		return like;
	}

	public void setLike(String like) {
		this.like = like;
	}

	public String getNLike() {
		return nlike;
	}

	public void setNLike(String nlike) {
		this.nlike = nlike;
	}

	public String getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}

	public String getPrevId() {
		return prevId;
	}

	public void setPrevId(String prevId) {
		this.prevId = prevId;
	}

	public String getNextId() {
		return nextId;
	}

	public void setNextId(String nextId) {
		this.nextId = nextId;
	}

	public void setNewsTitle(String newsTitle) {
		this.newsTitle = newsTitle;
	}

	/**
	 * Reads the same nlike field as getNLike, and setNlike writes it like setNLike, so the two
	 * pairs are interchangeable.
	 */
	public String getNlike() {
		return nlike;
	}

	public void setNlike(String nlike) {
		this.nlike = nlike;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAuthor() {
		return Author;
	}

	public void setAuthor(String author) {
		Author = author;
	}

}
