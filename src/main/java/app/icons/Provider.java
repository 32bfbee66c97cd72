/*
 * Shows and rotates ad banners on a page. setHost must come first: it wires the page's events to
 * Events and builds the tracker on the page's clock. start loads the configuration and the saved
 * clicks, then calls refresh. refresh either empties the slot while the tracker grants the ad-free
 * state or shows a banner, and re-runs every minute while that state is awaited or lasts. show
 * builds a try order: a weighted pick, then the page's order, then the fallback. An error from the
 * shown banner advances along that order. Click events update the tracker and rewrite the clicks
 * file.
 */
package app.icons;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Drives an ad page through its LoaderHost hooks: reads the ads configuration, shows the banner
 * provider its weights pick, moves on to the next provider when one fails and ends with the
 * fallback banner, and hides the banners while the engagement tracker grants the ad-free state.
 */
public abstract class Provider {
    private static final String TAG = "Provider";
    /** Not registered with the page, so the page shows its fallback banner for it. */
    static final String FALLBACK = "fallback";
    /**
     * Clicks file in host.getFilesDir(), read in start and rewritten after each click event.
     */
    static final String CLICKS_FILE = "ads-clicks";
    /** How often the ad-free state is checked again while it lasts. */
    private static final long RECHECK_MS = 60 * 1000L;
    /**
     * The only slot any banner is put in.
     */
    private static final int SLOT = 0;

    /**
     * The page's hooks: provider names, the views in the slots, its clock and random numbers.
     */
    public interface LoaderHost {
        void setCallbacks(ProviderListener callbacks);

        long now();

        void attach(Object ctx, Object[] widgets);

        /** Releases every banner view. */
        void releaseViews();

        /** Empties the slots. */
        void removeViews();

        /** Shows the named provider's banner in the slot; unknown names show the fallback. */
        void showBanner(String provider, int slot);

        /** Pauses the shown banner. */
        void pauseBanner();

        /** Resumes the shown banner. */
        void resumeBanner();

        /** Provider names in the order they are tried after the picked one. */
        String[] providerOrder();

        int nextRandom(int limit);

        /** The directory for the page's files. */
        File getFilesDir();
    }

    /**
     * Banner events, each with the name of the provider that sent it.
     */
    public interface ProviderListener {
        /** A click left the app. */
        void onLeftApplication(String provider);

        void onError(String provider, int code, String description);

        /** The user came back from the ad. */
        void onClosed(String provider);

        /** The banner loaded. */
        void onLoaded(String provider);
    }

    private String placement;
    private AdContext adContext;
    private LoaderHost host;
    private EngageTracker tracker;
    private IconSourceConfig config;
    /**
     * Rebuilt on every show; orderIndex points at the entry currently shown.
     */
    private List<String> order = new ArrayList<String>();
    private int orderIndex;
    /** Name of the provider in the slot, null while the slot is empty. */
    private String shown;
    /**
     * Tied to the main looper, so recheck runs refresh on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable recheck = new Runnable() {
        @Override
        public void run() {
            refresh();
        }
    };

    protected Provider(String placement, AdContext ctx) {
        this.placement = placement;
        this.adContext = ctx;
    }

    /**
     * Takes the page whose hooks this provider drives.
     */
    protected void setHost(final LoaderHost host) {
        this.host = host;
        host.setCallbacks(new Events());
        // The tracker reads time from the page, not from the system clock.
        tracker = new EngageTracker(new EngageTracker.Clock() {
            @Override
            public long now() {
                return host.now();
            }
        });
    }

    /**
     * Sets up the slots, reads the cached configuration and the saved clicks, shows a banner
     * unless the state is ad-free, and refreshes the configuration from the ads server in the
     * background for the next start.
     */
    public void start() {
        // Slots are attached before any banner is shown into them.
        host.attach(adContext.getActivity(), adContext.getSlots());
        ConfigFetcher fetcher = new ConfigFetcher(placement, new ConfigSource(host.getFilesDir(), adContext.getServer()));
        try {
            config = fetcher.loadConfig();
        } catch (Exception e) {
            FileLog.error(TAG, "config: " + e);
            // Without a configuration, no weighted pick happens, the tracker keeps default
            // settings, and banners come from the page's order and the fallback.
            config = null;
        }
        // Clicks and settings are both in place before refresh asks the tracker for its state.
        loadClicks();
        if (config != null) {
            tracker.applySettings(config.settings);
        }
        refresh();
        if (adContext.getServer() != null) {
            fetcher.fetchInBackground();
        }
    }

    public void pause() {
        // Only the banner pauses; a pending recheck still runs.
        host.pauseBanner();
    }

    public void resume() {
        host.resumeBanner();
        // Re-evaluated on resume, so an ad-free state that ended meanwhile brings a banner back.
        refresh();
    }

    public void stop() {
        // Clearing shown lets a later refresh show a banner afresh.
        handler.removeCallbacks(recheck);
        host.releaseViews();
        host.removeViews();
        shown = null;
    }

    /**
     * Empties the slot while the state is ad-free (2), otherwise shows a banner if none is shown;
     * while ad-free is awaited or lasts (1, 2) it checks again later.
     */
    void refresh() {
        // Cancelling first keeps at most one recheck pending.
        handler.removeCallbacks(recheck);
        int state = tracker.currentState();
        if (state == 2) {
            if (shown != null) {
                host.removeViews();
                shown = null;
            }
        } else if (shown == null) {
            show();
        }
        if (state == 1 || state == 2) {
            handler.postDelayed(recheck, RECHECK_MS);
        }
    }

    /**
     * The provider the weights pick, then the page's order, then the fallback.
     */
    private void show() {
        order.clear();
        if (config != null) {
            int total = 0;
            for (IconProvider p : config.providers) {
                total += p.weight;
            }
            // A total of 0, from no providers or all-zero weights, skips the pick.
            if (total > 0) {
                int r = host.nextRandom(total);
                for (IconProvider p : config.providers) {
                    // Example: weights a=3 and b=1 give total 4; r of 0 to 2 picks a, and r of 3
                    // fails a (3 < 3), drops to 0 and picks b.
                    if (r < p.weight) {
                        order.add(p.id);
                        break;
                    }
                    r -= p.weight;
                }
            }
        }
        for (String name : host.providerOrder()) {
            // Names already in the order are skipped, so the picked provider is not tried twice.
            if (!order.contains(name)) {
                order.add(name);
            }
        }
        // The fallback is always the last entry.
        order.add(FALLBACK);
        orderIndex = 0;
        showCurrent();
    }

    private void showCurrent() {
        // Set before showBanner, so an error from this banner matches shown in onError.
        shown = order.get(orderIndex);
        TraceLog.debug(TAG, "show " + shown);
        host.showBanner(shown, SLOT);
    }

    private void loadClicks() {
        File file = new File(host.getFilesDir(), CLICKS_FILE);
        // With no file, the tracker keeps whatever clicks it already has.
        if (!file.isFile()) {
            return;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ClickLog clicks = new ClickLog();
            clicks.load(ObjectReader.read(in));
            tracker.setClicks(clicks);
        } catch (Exception e) {
            // A bad clicks file is logged and start goes on.
            FileLog.error(TAG, "clicks: " + e);
        } finally {
            StreamUtils.closeQuietly(in);
        }
    }

    private void saveClicks() {
        PrintStream out = null;
        try {
            // The whole file is rewritten on each save.
            out = new PrintStream(new FileOutputStream(new File(host.getFilesDir(), CLICKS_FILE)), false, "UTF-8");
            tracker.getClicks().save().write(out);
        } catch (Exception e) {
            FileLog.error(TAG, "save clicks: " + e);
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    class Events implements ProviderListener {
        @Override
        public void onLeftApplication(String provider) {
            tracker.recordClick();
            // Saved at once, so the click is counted again when start next loads the file.
            saveClicks();
        }

        @Override
        public void onClosed(String provider) {
            tracker.endClick();
            saveClicks();
            // A click held long enough gives the ad-free state rewWait seconds after it ended.
            EngageSettings s = (config != null) ? config.settings : new EngageSettings();
            handler.removeCallbacks(recheck);
            // Replaces any pending recheck; e.g. a rewWait of 30 refreshes after 30000 ms.
            handler.postDelayed(recheck, s.rewWait * 1000L);
        }

        @Override
        public void onLoaded(String provider) {
            TraceLog.debug(TAG, "loaded " + provider);
        }

        @Override
        public void onError(String provider, int code, String description) {
            FileLog.debug(TAG, provider + " failed: " + code + " " + description);
            // Only the shown provider moves the page on; the fallback is the last.
            if (provider.equals(shown) && orderIndex < order.size() - 1) {
                // Example: with [a, b, fallback], a's error shows b and b's shows the fallback; an
                // error from the last entry changes nothing.
                orderIndex++;
                showCurrent();
            }
        }
    }
}
