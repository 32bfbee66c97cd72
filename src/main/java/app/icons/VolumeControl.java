/*
 * Wraps the system music-stream volume and the player's own gain, so a fade can start quiet
 * without moving the user's volume. start() marks a fade, setFadeLevel() sets the gain as a share
 * of the current stream volume, and stop() ends the fade at full gain. isActive() reports a
 * running fade only while the player is not idle.
 */
package app.icons;

import android.content.Context;
import android.media.AudioManager;

/**
 * The music stream's volume and the player's fade. A fade level counts volume steps: 0 is
 * silent and levelForVolume(level) sounds as loud as that level, so the fade can rise through
 * fractions of a step and then whole steps.
 */
public class VolumeControl {

	private AudioManager audio;
	private PlayerService player;
	/**
	 * Volatile, so a start() or stop() made on one thread is seen by isActive() on another.
	 */
	private volatile boolean fading;

	public VolumeControl(Context context, PlayerService player) {
		this.audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		this.player = player;
	}

	public int getMaxLevel() {
		return audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}

	public int getLevel() {
		return audio.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	public void setLevel(int level) {
		// Flags 0 changes the volume without showing the system volume UI.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, level, 0);
	}

	/**
	 * Begins a fade.
	 */
	public void start() {
		fading = true;
	}

	public void pause() {
		player.pause();
	}

	/**
	 * Ends the fade and gives the player its full gain back; the play goes on.
	 */
	public void stop() {
		fading = false;
		player.setVolume(1f);
	}

	/**
	 * Sets the player's gain to level steps of the current volume, at most full gain.
	 */
	public void setFadeLevel(float level) {
		int current = getLevel();
		// Example: stream volume 8 and level 2 give gain 0.25, while level 10 gives 1.25, which is
		// capped at 1. A muted stream (0) gives 0 and avoids dividing by zero.
		player.setVolume(current > 0 ? Math.min(1f, level / current) : 0f);
	}

	public float levelForVolume(int volume) {
		// Identity: n steps equal volume n, so a fade reaches the stream's loudness when level
		// equals getLevel().
		return volume;
	}

	/**
	 * Whether a fade runs on a player that is not idle.
	 */
	public boolean isActive() {
		return fading && player.getState() != PlayerService.IDLE;
	}

	public boolean isPlaying() {
		return player.getState() == PlayerService.PLAYING;
	}
}
