/*
 * Wraps the SharedPreferences file named after the package plus "_preferences", the name Android
 * gives default preferences. It offers getters overloaded by default type and a String-only
 * setter.
 */
package app.icons;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed access to the app's default shared preferences. Only the String overload takes a
 * reference type, so a null default picks it.
 */
public class PrefsStore {

	private SharedPreferences prefs;

	public PrefsStore(Context context) {
		prefs = context.getSharedPreferences(context.getPackageName() + "_preferences",
				Context.MODE_PRIVATE);
	}

	public String get(String key, String dflt) {
		return prefs.getString(key, dflt);
	}

	public boolean get(String key, boolean dflt) {
		return prefs.getBoolean(key, dflt);
	}

	public int get(String key, int dflt) {
		// SharedPreferences throws ClassCastException when the key holds a value of another type.
		return prefs.getInt(key, dflt);
	}

	public long get(String key, long dflt) {
		return prefs.getLong(key, dflt);
	}

	public void put(String key, String value) {
		// apply changes the in-memory values at once and writes to disk in the background.
		prefs.edit().putString(key, value).apply();
	}
}
