/*
 * Fulfils DiskCache with no storage: store discards its stream unread, getFile returns null and
 * getInputStream always throws, so callers must check exists first or handle the
 * FileNotFoundException.
 */
package com.news.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * A DiskCache that stores nothing, for when no disk cache can be made: every lookup misses.
 */
public class NullDiskCache implements DiskCache {

	public boolean exists(String key) {
		return false;
	}

	public File getFile(String key) {
		return null;
	}

	public InputStream getInputStream(String key) throws IOException {
		throw new FileNotFoundException(key);
	}

	public void store(String key, InputStream source) {
	}

	public void clear() {
	}

	public void invalidate(String key) {
	}

	public void cleanup() {
	}
}
