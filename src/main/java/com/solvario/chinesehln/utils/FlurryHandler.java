/*
 * Forwards only the message text of each java.util.logging record, as the event name; the level,
 * the logger and the parameters are dropped, and flush and close have nothing to do.
 */
package com.solvario.chinesehln.utils;

import com.flurry.android.FlurryAgent;

import java.util.logging.Handler;
import java.util.logging.LogRecord;

/**
 * Hands each java.util.logging record to the analytics agent as an event.
 */
public class FlurryHandler extends Handler {

	@Override
	public void publish(LogRecord record) {
		FlurryAgent.onEvent(record.getMessage());
	}

	@Override
	public void flush() {
	}

	@Override
	public void close() {
	}
}
