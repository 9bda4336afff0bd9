/*
 * Checked exception that carries a message and an optional extra string; the one-argument
 * constructor leaves the extra null.
 */
package com.news.error;

public class HLNNewsException extends Exception {
	private static final long serialVersionUID = 1L;

	private String mExtra;

	public HLNNewsException(String message, String extra) {
		super(message);

		mExtra = extra;
	}

	public String getExtra() {
		return mExtra;
	}

	public HLNNewsException(String msg) {
		super(msg);
	}
}
