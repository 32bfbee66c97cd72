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
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, level, 0);
	}

	public void start() {
		player.start();
	}

	public void pause() {
		player.pause();
	}

	public void stop() {
		player.stop();
	}

	/**
	 * Sets the player's gain to level steps of the current volume, at most full gain.
	 */
	public void setFadeLevel(float level) {
		int current = getLevel();
		player.setVolume(current > 0 ? Math.min(1f, level / current) : 0f);
	}

	public float levelForVolume(int volume) {
		return volume;
	}

	public boolean isActive() {
		return player.getState() != PlayerService.IDLE;
	}

	public boolean isPlaying() {
		return player.getState() == PlayerService.PLAYING;
	}
}
