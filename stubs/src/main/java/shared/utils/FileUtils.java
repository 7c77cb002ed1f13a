package shared.utils;

import java.io.File;
import java.nio.file.Files;

/**
 * Stand-in for the maker's shared library (shared.utils.FileUtils): file reading and names.
 */
public class FileUtils {

	/**
	 * Reads the whole file in the charset, trying up to tries times, 100 ms apart, while the file
	 * is not there or not readable yet.
	 */
	public static String ReadFileData(File file, int tries, String charset) throws Exception {
		for (int i = 1;; i++) {
			try {
				return new String(Files.readAllBytes(file.toPath()), charset);
			} catch (Exception exc) {
				if (i >= tries)
					throw exc;
				Thread.sleep(100);
			}
		}
	}

	/**
	 * The name without its last extension: "TMP123.pcl" gives "TMP123".
	 */
	public static String GetFileNameNoExt(String fileName) {
		int dot = fileName.lastIndexOf('.');
		return dot == -1 ? fileName : fileName.substring(0, dot);
	}
}
