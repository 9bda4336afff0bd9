/*
 * Maps java.util.logging levels onto four Android priorities and writes the record's unformatted
 * message under its logger name.
 */
package com.solvario.chinesehln.utils;

import android.util.Log;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * Hands each java.util.logging record to the Android log, under its logger's name.
 */
public class JavaLoggingHandler extends Handler {

	@Override
	public void publish(LogRecord record) {
		int level = record.getLevel().intValue();
		// Thresholds are checked from the highest down, e.g. WARNING (900) maps to WARN, and
		// CONFIG (700) and below map to DEBUG.
		int priority = level >= Level.SEVERE.intValue() ? Log.ERROR
				: level >= Level.WARNING.intValue() ? Log.WARN
				: level >= Level.INFO.intValue() ? Log.INFO : Log.DEBUG;
		// String.valueOf turns a null message into the text "null" instead of passing null.
		Log.println(priority, record.getLoggerName(), String.valueOf(record.getMessage()));
	}

	@Override
	public void flush() {
	}

	@Override
	public void close() {
	}
}
