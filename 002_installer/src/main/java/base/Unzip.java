/*
 * Extracts a zip archive into a folder with java.util.zip, copying each file entry's bytes through
 * commons-io.
 */
package base;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.IOUtils;

public class Unzip {

	// Unpacks every entry of the zip under the folder, making the entries' folders as it goes.
	public static void unzipFile(String zipPath, String folder) throws Exception {
		ZipFile zip = new ZipFile(zipPath);
		try {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				// Entry names are joined to the folder as they stand, slashes included.
				File file = new File(folder, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// A file entry may come before its folder's own entry, or have none, so its parent
				// folders are made here.
				file.getParentFile().mkdirs();
				FileOutputStream output = new FileOutputStream(file);
				try {
					IOUtils.copy(zip.getInputStream(entry), output);
				} finally {
					output.close();
				}
			}
		} finally {
			zip.close();
		}
	}
}
