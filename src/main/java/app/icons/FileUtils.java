/*
 * Deletes directory trees and prunes a directory down to its newest files. The results of delete
 * are not checked.
 */
package app.icons;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

public class FileUtils {

	/**
	 * Deletes the directory and everything in it.
	 */
	public static void clearDir(File dir) {
		File[] files = dir.listFiles();
		// listFiles returns null for a path that is not a directory or on an I/O error; the method
		// then goes straight to deleting dir itself.
		if (files != null)
			for (File f : files)
				if (f.isDirectory())
					clearDir(f);
				else
					f.delete();
		dir.delete();
	}

	/**
	 * Keeps the newest keep files of the directory and deletes the older ones.
	 */
	public static void prune(File dir, int keep) {
		File[] files = dir.listFiles();
		if (files == null || files.length <= keep)
			return;
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				// Comparing b before a sorts newest first, so the indexes from keep onward hold
				// the oldest files. Keeping 3 of 5 deletes files[3] and files[4].
				return Long.compare(b.lastModified(), a.lastModified());
			}
		});
		for (int i = keep; i < files.length; i++)
			files[i].delete();
	}
}
