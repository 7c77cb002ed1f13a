package shared.utils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Stand-in for the maker's shared library (shared.utils.ZipUtils): unpacking a zipped message.
 */
public class ZipUtils {

	/**
	 * Unpacks the zip's first file entry into folder as fileName.
	 */
	public static void UnzipFile(String zipPath, String folder, String fileName) throws Exception {
		ZipInputStream zip = new ZipInputStream(Files.newInputStream(new File(zipPath).toPath()));
		try {
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				if (!entry.isDirectory()) {
					Files.copy(zip, new File(folder, fileName).toPath(), StandardCopyOption.REPLACE_EXISTING);
					return;
				}
			}
			throw new Exception("No file in " + zipPath);
		} finally {
			zip.close();
		}
	}
}
