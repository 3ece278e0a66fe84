/*
 * Static helpers for files under external storage: one checks the card, one tests for a file, and
 * one copies a stream onto the card. Callers pass paths relative to SDPATH.
 */
package com.lu.ringlfs;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files on external storage, named relative to SDPATH.
 */
public class FileUtils {
	/**
	 * This is computed once, when the class loads, and ends in a separator so that relative names
	 * can be appended directly.
	 */
	public static String SDPATH = Environment.getExternalStorageDirectory()
			.getPath() + File.separator;

	/**
	 * This is true only for the exact mounted state. A card mounted read-only gives false.
	 */
	public static boolean isSDcardExist() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}

	public static boolean isFileExist(String fileName) {
		return new File(SDPATH + fileName).exists();
	}

	/**
	 * Makes the folder dir under SDPATH and writes input to the file fileName in it.
	 */
	public static void write2SD(String dir, String fileName, InputStream input)
			throws IOException {
		// The result of mkdirs is ignored, because it is false when the folder already exists. dir
		// must end in a separator, since fileName is appended directly: "PhoneRing/" plus
		// "ring2.mp3".
		new File(SDPATH + dir).mkdirs();
		File file = new File(SDPATH + dir + fileName);
		// Opening the stream truncates an existing file of that name before the copy starts.
		OutputStream output = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[4096];
			int n;
			while ((n = input.read(buffer)) != -1) {
				output.write(buffer, 0, n);
			}
		} finally {
			// Only the output is closed here. The input stays the caller's to close.
			output.close();
		}
	}
}
