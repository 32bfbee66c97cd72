/*
 * Filters the shipped station list by group; each call rereads that list through
 * StationResolver.listStations().
 */
package app.icons;

import java.util.ArrayList;
import java.util.List;

/**
 * The shipped stations by group: a path is a group name, and an empty or null path lists all.
 */
public class StationCatalog {

	public List<StationInfo> getChildren(String path) {
		List<StationInfo> list = new ArrayList<>();
		for (StationInfo s : StationResolver.listStations()) {
			// Group names must match exactly, case included.
			if (path == null || path.isEmpty() || path.equals(s.group))
				list.add(s);
		}
		return list;
	}
}
