/*
 * Acts as a PlayerListener: onPlaying starts polling the current station and onStopped ends it.
 * start works out the station's metadata type and target, builds the source with MetaSourceFactory
 * and runs a Poller thread. At most one Poller exists at a time; it is held in the poller field
 * under the object's lock. The Poller repeats init, poll and report, keeping the last non-null
 * song and schedules between rounds. It stops when stop clears its running flag and interrupts it.
 */
package app.icons;

import com.wxyz.radio.mgr.RadioSvc;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * While a station plays, runs its metadata source on a worker thread and tells every InfoListener
 * the station key, the song, the programme on air and today's schedule after each load.
 */
public class NowPlayingService implements PlayerListener {
    private static final String TAG = "NowPlayingService";
    /**
     * The wait after each round, so one cycle lasts as long as the poll plus 20 s.
     */
    private static final long POLL_MILLIS = 20000;

    /**
     * The Poller thread walks this list while other threads add and remove; each walk sees a
     * snapshot, so a listener removed mid-round can still get that round's call.
     */
    private final List<InfoListener> listeners = new CopyOnWriteArrayList<InfoListener>();
    /**
     * Read and replaced only inside the synchronized start and stop.
     */
    private Poller poller;

    public void addListener(InfoListener listener) {
        listeners.add(listener);
    }

    public void removeListener(InfoListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onPlaying() {
        start(RadioSvc.player.getCurrent());
    }

    // Every end of playback, after a stop, the stream's end or an error, reports onStopped.
    @Override
    public void onStopped() {
        stop();
    }

    private synchronized void start(StationInfo station) {
        // Compares identity: a second onPlaying for the same StationInfo object, as when a paused
        // play resumes, keeps the running Poller instead of restarting it.
        if (poller != null && poller.station == station) {
            return;
        }
        // The old Poller is stopped before the new source is checked, so even a station with no
        // usable source ends earlier polling.
        stop();
        String type = station.metaType;
        String target = station.metaTarget;
        // Without a type, the stream URL may reveal a source; if detection gives nothing, type and
        // target stay as the station holds them.
        if (StringUtil.isEmpty(type)) {
            String[] ra = station.url == null ? null : StreamUrlResolver.detectRastreamSource(station.url);
            if (ra != null) {
                type = ra[0];
                target = ra[1];
            }
        } else if (StringUtil.isEmpty(target)) {
            MetaSourceSpec spec = StreamUrlResolver.resolveSource(type, station.url);
            if (spec != null) {
                type = spec.type;
                target = spec.target;
            } else {
                target = station.url;
            }
        }

        final File filesDir = RadioSvc.getContext().getFilesDir();
        // The locator answers with a file in the app's files directory, or null when no such file
        // exists.
        MetaSourceFactory factory = new MetaSourceFactory(new MetaSourceFactory.FileLocator() {
            @Override
            public File locateFile(String key) {
                File f = new File(filesDir, key);
                return f.exists() ? f : null;
            }
        });
        // Only "h_json1" gets the station's properties when it is created; every source gets them
        // again in each init.
        AbstractMetaSource source = "h_json1".equals(type)
                ? factory.createSource(type, station.properties) : factory.createSource(type);
        TraceLog.debug(TAG, "station=" + station.getKey() + " type=" + type + " target=" + target + " source=" + source);
        // No source means no Poller; since stop already ran, nothing polls while this station
        // plays.
        if (source == null) {
            return;
        }
        File coverDir = new File(RadioSvc.getContext().getCacheDir(), "covers");
        coverDir.mkdirs();
        poller = new Poller(station, source, type, target, coverDir);
        poller.start();
    }

    private synchronized void stop() {
        if (poller != null) {
            // The flag is cleared first, so a poll that returns after the interrupt breaks at the
            // running check instead of reporting. The interrupt cuts the 20 s sleep short.
            poller.running = false;
            poller.interrupt();
            poller.source.stop();
            poller = null;
        }
    }

    private class Poller extends Thread {
        final StationInfo station;
        final AbstractMetaSource source;
        final String type, target;
        final File coverDir;
        volatile boolean running = true;

        Poller(StationInfo station, AbstractMetaSource source, String type, String target, File coverDir) {
            super("nowplaying");
            this.station = station;
            this.source = source;
            this.type = type;
            this.target = target;
            this.coverDir = coverDir;
        }

        @Override
        public void run() {
            SongInfo song = null;
            DaySchedule today = null;
            DaySchedule[] week = null;
            while (running) {
                // The last song and schedules go back in, so a failed fetch keeps the song and the
                // schedule is reloaded only once it has expired.
                source.init(type, target, station.properties, 0, song, today, week, coverDir);
                String err;
                try {
                    err = source.poll();
                } catch (RuntimeException e) {
                    // A source that throws has failed this fetch: the last song stays and the
                    // polling goes on.
                    err = e.toString();
                }
                // A poll that outlasted stop reports nothing.
                if (!running) {
                    break;
                }
                // Null results keep the previous values, so one failed fetch does not blank the
                // song or the schedules.
                if (source.getResult() != null) {
                    song = source.getResult();
                }
                if (source.getNextSchedule() != null) {
                    today = source.getNextSchedule();
                }
                if (source.getDefaultSchedules() != null) {
                    week = source.getDefaultSchedules();
                }
                TraceLog.debug(TAG, "err=" + err + " song=" + song);
                for (InfoListener l : listeners) {
                    // The current slot is read fresh from the source each round and is not carried
                    // between rounds.
                    l.onInfo(station.getKey(), song, source.getCurrentSlot(), today);
                }
                try {
                    Thread.sleep(POLL_MILLIS);
                } catch (InterruptedException e) {
                    // The interrupt from stop ends the loop during the wait.
                    break;
                }
            }
        }
    }
}
