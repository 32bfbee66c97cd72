/*
 * Turns the bundled JSON asset into StationInfo objects and maps any ChannelSource to a
 * StationInfo. resolve looks first in the player's live channel list, then in the asset, and as a
 * last resort builds a bare station; getLabels orders the display strings.
 */
package app.icons;

import com.wxyz.radio.mgr.RadioSvc;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the station list shipped with the app (assets/stations.json, an array of objects with
 * the string fields of StationInfo and an optional "properties" object of strings) and finds the
 * station behind a channel.
 */
public class StationResolver {

	private static final String TAG = "StationResolver";

	public static final String ASSET = "stations.json";

	/**
	 * Reads the asset anew on each call; an unreadable list gives the stations read so far.
	 */
	public static List<StationInfo> listStations() {
		List<StationInfo> list = new ArrayList<>();
		Reader in = null;
		try {
			in = new InputStreamReader(RadioSvc.getContext().getAssets().open(ASSET), "UTF-8");
			JsonArray arr = JsonParser.parseArray(in);
			for (int i = 0; i < arr.size(); i++) {
				JsonObject o = arr.getObject(i);
				// A missing id or name gives null, which is passed straight to the constructor.
				StationInfo s = new StationInfo(text(o, "id"), text(o, "name"));
				s.group = text(o, "group");
				// A missing description becomes "" so the field stays non-null, as StationInfo
				// requires.
				s.description = text(o, "description") == null ? "" : text(o, "description");
				s.url = text(o, "url");
				s.type = text(o, "type");
				s.argument = text(o, "argument");
				s.metaType = text(o, "metaType");
				s.metaTarget = text(o, "metaTarget");
				s.logo = text(o, "logo");
				JsonObject props = o.getObject("properties");
				if (props != null) {
					// If getString throws for a value, the catch below ends the read, and the
					// stations already added are kept.
					for (String key : props.members.keySet())
						s.properties.setProperty(key, props.getString(key));
				}
				list.add(s);
			}
		} catch (Exception e) {
			// Every failure, from opening the asset to a bad entry, ends here, so callers never
			// get an exception from this method.
			TraceLog.debug(TAG, "station list: " + e);
		} finally {
			try {
				// The reader is null if opening the asset failed; errors on close are ignored.
				if (in != null)
					in.close();
			} catch (Exception e) {
			}
		}
		return list;
	}

	private static String text(JsonObject o, String key) throws Exception {
		// An absent key gives null without calling getString.
		return o.containsKey(key) ? o.getString(key) : null;
	}

	/**
	 * A station passes through; another channel is looked up by id in the player's list, then in
	 * the shipped list. A channel found in neither becomes a station without a stream, whose play
	 * ends with PlayErrors.NOT_FOUND.
	 */
	public static StationInfo resolve(ChannelSource source) {
		if (source instanceof StationInfo) {
			return (StationInfo) source;
		}
		// The player's list is searched first, so its copy of a station wins over a shipped one
		// with the same id.
		for (StationInfo s : RadioSvc.channels.getStations()) {
			if (s.id.equals(source.id))
				return s;
		}
		// This rereads the asset on every call that gets this far.
		for (StationInfo s : listStations()) {
			if (s.id.equals(source.id))
				return s;
		}
		// The fallback has no url and no type; e.g. an unknown id gives a station named after the
		// channel, with url null.
		return new StationInfo(source.id, source.name);
	}

	/**
	 * Title, subtitle and details: kind "name" leads with the name, "group" with the group.
	 */
	public static String[] getLabels(StationInfo info, String kind) {
		if ("group".equals(kind)) {
			// E.g. kind "group" for a station named "One" in group "News" gives {"News", "One",
			// description}; any other kind, null included, swaps the first two.
			return new String[] { info.group, info.name, info.description };
		}
		return new String[] { info.name, info.group, info.description };
	}
}
