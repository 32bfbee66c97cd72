/*
 * Holds one MediaPlayer and a state of IDLE, PREPARING, PLAYING or PAUSED. play ends what plays
 * and tells the listeners, then resolves the URLs on a new thread. The result is posted back to
 * open, which builds and asynchronously prepares the MediaPlayer; prepared then starts it. pause,
 * start, stop and setVolume act only on the main thread. finish is the single end path for stops,
 * completion and errors. The generation counter ties every async callback to the play that made
 * it.
 */
package app.icons;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.wxyz.radio.mgr.RadioSvc;

import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays one station at a time with Android's MediaPlayer. A station's stream is resolved through
 * MetaReaderFactory on a worker thread; everything else runs on the main thread, where the
 * listeners are told. Calls from other threads are posted there.
 */
public class PlayerService {

	private static final String TAG = "PlayerService";

	/**
	 * getState reads the state from any thread, which is why it is volatile.
	 */
	public static final int IDLE = 1;
	public static final int PREPARING = 2;
	public static final int PLAYING = 3;
	public static final int PAUSED = 4;

	private final ChannelResolver channels;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final List<PlayerListener> listeners = new CopyOnWriteArrayList<>();

	private volatile int state = IDLE;
	/** Counts plays and stops, so a late resolution or media event of an earlier play is dropped. */
	private volatile int generation = 0;
	private volatile StationInfo current;
	private int mode = 0;
	/**
	 * Starts empty and is replaced only in open; while it is empty, finish skips onDisconnected.
	 */
	private volatile String[] urls = new String[0];
	/**
	 * Taken from play's index and set back to 0 in open when it falls past the resolved URLs.
	 */
	private volatile int streamIndex = 0;
	private MediaPlayer media;
	/**
	 * Reset to 1 on every play, so a gain set before play does not carry over.
	 */
	private float volume = 1f;

	public PlayerService(ChannelResolver channels) {
		this.channels = channels;
	}

	public void addListener(PlayerListener l) {
		listeners.add(l);
	}

	public void removeListener(PlayerListener l) {
		listeners.remove(l);
	}

	/**
	 * The station last played; before any play, the first of the list.
	 */
	public StationInfo getCurrent() {
		StationInfo s = current;
		// Returns null only when nothing has played and the station list is empty.
		if (s == null && !channels.getStations().isEmpty())
			s = channels.getStations().get(0);
		return s;
	}

	public StationInfo getStation() {
		return getCurrent();
	}

	public int getMode() {
		return mode;
	}

	public int getState() {
		return state;
	}

	public int getStreamCount() {
		return urls.length;
	}

	public int getStreamIndex() {
		return streamIndex;
	}

	private boolean onMain() {
		return Looper.myLooper() == Looper.getMainLooper();
	}

	/**
	 * Stops what plays, then plays the station's stream number index of its resolution (the first
	 * for -1 or an index past the end).
	 */
	public void play(final StationInfo station, final int index, final int mode) {
		// Re-posting makes every change happen on the main thread in post order, so media needs no
		// lock.
		if (!onMain()) {
			main.post(new Runnable() {
				@Override
				public void run() {
					play(station, index, mode);
				}
			});
			return;
		}
		// Already on main, so this stop runs at once, and its finish bumps generation.
		reset();
		// Example: A plays at generation 4; play(B) finishes A (5) and takes 6, so A's late open
		// carrying 4 is dropped.
		final int gen = ++generation;
		this.mode = mode;
		volume = 1f;
		// Compared by id, so replaying the same station sends no onTrackChanged.
		boolean changed = current == null || !current.id.equals(station.id);
		current = station;
		if (changed) {
			for (PlayerListener l : listeners)
				l.onTrackChanged(station);
		}
		urls = new String[0];
		streamIndex = Math.max(index, 0);
		state = PREPARING;
		// Streams take the wifi lock and recordings do not; finish releases it when held.
		if (!station.isRecording() && RadioSvc.wifi != null)
			RadioSvc.wifi.acquire();
		for (PlayerListener l : listeners)
			l.onConnecting(station.uid, streamIndex, station, -1);
		// Resolution may block on the network, so it runs off main and hands its result or
		// exception to open through main.post.
		new Thread(new Runnable() {
			@Override
			public void run() {
				StreamResolution res = null;
				Exception error = null;
				try {
					Metadata m = MetaReaderFactory.createReader(station).call();
					// Any other kind of Metadata counts as no resolution.
					if (m instanceof StreamResolution)
						res = (StreamResolution) m;
				} catch (Exception e) {
					error = e;
				}
				final StreamResolution r = res;
				final Exception err = error;
				main.post(new Runnable() {
					@Override
					public void run() {
						open(gen, station, r, err);
					}
				});
			}
		}).start();
	}

	private void open(final int gen, StationInfo station, StreamResolution res, Exception err) {
		// A stop or a newer play has bumped generation since, so this result is stale.
		if (gen != generation)
			return;
		if (res == null || res.urls == null || res.urls.length == 0 || res.urls[0] == null) {
			// The resolvers answer a 404 with no resolution, and a station without a URL
			// resolves to none.
			if (err == null || err instanceof FileNotFoundException)
				fail("Stream not found: " + station.name, PlayErrors.NOT_FOUND);
			else
				fail(err.toString(), PlayErrors.FAILED);
			return;
		}
		urls = res.urls;
		// Example: index 2 with two resolved URLs plays urls[0].
		if (streamIndex >= urls.length)
			streamIndex = 0;
		String url = urls[streamIndex];
		for (PlayerListener l : listeners)
			l.onConnected(url, station);
		for (PlayerListener l : listeners)
			l.onPreparing();
		try {
			media = new MediaPlayer();
			// The stream type must be set before the player is prepared.
			media.setAudioStreamType(AudioManager.STREAM_MUSIC);
			media.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					prepared(gen);
				}
			});
			media.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// gen was captured for this player; after finish bumps generation, its late
					// events are ignored.
					if (gen == generation)
						finish();
				}
			});
			media.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					if (gen == generation)
						fail("Media error " + what + "/" + extra,
								extra == MediaPlayer.MEDIA_ERROR_IO ? PlayErrors.NOT_FOUND : PlayErrors.FAILED);
					// Returning true tells MediaPlayer the error is handled, so it does not also
					// call the completion listener; fail has already finished the play.
					return true;
				}
			});
			media.setVolume(volume, volume);
			// The resolution's Properties are copied into a Map for setDataSource's headers
			// overload.
			if (res.headers != null && !res.headers.isEmpty()) {
				Map<String, String> headers = new HashMap<>();
				for (String k : res.headers.stringPropertyNames())
					headers.put(k, res.headers.getProperty(k));
				media.setDataSource(url, headers);
			} else {
				media.setDataSource(url);
			}
			// Returns at once; the prepared callback arrives later on the main looper, where the
			// player was created.
			media.prepareAsync();
		} catch (Exception e) {
			// A failing setDataSource or prepareAsync ends the play at once; FileNotFoundException
			// maps to NOT_FOUND.
			fail(e.toString(), e instanceof FileNotFoundException ? PlayErrors.NOT_FOUND : PlayErrors.FAILED);
		}
	}

	private void prepared(int gen) {
		if (gen != generation)
			return;
		for (PlayerListener l : listeners)
			l.onPrepared();
		// A listener may have stopped or replaced the play meanwhile.
		if (gen != generation || state != PREPARING)
			return;
		// media is set here, since any finish would have changed generation.
		media.start();
		state = PLAYING;
		if (RadioSvc.session != null)
			RadioSvc.session.setActive(true);
		for (PlayerListener l : listeners)
			l.onStarted();
		for (PlayerListener l : listeners)
			l.onPlaying();
	}

	public void pause() {
		if (!onMain()) {
			main.post(new Runnable() {
				@Override
				public void run() {
					pause();
				}
			});
			return;
		}
		// Only a PLAYING play pauses; a call during preparation is ignored.
		if (state != PLAYING)
			return;
		media.pause();
		state = PAUSED;
		for (PlayerListener l : listeners)
			l.onPaused();
	}

	/**
	 * Resumes a paused play.
	 */
	public void start() {
		if (!onMain()) {
			main.post(new Runnable() {
				@Override
				public void run() {
					start();
				}
			});
			return;
		}
		// Resumes only a PAUSED play; a stopped play needs play again.
		if (state != PAUSED)
			return;
		media.start();
		state = PLAYING;
		for (PlayerListener l : listeners)
			l.onPlaying();
	}

	public void stop() {
		if (!onMain()) {
			main.post(new Runnable() {
				@Override
				public void run() {
					stop();
				}
			});
			return;
		}
		// Skipped while IDLE, so repeated stops send no second round of end events.
		if (state != IDLE)
			finish();
	}

	/**
	 * Stops and returns to idle; the station stays current.
	 */
	public void reset() {
		stop();
	}

	/**
	 * The player's own gain, 0 to 1, under the music stream's volume.
	 */
	public void setVolume(final float v) {
		if (!onMain()) {
			main.post(new Runnable() {
				@Override
				public void run() {
					setVolume(v);
				}
			});
			return;
		}
		volume = v;
		// media is null while resolving; the stored value is then applied when open creates the
		// player.
		if (media != null)
			media.setVolume(v, v);
	}

	private void fail(String message, int code) {
		TraceLog.debug(TAG, "error " + code + ": " + message);
		// Listeners hear onError before finish sends onStopped and onComplete.
		for (PlayerListener l : listeners)
			l.onError(message, code);
		finish();
	}

	private void finish() {
		// Bumped first, so events from the released player and pending resolutions are dropped.
		++generation;
		if (media != null) {
			media.release();
			media = null;
		}
		state = IDLE;
		if (RadioSvc.session != null)
			RadioSvc.session.setActive(false);
		if (RadioSvc.wifi != null && RadioSvc.wifi.isHeld())
			RadioSvc.wifi.release();
		if (urls.length > 0) {
			// streamIndex is valid here because open keeps it inside urls.
			for (PlayerListener l : listeners)
				l.onDisconnected(urls[streamIndex]);
		}
		for (PlayerListener l : listeners)
			l.onStopped();
		for (PlayerListener l : listeners)
			l.onComplete();
	}
}
