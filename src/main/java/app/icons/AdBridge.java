/*
 * Turns events from the radio service, the channel library, user settings, the player and the
 * channel list into calls on one replaceable StateTracker.EventSink. The constructor attaches five
 * inner listeners. Each listener reads the shared listener field when its event fires, so
 * setListener can swap the sink at any time and later events go to the new sink. Several source
 * events collapse into one sink call: group inserts, removals and clears all become onReset, and
 * playlist item changes and updates both become onClose. Now-playing data is condensed into a
 * NowPlaying record before it is sent.
 */
package app.icons;

import com.wxyz.radio.mgr.RadioSvc;

import java.util.List;
import java.util.TimeZone;

import app.RadioState.ConnectionState;
import app.RadioState.LogLevel;
import app.RadioState.PlayState;
import app.RadioState.ServiceState;

/**
 * Bridges RadioApp logic to the ad support module.
 */
public class AdBridge
{
    /**
     * Every inner listener reads this sink at event time. It starts as a do-nothing sink, so
     * events that arrive before setListener are dropped, and a replacement applies from the next
     * event on.
     */
    private StateTracker.EventSink listener = new NoOpAdListener();

    /**
     * Subscribes one listener to each of five sources as soon as the bridge is built, so RadioSvc
     * and AppContext must already be usable at this point. Nothing in this class unsubscribes
     * them.
     */
    public AdBridge() {
        RadioSvc.nowPlaying.addListener(new NowPlayingListener());
        AppContext.getInstance().getLibrary().getGroups().addListener(new GroupListener());
        AppContext.getInstance().getPreferences().getSettings().addObserver(new ChannelChangeListener());
        RadioSvc.player.addListener(new RadioPlayerListener());
        RadioSvc.channels.addListener(new PlaylistListener());
    }

    public void setListener(StateTracker.EventSink listener) {
        this.listener = listener;
    }

    // monitor now-playing info

    class NowPlayingListener implements InfoListener {
        private NowPlayingListener() {}

        @Override
        public void onInfo(String key, SongInfo song, ProgrammeSlot slot, DaySchedule programmesToday) {
            // buildInfo returns null when neither a song nor a programme slot is given, and that
            // null is still forwarded to the sink.
            NowPlaying info = buildInfo(key, song, slot);
            listener.onProvider(info);
        }

        /**
         * A song takes precedence over the slot. For a song, a missing title becomes "-" and a
         * missing subtitle becomes "-". When only the subtitle is present, it is moved into title
         * and subtitle stays unset.
         */
        private NowPlaying buildInfo(String key, SongInfo song, ProgrammeSlot slot) {
            NowPlaying info = new NowPlaying();
            boolean hasAny = false;
            info.key = key;
            if(song != null) {
                hasAny = true;
                if(song.title != null) {
                    info.title = song.title;
                }
                else {
                    info.title = "-";
                }
                if(song.subtitle != null) {
                    if(song.title != null) {
                        info.subtitle = song.subtitle;
                    }
                    else {
                        info.title = song.subtitle;
                    }
                }
                else {
                    info.subtitle = "-";
                }
                if(song.details != null) {
                    info.details = song.details;
                }
            }
            else if(slot != null) {
                hasAny = true;
                // The slot text is formatted in the device's default time zone. Example:
                // "News\n10:00-11:00\nHost" gives title "News" and subtitle "10:00-11:00 Host",
                // because every line after the second is appended with a space.
                String desc = slot.format(TimeZone.getDefault());
                String[] lines = desc.split("\n");
                if(lines.length >= 1) {
                    info.title = lines[0];
                }
                if(lines.length >= 2) {
                    info.subtitle = lines[1];
                    for(int i = 2; i < lines.length; i++) {
                        info.subtitle += " " + lines[i];
                    }
                }
            }
            return(hasAny ? info : null);
        }
    }

    class GroupListener implements ListObserver {
        private GroupListener() {}

        @Override
        public void onItemInserted(List list, Object newItem, int index) {
            // Inserted and removed items must be ChannelSource instances, or the cast throws. Both
            // cases, like a clear, collapse into a plain reset.
            onGroupAdded(list, (ChannelSource) newItem, index);
        }

        @Override
        public void onItemRemoved(List list, Object oldItem, int index) {
            onGroupRemoved(list, (ChannelSource) oldItem, index);
        }

        @Override
        public void onItemsCleared(List list) {
            listener.onReset();
        }

        /**
         * Replacement of the whole group list is ignored, unlike insert, remove and clear.
         */
        @Override
        public void onGroupsReset(List groups) {}

        public void onGroupAdded(List<ChannelSource> groups, ChannelSource group, int index) {
            listener.onReset();
        }

        public void onGroupRemoved(List<ChannelSource> groups, ChannelSource group, int index) {
            listener.onReset();
        }
    }

    // monitor settings

    class ChannelChangeListener extends ChangeObserver<UserSettings> {
        private ChannelChangeListener() {}

        /**
         * Only the first set bit, checked in the order 0x400, 0x200, 2, is forwarded. For example,
         * flags 0x602 produce only onOpen with the store id, and flags with none of these bits
         * send nothing.
         */
        @Override
        public void onChanged(UserSettings settings, long changeFlags) {
            // change flag bits
            if((0x400L & changeFlags) != 0L) {
                listener.onOpen(settings.getStoreId());
            }
            else if((0x200L & changeFlags) != 0L) {
                listener.onSave(settings.getLogId());
            }
            else if((changeFlags & 2L) != 0L) {
                listener.onLog(settings.getUserId());
            }
        }
    }

    // monitor radio player

    class RadioPlayerListener implements PlayerListener {
        private RadioPlayerListener() {}

        // extra state

        @Override
        public void onTrackChanged(StationInfo station) {
            // unsupported
        }

        @Override
        public void onBuffer(String url, int percent) {
            // unsupported
        }

        @Override
        public void onProgress(String url, int progressSec) {
            // unsupported
        }

        @Override
        public void onMute(boolean isMuted) {
            // unsupported
        }

        // playpause

        @Override
        public void onStopped() {
            // Each play-state callback reads the player's current station uid, so getCurrent()
            // must be non-null whenever these callbacks fire.
            listener.onPlayState(PlayState.STOPPED, RadioSvc.player.getCurrent().uid);
        }

        @Override
        public void onConnecting(String uid, int index, ResolverRequest request, int code) {
            // CONNECTING passes its index and code through. CONNECTED and DISCONNECTED send
            // the player's current stream index and -1 as the response code.
            listener.onConnection(ConnectionState.CONNECTING, index, RadioSvc.player.getStreamCount(), code);
        }

        @Override
        public void onConnected(String url, ResolverRequest request) {
            listener.onConnection(ConnectionState.CONNECTED, RadioSvc.player.getStreamIndex(), RadioSvc.player.getStreamCount(), -1);
        }

        @Override
        public void onDisconnected(String url) {
            listener.onConnection(ConnectionState.DISCONNECTED, RadioSvc.player.getStreamIndex(), RadioSvc.player.getStreamCount(), -1);
        }

        @Override
        public void onPaused() {
            listener.onPlayState(PlayState.PAUSED, RadioSvc.player.getCurrent().uid);
        }

        @Override
        public void onPreparing() {
            listener.onPlayState(PlayState.PREPARING, RadioSvc.player.getCurrent().uid);
        }

        @Override
        public void onPlaying() {
            listener.onPlayState(PlayState.PLAYING, RadioSvc.player.getCurrent().uid);
        }
    }

    // monitor playlist player

    class PlaylistListener implements PlaylistObserver {
        private PlaylistListener() {}

        /**
         * A changed item and an update both send onClose. Idle and cleared events are ignored.
         */
        @Override
        public void onItemChanged(StationInfo info) {
            listener.onClose();
        }

        /**
         * Start and halt map to STARTED and STOPPED. The halt settings value and both group uids
         * are not passed on.
         */
        @Override
        public void onStarted(String groupUid) {
            listener.onStatus(ServiceState.STARTED);
        }

        @Override
        public void onHalt(long settings, String groupUid) {
            listener.onStatus(ServiceState.STOPPED);
        }

        @Override
        public void onIdle() {}

        @Override
        public void onUpdated() {
            listener.onClose();
        }

        @Override
        public void onCleared() {}
    }

    // forward mode changes

    public void setLevel(LogLevel level) {
        // Called through RadioAds.setLevel, and goes to whichever sink is current.
        listener.onMode(level);
    }
}
