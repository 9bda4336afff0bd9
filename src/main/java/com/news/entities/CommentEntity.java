/*
 * Carries one comment as plain string fields filled through setters; only the nickname, the text
 * and the post date can be read back. Nothing here checks or converts a value, so the post date
 * stays in whatever text form it was set, and an unset field stays null.
 */
package com.news.entities;

/**
 * Holds one comment on a news item.
 */
public class CommentEntity implements IEntity {
	private String commentId;
	private String userId;
	private String email;
	private String userName;
	private String nickName;
	private String newsId;
	private String comment;
	private String postDate;

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getPostDate() {
		return postDate;
	}

	public void setPostDate(String postDate) {
		this.postDate = postDate;
	}
}
