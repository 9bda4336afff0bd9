package com.news.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * A utility class that serves files from the disk.
 *
 */
public interface DiskCache {
	/**
	 * True if the given file is in the disk cache.
	 * 
	 */
	public boolean exists(String key);
	
	/**
	 * Returns the file for the given key.
	 * 
	 */
	public File getFile(String key);
	
	/**
	 * Returns an input stream with the bytes from the given file.
	 * 
	 */
	public InputStream getInputStream(String key) throws IOException;
	
	/**
	 * Writes the given input stream on disk with the given key.
	 * 
	 */
	public void store(String key, InputStream source);
	
	/**
	 * Removes all files in the disk cache directory.
	 * 
	 */
	public void clear();
	
	/**
	 * Removes the given file from the cache.
	 * 
	 */
	public void invalidate(String key);
	
	/**
	 * Checks the total size of this cache and removes
	 * extra files.
	 * 
	 */
	public void cleanup();
}
