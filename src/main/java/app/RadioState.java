/*
 * Groups the enums the ads module uses for playback, connection and service state, plus the log
 * level picked by mode index.
 */
package app;

/**
 * The radio's states as the ads module sees them.
 */
public class RadioState
{
    public enum PlayState { STOPPED, PAUSED, PREPARING, PLAYING }

    public enum ConnectionState { CONNECTING, CONNECTED, DISCONNECTED }

    public enum ServiceState { STARTED, STOPPED }

    /**
     * Indexed by UserSettings.getModeIndex(), so the ordinal order matters.
     */
    public enum LogLevel { INFO, CHN }
}
