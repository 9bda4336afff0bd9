/*
 * Carries the four texts of an update offer as a read-write bean; every field is a string, may be
 * null until its setter runs, and nothing is validated, so the link is whatever text was set.
 */
package com.news.entities;

/**
 * Holds an update offer: its title, subtitle, text and the link to the new version.
 */
public class MessageEntity implements IEntity {
	private String title;
	private String title2;
	private String message;
	private String link;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle2() {
		return title2;
	}

	public void setTitle2(String title2) {
		this.title2 = title2;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}
}
