/*
 * Callbacks about the station list and its playback: the playing item, start and halt per group,
 * idle, updates and clearing; an observer overrides only the events it uses.
 */
package app.icons;

/**
 * Events of the ChannelResolver's station list. Every method has an empty body.
 */
public interface PlaylistObserver {

	/** The playing station changed. */
	default void onItemChanged(StationInfo info) {}

	/** Playback started on a station of groupUid. */
	default void onStarted(String groupUid) {}

	/** Playback stopped; settings is -1 since no settings go with it. */
	default void onHalt(long settings, String groupUid) {}

	default void onIdle() {}

	/** The list changed: reloaded or reordered. */
	default void onUpdated() {}

	default void onCleared() {}
}
