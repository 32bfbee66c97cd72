/*
 * Saves and loads ChannelSource lists as JSON arrays of id and name objects, one entry per key, in
 * one private shared-preferences file. load builds fresh objects on every call.
 */
package app.icons;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Keeps lists of stations (id and name) under a key, as JSON text in shared preferences, so the
 * wakeup records find their stations after a restart.
 */
public class CacheStore {

	private SharedPreferences prefs;

	public CacheStore(Context context) {
		prefs = context.getSharedPreferences("channel_cache", Context.MODE_PRIVATE);
	}

	/**
	 * Null when nothing is stored under key or the stored text cannot be read.
	 */
	public List load(String key) {
		String s = prefs.getString(key, null);
		if (s == null) {
			return null;
		}

		try {
			JSONArray a = new JSONArray(s);
			List<ChannelSource> list = new ArrayList<>();
			for (int i = 0; i < a.length(); i++) {
				JSONObject o = a.getJSONObject(i);
				ChannelSource src = new ChannelSource();
				// A missing id throws JSONException, so one bad entry makes the whole list come
				// back null.
				src.id = o.getString("id");
				// Passing null as the default leaves name null when the entry has none.
				src.name = o.optString("name", null);
				list.add(src);
			}
			return list;
		} catch (JSONException e) {
			return null;
		}
	}

	public void save(String key, Collection<ChannelSource> list) {
		JSONArray a = new JSONArray();
		try {
			for (ChannelSource src : list) {
				JSONObject o = new JSONObject();
				o.put("id", src.id);
				// A null name removes the key from the object, so load reads that name back as
				// null.
				o.put("name", src.name);
				a.put(o);
			}
		} catch (JSONException e) {
			// On a JSON error nothing is written and the value already stored stays.
			return;
		}
		// apply writes to disk in the background, but a load straight afterwards already sees the
		// new value in memory.
		prefs.edit().putString(key, a.toString()).apply();
	}
}
