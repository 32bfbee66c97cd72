/*
 * PlayerService calls these on the main thread in this order: onTrackChanged if the station id
 * differs, onConnecting, onConnected, onPreparing, onPrepared, onStarted, onPlaying. Every end
 * calls onError first when it is a failure, then onDisconnected if URLs were resolved, then
 * onStopped and onComplete.
 */
package app.icons;

/**
 * Events of the PlayerService. Every method has an empty body, so a listener implements only
 * the events it needs.
 */
public interface PlayerListener {

	default void onTrackChanged(StationInfo station) {}

	default void onBuffer(String url, int percent) {}

	default void onProgress(String url, int progressSec) {}

	default void onMute(boolean isMuted) {}

	default void onStopped() {}

	/**
	 * index is the stream about to be connected; code is -1 while no answer came.
	 */
	default void onConnecting(String uid, int index, ResolverRequest request, int code) {}

	default void onConnected(String url, ResolverRequest request) {}

	default void onDisconnected(String url) {}

	default void onPaused() {}

	default void onPreparing() {}

	default void onPlaying() {}

	/**
	 * Playback has ended, after a stop, the end of the stream or an error.
	 */
	default void onComplete() {}

	default void onPrepared() {}

	default void onStarted() {}

	default void onError(String message, int code) {}
}
