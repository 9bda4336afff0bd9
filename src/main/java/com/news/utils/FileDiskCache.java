/*
 * Maps each string key to one file under a directory made at construction. The name is the key's
 * name-based UUID, so one key always gives the same file and no key text reaches the file system.
 * Reads open that file directly, while writes go through a temp file in the same directory and a
 * rename. clear deletes every file there, leftover temp files included.
 */
package com.news.utils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * A DiskCache that keeps each entry as a file in one directory, named by a hash of its key.
 */
public class FileDiskCache implements DiskCache {
	private static final String TAG = "FileDiskCache";

	private final File mStorageDirectory;

	/**
	 * Throws IllegalStateException when the directory can't be made.
	 */
	public FileDiskCache(String dirPath, String name) {
		mStorageDirectory = new File(dirPath, name);
		if (!mStorageDirectory.isDirectory() && !mStorageDirectory.mkdirs()) {
			throw new IllegalStateException("can not create " + mStorageDirectory);
		}
	}

	public boolean exists(String key) {
		return getFile(key).exists();
	}

	public File getFile(String key) {
		// nameUUIDFromBytes is deterministic, so the name is stable across runs; key.getBytes()
		// uses the platform charset.
		return new File(mStorageDirectory, UUID.nameUUIDFromBytes(key.getBytes()).toString());
	}

	public InputStream getInputStream(String key) throws IOException {
		return new FileInputStream(getFile(key));
	}

	/**
	 * Writes to a temporary file first, so a half-written entry is never found.
	 */
	public void store(String key, InputStream source) {
		try {
			// The temp file sits in the target directory so the rename stays within one file
			// system.
			File tmp = File.createTempFile("store", null, mStorageDirectory);
			OutputStream out = new FileOutputStream(tmp);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = source.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			out.close();
			tmp.renameTo(getFile(key));
		} catch (IOException e) {
			Log.e(TAG, "can not store " + key, e);
		}
	}

	public void clear() {
		File[] files = mStorageDirectory.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	public void invalidate(String key) {
		getFile(key).delete();
	}

	/**
	 * No size limit is set, so no file is extra.
	 */
	public void cleanup() {
	}
}
