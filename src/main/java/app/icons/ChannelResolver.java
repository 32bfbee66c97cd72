/*
 * Holds the station list and forwards player callbacks to playlist observers. The list is replaced
 * as a whole rather than edited in place: move copies it, changes the copy and swaps the volatile
 * field, so a reader holding the old list keeps a stable snapshot. The station last reported by
 * onTrackChanged supplies the group passed on start and halt.
 */
package app.icons;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The player's station list, in the order the grid shows it, and its observers. It listens to
 * the player to tell its observers which station plays and when playback starts and halts.
 */
public class ChannelResolver implements PlayerListener {

	/**
	 * Copy-on-write, so an observer may add or remove itself during a notification.
	 */
	private List<PlaylistObserver> observers = new CopyOnWriteArrayList<>();
	private volatile List<StationInfo> stations;
	private StationInfo current;

	public ChannelResolver() {
		stations = StationResolver.listStations();
	}

	public void addListener(PlaylistObserver o) {
		observers.add(o);
	}

	public void removeListener(PlaylistObserver o) {
		observers.remove(o);
	}

	public List<StationInfo> getStations() {
		return stations;
	}

	/**
	 * Reads the shipped list again; the order made by drags is lost.
	 */
	public void reload() {
		stations = StationResolver.listStations();
		for (PlaylistObserver o : observers)
			o.onUpdated();
	}

	/**
	 * Moves the station at from to position to, as a drag in the grid does.
	 */
	public void move(int from, int to) {
		List<StationInfo> list = new ArrayList<>(stations);
		// Out-of-range or equal positions return quietly without notifying observers.
		if (from < 0 || from >= list.size() || to < 0 || to >= list.size() || from == to)
			return;
		// e.g. stations A,B,C,D and move(0, 2): A is removed, leaving B,C,D, then inserted at 2,
		// giving B,C,A,D.
		list.add(to, list.remove(from));
		stations = list;
		for (PlaylistObserver o : observers)
			o.onUpdated();
	}

	/**
	 * The text shown for a station: its description, whatever the type.
	 */
	public String describe(StationInfo station, long settings, int type, boolean full) {
		return station.description;
	}

	@Override
	public void onTrackChanged(StationInfo station) {
		current = station;
		for (PlaylistObserver o : observers)
			o.onItemChanged(station);
	}

	@Override
	public void onPlaying() {
		for (PlaylistObserver o : observers)
			o.onStarted(current == null ? null : current.group);
	}

	@Override
	public void onComplete() {
		for (PlaylistObserver o : observers)
			o.onHalt(-1L, current == null ? null : current.group);
	}
}
