/*
 * Plain data holder whose key is its id, so two sources with the same id count as the same
 * channel.
 */
package app.icons;

/**
 * A channel as the wake-up records keep it: its id, which is also its key, and its name.
 */
public class ChannelSource {

	public String id;

	public String name;

	public String getKey() {
		return id;
	}
}
