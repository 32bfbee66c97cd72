/*
 * Gives every StateTracker.EventSink callback an empty body, so events sent to it are dropped.
 * AdBridge uses it as the sink until a real one is set, which spares its listeners a null check.
 */
package app.icons;

import app.RadioState.ConnectionState;
import app.RadioState.LogLevel;
import app.RadioState.PlayState;
import app.RadioState.ServiceState;

/**
 * Does nothing.
 */
public class NoOpAdListener implements StateTracker.EventSink
{
    @Override
    public void onStatus(ServiceState status) {}

    @Override
    public void onPlayState(PlayState status, String uid) {}

    @Override
    public void onOpen(String storeId) {}

    @Override
    public void onConnection(ConnectionState status, int index, int count, int responseCode) {}

    @Override
    public void onProvider(NowPlaying info) {}

    @Override
    public void onMode(LogLevel mode) {}

    @Override
    public void onReset() {}

    @Override
    public void onClose() {}

    @Override
    public void onLog(String userId) {}

    @Override
    public void onSave(String logId) {}
}
