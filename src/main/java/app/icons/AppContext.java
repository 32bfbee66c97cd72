/*
 * Holds one of each app-wide helper, all made in the constructor, and exposes the most recently
 * constructed instance through a static getter.
 */
package app.icons;

import android.content.Context;

/**
 * The app's shared state: its storage, station library, preferences and channel history.
 * RadioSvc creates the one instance at start.
 */
public class AppContext {

	/**
	 * Null until the first constructor call; each new AppContext replaces it, so getInstance
	 * returns the latest one.
	 */
	private static AppContext instance;

	private AppStorage storage;
	private StationLibrary library;
	private AppPreferences preferences;
	private ChannelHistory channelHistory;

	public AppContext(Context context) {
		storage = new AppStorage(context);
		library = new StationLibrary();
		preferences = new AppPreferences();
		channelHistory = new ChannelHistory();
		instance = this;
	}

	public static AppContext getInstance() {
		return instance;
	}

	public AppStorage getStorage() {
		return storage;
	}

	public StationLibrary getLibrary() {
		return library;
	}

	public AppPreferences getPreferences() {
		return preferences;
	}

	public ChannelHistory getChannelHistory() {
		return channelHistory;
	}
}
