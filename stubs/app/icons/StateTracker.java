// Stand-in for the radio ads module's StateTracker (the ads module is not rebuilt; see AdModule).
// It only holds the two interfaces the app and the module talk through.
package app.icons;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.RadioState.ConnectionState;
import app.RadioState.LogLevel;
import app.RadioState.PlayState;
import app.RadioState.ServiceState;

public final class StateTracker
{
    private StateTracker() {}

    /**
     * The events the app sends to the module.
     */
    public interface EventSink {
        void onStatus(ServiceState status);
        void onPlayState(PlayState status, String uid);
        void onOpen(String storeId);
        void onConnection(ConnectionState status, int index, int count, int responseCode);
        void onProvider(NowPlaying info);
        void onMode(LogLevel mode);
        void onReset();
        void onClose();
        void onLog(String userId);
        void onSave(String logId);
    }

    /**
     * What the module reads from the app.
     */
    public interface Host {
        InputStream openInput(String tag) throws IOException;
        OutputStream openOutput(String tag) throws IOException;
        AdSettings getHistory();
        AdStatus getSettings();
        AdProfile getSnapshot();
        void registerListener(EventSink listener);
        void postTask(Runnable task);
        StationStore getStore(String uid);
        StationLog getLog(String uid);
        ChannelEntry[] getChildren(String path);
        ChannelEntry[] getItems();
        ChannelEntry[] getRoots();
        String describeItem(ChannelEntry entry, int type);
    }
}
