package app.icons;

/**
 * A channel that is no station, such as a wake-up record's "special_" entry.
 */
public class SpecialChannel extends ChannelSource {
}
