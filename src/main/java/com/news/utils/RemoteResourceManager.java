/*
 * The URI's string form is the cache key for every call, so exists and getInputStream see exactly
 * what request stored.
 */
package com.news.utils;

import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Observable;

/**
 * Keeps downloaded resources (icons, pages, API replies) in a DiskCache under their URI.
 * request() downloads in the background and then notifies the observers with the URI.
 */
public class RemoteResourceManager extends Observable {
	private static final String TAG = "RemoteResourceManager";

	private final DiskCache mDiskCache;

	public RemoteResourceManager(String dir, String name) {
		this(new FileDiskCache(dir, name));
	}

	public RemoteResourceManager(DiskCache cache) {
		mDiskCache = cache;
	}

	public boolean exists(Uri uri) {
		return mDiskCache.exists(uri.toString());
	}

	/**
	 * Throws IOException when nothing is stored for the URI.
	 */
	public InputStream getInputStream(Uri uri) throws IOException {
		return mDiskCache.getInputStream(uri.toString());
	}

	/**
	 * Each call starts a new thread with no de-duplication, so two requests for one URI download
	 * twice. Observers are notified on that thread. store reports nothing back, so with
	 * NullDiskCache a notice still comes while exists stays false. Only an I/O error while opening
	 * or closing the URL stream skips the notice.
	 */
	public void request(final Uri uri) {
		new Thread(new Runnable() {
			public void run() {
				try {
					InputStream is = new URL(uri.toString()).openStream();
					mDiskCache.store(uri.toString(), is);
					is.close();
					// Observable sends nothing unless setChanged runs first.
					setChanged();
					notifyObservers(uri);
				} catch (IOException e) {
					Log.w(TAG, "can not fetch " + uri, e);
				}
			}
		}).start();
	}
}
