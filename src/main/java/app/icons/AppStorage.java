/*
 * Resolves the app's private files directory once, in the constructor, and hands it out.
 */
package app.icons;

import android.content.Context;

import java.io.File;

/**
 * Where the app keeps its files: the app's private files dir.
 */
public class AppStorage {

	private File appDir;

	public AppStorage(Context context) {
		appDir = context.getFilesDir();
	}

	public File getAppDir() {
		return appDir;
	}
}
