/*
 * Wraps the array from listFiles in a fixed-size list, which cannot grow or shrink and whose order
 * is whatever the file system gives. Null passes through whenever listFiles gives null, that is
 * for a path that is missing, is not a directory, or cannot be read.
 */
package za.co.lannelor.downloaders;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * LannelorFileDownloader finds the files that downloads left on the device.
 *
 */
public class LannelorFileDownloader {

	/**
	 * @param dir {@link File} of the download directory
	 * @return the files in the directory, or null when the directory does not exist
	 */
	public List<File> findDownloadedFilesHelper(File dir) {
		File[] files = dir.listFiles();
		return files == null ? null : Arrays.asList(files);
	}
}
