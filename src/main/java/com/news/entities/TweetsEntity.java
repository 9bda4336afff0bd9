/*
 * Holds one tweet as four strings: id, account, message text and link. TweetsParser sets them from
 * the matching JSON keys and leaves any field null when its key is absent, and there are no checks
 * or derived values.
 */
package com.news.entities;

public class TweetsEntity implements IEntity {
	private String tweetId;
	private String twitterAccount;
	private String tweetMessage;
	private String tweetLink;

	public String getTweetId() {
		return tweetId;
	}

	public void setTweetId(String tweetId) {
		this.tweetId = tweetId;
	}

	public String getTwitterAccount() {
		return twitterAccount;
	}

	public void setTwitterAccount(String twitterAccount) {
		this.twitterAccount = twitterAccount;
	}

	public String getTweetMessage() {
		return tweetMessage;
	}

	public void setTweetMessage(String tweetMessage) {
		this.tweetMessage = tweetMessage;
	}

	public String getTweetLink() {
		return tweetLink;
	}

	public void setTweetLink(String tweetLink) {
		this.tweetLink = tweetLink;
	}

}
