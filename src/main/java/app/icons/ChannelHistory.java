/*
 * Keeps a list of played channels, moving a replayed one to the front instead of adding it twice.
 */
package app.icons;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The stations played since the app started, most recent first, each once.
 */
public class ChannelHistory {

	private List<ChannelItem> items = new ArrayList<>();

	/**
	 * The list itself, so a caller may add to it.
	 */
	public List<ChannelItem> getItems() {
		return items;
	}

	public synchronized void add(ChannelSource source, int mode) {
		for (Iterator<ChannelItem> it = items.iterator(); it.hasNext();) {
			// Entries match by key, so the same station played in another mode still replaces its
			// old entry.
			if (it.next().getSource().getKey().equals(source.getKey()))
				it.remove();
		}
		// Inserting at index 0 keeps the newest entry first.
		items.add(0, new ChannelItem(source, mode));
	}
}
