package cn.uc.gamesdk.lib.util;

import java.io.File;

/**
 * Sizes in bytes of files and dirs.
 */
public class FileSizeUtils {

	/** The file's size; for a dir, the size of all it holds. */
	public static long getFileSize(String path) {
		File file = new File(path);
		// A missing path has length 0.
		return file.isDirectory() ? getDirectorySize(path) : file.length();
	}

	public static long getDirectorySize(String path) {
		// listFiles is null for an unreadable dir, which then counts as 0 bytes.
		File[] files = new File(path).listFiles();
		long size = 0;
		if (files != null) {
			for (File file : files) {
				// Sizes are summed in a long, so totals beyond 2 GB don't overflow.
				size += file.isDirectory() ? getDirectorySize(file.getPath()) : file.length();
			}
		}
		return size;
	}
}
