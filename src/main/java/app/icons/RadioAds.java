/*
 * Connects the ads module to the radio app. init installs a HostAdapter, through which the module
 * reads files under the app's files directory and takes snapshots of settings, player state and
 * the user profile. It also reads station lists from several sources and database records, and
 * posts work to the main thread. Radio events travel the other way through one static AdBridge:
 * registerListener installs the module's sink in it, and setLevel pushes mode changes through it.
 */
package app.icons;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.wxyz.radio.mgr.RadioSvc;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import app.RadioState.LogLevel;
import app.RadioState.PlayState;
import app.RadioState.ServiceState;

/**
 * Initializes Radio Ads Module.
 */
public class RadioAds
{
    /**
     * Created when RadioAds is first loaded, so its listeners are subscribed to the radio sources
     * from then on, whether or not init has run.
     */
    private static AdBridge bridge = new AdBridge();

    static class HostAdapter implements StateTracker.Host {
        private Context context;
        private Handler mainHandler;
        private File filesDir;

        private HostAdapter(Context ctx) {
            context = ctx;
            // Handler bound to the main looper; postTask uses it so tasks run on the UI thread.
            mainHandler = new Handler(Looper.getMainLooper());
            filesDir = context.getFilesDir();
        }

        // file ops

        @Override
        public InputStream openInput(String tag) throws FileNotFoundException {
            // tag is resolved under the app's files directory; a missing file throws
            // FileNotFoundException.
            File f = new File(filesDir, tag);
            return(new FileInputStream(f));
        }

        @Override
        public OutputStream openOutput(String tag) throws FileNotFoundException {
            File f = new File(filesDir, tag);
            // FileOutputStream replaces any existing content of the file.
            return(new FileOutputStream(f));
        }

        // backend source

        @Override
        public AdSettings getHistory() {
            AdSettings settings = new AdSettings();
            // Reads the current settings for both ids, then resolves each id through the database
            // lookups below.
            settings.storeId = ((UserSettings) AppContext.getInstance().getPreferences().getSettings().get()).getStoreId();
            settings.logId = ((UserSettings) AppContext.getInstance().getPreferences().getSettings().get()).getLogId();
            settings.store = getStore(settings.storeId);
            settings.log = getLog(settings.logId);
            return(settings);
        }

        @Override
        public AdStatus getSettings() {
            PlayerService player = RadioSvc.player;
            AdStatus status = new AdStatus();
            status.currentId = player.getCurrent().uid;
            // toPlayState maps the player's integer state, and the session's active flag decides
            // between STARTED and STOPPED.
            status.playState = toPlayState(player.getState());
            status.serviceState = (RadioSvc.session.isActive() ? ServiceState.STARTED : ServiceState.STOPPED);
            return(status);
        }

        @Override
        public AdProfile getSnapshot() {
            AdProfile profile = new AdProfile(this);
            UserSettings settings = ((UserSettings) AppContext.getInstance().getPreferences().getSettings().get());
            int val = settings.getModeIndex();
            // A negative mode index is clamped to 0. The index must still be below
            // LogLevel.values().length.
            if(val < 0) {
                val = 0;
            }
            profile.mode = LogLevel.values()[val];
            // INFO is displayed as CHN; any other mode is displayed as itself.
            if(profile.mode != LogLevel.INFO) {
                profile.displayMode = profile.mode;
            }
            else {
                profile.displayMode = LogLevel.CHN;
            }
            String uid = settings.getUserId();
            if(uid == null) {
                uid = RadioSvc.getDefaultUserId();
            }
            profile.setUserId(uid);
            // The single settings region fills the region, the home region and the regions map
            // entry under the profile's region key.
            profile.setRegion(settings.getRegion());
            profile.setHomeRegion(settings.getRegion());
            profile.getRegions().put(profile.getRegionKey(), settings.getRegion());
            return(profile);
        }

        @Override
        public void registerListener(StateTracker.EventSink listener) {
            // Swaps the sink inside the shared bridge, so every later radio event goes to this
            // listener.
            bridge.setListener(listener);
        }

        @Override
        public void postTask(Runnable task) {
            mainHandler.post(task);
        }

        // db ops

        @Override
        public StationStore getStore(String uid) {
            return(RadioSvc.database.findStore(uid));
        }

        @Override
        public StationLog getLog(String uid) {
            return(RadioSvc.database.findLog(uid));
        }

        @Override
        public ChannelEntry[] getChildren(String path) {
            List<StationInfo> items = RadioSvc.catalog.getChildren(path);
            ChannelEntry[] entries = new ChannelEntry[items.size()];
            for(int k = 0; k < items.size(); k++) {
                StationInfo info = items.get(k);
                ChannelEntry entry = new ChannelEntry();
                // labels must have at least three entries, read as title, subtitle and details in
                // that order.
                String labelKind = pickLabelKind(info.uid);
                String[] labels = StationResolver.getLabels(info, labelKind);
                entry.uid = info.uid;
                entry.title = labels[0];
                entry.subtitle = labels[1];
                entry.details = labels[2];
                entry.logo = info.getLogo();
                entry.data = info;
                entries[k] = entry;
            }
            return(entries);
        }

        @Override
        public ChannelEntry[] getItems() {
            // Same mapping as getChildren, but over every station StationResolver lists instead of
            // a catalog path.
            List<StationInfo> items = StationResolver.listStations();
            ChannelEntry[] entries = new ChannelEntry[items.size()];
            for(int k = 0; k < items.size(); k++) {
                StationInfo info = items.get(k);
                ChannelEntry entry = new ChannelEntry();
                String labelKind = pickLabelKind(info.uid);
                String[] labels = StationResolver.getLabels(info, labelKind);
                entry.uid = info.uid;
                entry.title = labels[0];
                entry.subtitle = labels[1];
                entry.details = labels[2];
                entry.logo = info.getLogo();
                entry.data = info;
                entries[k] = entry;
            }
            return(entries);
        }

        @Override
        public ChannelEntry[] getRoots() {
            List<StationInfo> items = RadioSvc.channels.getStations();
            ChannelEntry[] entries = new ChannelEntry[items.size()];
            for(int k = 0; k < items.size(); k++) {
                StationInfo info = items.get(k);
                ChannelEntry entry = new ChannelEntry();
                entry.uid = info.uid;
                entry.logo = info.getLogo();
                entry.data = info;
                entry.group = info.group;
                // Missing groups become "default", so every root entry has a group.
                if(entry.group == null) {
                    entry.group = "default";
                }
                entry.title = info.name;
                // first line is the subtitle, the rest the details
                int pos = info.description.indexOf('\n');
                if(pos != -1) {
                    entry.subtitle = info.description.substring(0, pos);
                    entry.details = info.description.substring(pos + 1);
                }
                else {
                    entry.subtitle = info.description;
                }
                entries[k] = entry;
            }
            return(entries);
        }

        @Override
        public String describeItem(ChannelEntry ci, int type) {
            // ci.data must be the StationInfo stored by the builders above. The -1L and true
            // arguments are passed unchanged.
            return(RadioSvc.channels.describe((StationInfo) ci.data, -1L, type, true));
        }

        // maps the player's state code
        private PlayState toPlayState(int ps) {
            // Example: 3 gives PLAYING. Any code other than 2, 3 or 4 counts as STOPPED.
            switch(ps) {
                case 4: {
                    return(PlayState.PAUSED);
                }
                case 3: {
                    return(PlayState.PLAYING);
                }
                case 2: {
                    return(PlayState.PREPARING);
                }
                default: {
                    return(PlayState.STOPPED);
                }
            }
        }

        private String pickLabelKind(String uid) {
            int type = 0;
            // uid must be non-null. Uids starting with "my" or "sg" use "name" labels; all others
            // use "group" labels.
            if((uid.startsWith("my")) || (uid.startsWith("sg"))) {
                type = 0;
            }
            else {
                type = 1;
            }
            return(type == 0 ? "name" : "group");
        }
    }

    /**
     * Installs the host adapter for the ads module.
     */
    public static void init(Context ctx) {
        // Installs a new adapter on each call; the adapter captures ctx's files directory when it
        // is built.
        AdModule.install(new HostAdapter(ctx));
    }

    /**
     * Reports a mode change to the listener.
     */
    public static void setLevel(LogLevel level) {
        // Reaches the current sink's onMode through the shared bridge.
        bridge.setLevel(level);
    }

}
