/*
 * A station record filled by StationResolver from the shipped list; its fields double as
 * ResolverRequest data, so a station can be handed straight to the reader choice.
 */
package app.icons;

import java.util.Properties;

/**
 * A station of the station list. uid is the same string as id, and title the same as name:
 * the code reads both names, so both are set together. A station is also the request its
 * stream is resolved from: url, type and argument go to MetaReaderFactory.
 */
public class StationInfo extends ChannelSource implements ResolverRequest {

	public String uid;
	public String title;
	public String group;
	/** Never null; its first line is the subtitle, the rest the details. */
	public String description = "";
	public String url;
	/** Resolver type, null for a stream URL that needs no resolving. */
	public String type;
	public String argument;
	/**
	 * metaType and metaTarget are stored as read from the list; nothing in this class uses them.
	 */
	public String metaType;
	public String metaTarget;
	public String logo;
	/**
	 * Each station starts with its own empty set, so getProperties gives null only if the field is
	 * reassigned.
	 */
	public Properties properties = new Properties();

	public StationInfo(String id, String name) {
		this.id = id;
		this.uid = id;
		this.name = name;
		this.title = name;
	}

	public String getLogo() {
		return logo;
	}

	/**
	 * A recording is a file on this device, so it plays without a network.
	 */
	public boolean isRecording() {
		// Only a "file:" URL counts, so a null URL or a network URL is not a recording.
		return url != null && url.startsWith("file:");
	}

	@Override
	public String getUrl() {
		return url;
	}

	@Override
	public Properties getProperties() {
		return properties;
	}

	@Override
	public String getType() {
		// A null type selects the default reader, which uses the URL as it is.
		return type;
	}

	@Override
	public String getArgument() {
		return argument;
	}
}
