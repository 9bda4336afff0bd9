/*
 * Gives one id per install: the first call creates the file holding a random UUID, and every call
 * then reads its first line. The method is synchronized, so concurrent first calls in one process
 * never both write the file.
 */
package com.solvario.chinesehln;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.UUID;

/**
 * This installation's id: a random UUID written to a private file on first use and read back on
 * later starts.
 */
public class Installation {
	private static final String INSTALLATION = "INSTALLATION";

	/**
	 * Null when the file can't be written or read.
	 */
	public static synchronized String id(Context context) {
		File file = new File(context.getFilesDir(), INSTALLATION);
		try {
			if (!file.exists()) {
				FileWriter out = new FileWriter(file);
				out.write(UUID.randomUUID().toString());
				out.close();
			}
			BufferedReader in = new BufferedReader(new FileReader(file));
			// An empty file yields null here, just as an I/O error does.
			String id = in.readLine();
			in.close();
			return id;
		} catch (IOException e) {
			return null;
		}
	}
}
