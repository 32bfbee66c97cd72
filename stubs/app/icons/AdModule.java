// Stand-in for the radio ads module (not rebuilt): install() keeps the host, registers one
// EventSink through host.registerListener and records the events it receives, one line each.
package app.icons;

import java.util.ArrayList;
import java.util.List;

import app.RadioState.ConnectionState;
import app.RadioState.LogLevel;
import app.RadioState.PlayState;
import app.RadioState.ServiceState;

public class AdModule
{
    private static StateTracker.Host host;
    private static Recorder recorder;

    public static void install(StateTracker.Host h) {
        host = h;
        recorder = new Recorder();
        h.registerListener(recorder);
    }

    public static StateTracker.Host getHost() {
        return(host);
    }

    /**
     * The events the sink of the last install received, e.g. "onPlayState PLAYING s1" or
     * "onProvider k|t|s|d".
     */
    public static List<String> getEvents() {
        synchronized(recorder.events) {
            return(new ArrayList<String>(recorder.events));
        }
    }

    static class Recorder implements StateTracker.EventSink {
        private final List<String> events = new ArrayList<String>();

        private void record(String event) {
            synchronized(events) {
                events.add(event);
            }
        }

        public void onStatus(ServiceState status) { record("onStatus " + status); }
        public void onPlayState(PlayState status, String uid) { record("onPlayState " + status + " " + uid); }
        public void onOpen(String storeId) { record("onOpen " + storeId); }
        public void onConnection(ConnectionState status, int index, int count, int responseCode) {
            record("onConnection " + status + " " + index + " " + count + " " + responseCode);
        }
        public void onProvider(NowPlaying info) {
            record(info == null ? "onProvider null" : "onProvider " + info.key + "|" + info.title + "|" + info.subtitle + "|" + info.details);
        }
        public void onMode(LogLevel mode) { record("onMode " + mode); }
        public void onReset() { record("onReset"); }
        public void onClose() { record("onClose"); }
        public void onLog(String userId) { record("onLog " + userId); }
        public void onSave(String logId) { record("onSave " + logId); }
    }
}
