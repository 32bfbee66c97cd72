/*
 * Pairs a channel source with the int mode it played in; neither value changes after construction.
 */
package app.icons;

/**
 * A channel with the play mode it was played in, as the channel history lists it.
 */
public class ChannelItem {

	private ChannelSource source;
	private int mode;

	public ChannelItem(ChannelSource source, int mode) {
		this.source = source;
		this.mode = mode;
	}

	public ChannelSource getSource() {
		return source;
	}

	public int getMode() {
		return mode;
	}
}
