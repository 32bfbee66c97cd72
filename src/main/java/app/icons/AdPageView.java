/*
 * Controls which ad provider's banner appears in a set of RelativeLayout slots. The constructor
 * builds a primary, a secondary and a fallback provider and indexes the first two by name. attach
 * must then supply the context and the slot layouts, and it lets each provider initialize.
 * showBanner pauses the shown task, clears every slot, reuses or creates the named provider's
 * task, and places its view centered in one slot. Load, failure, close and leave events of every
 * created task are relayed to the current ProviderListener, tagged with the provider name.
 */
package app.icons;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.wxyz.radio.mgr.RadioSvc;

import java.io.File;
import java.util.HashMap;
import java.util.Random;

/**
 * Show ad banner view.
 */
public class AdPageView extends Provider implements Provider.LoaderHost
{
    class NullPageCallbacks implements Provider.ProviderListener {
        private NullPageCallbacks() {}
        @Override
        public void onLeftApplication(String provider) {}
        @Override
        public void onError(String provider, int errorCode, String description) {}
        @Override
        public void onClosed(String provider) {}
        @Override
        public void onLoaded(String provider) {}
    }
    private Context context;
    /**
     * Starts as a do-nothing listener, so ViewEvents can forward events before setCallbacks is
     * called.
     */
    private Provider.ProviderListener callbacks = new NullPageCallbacks();
    private RelativeLayout[] slots;
    private Random random = new Random();
    /**
     * Holds only the primary and secondary providers by name. The fallback is kept out, so it is
     * used only for names not found here.
     */
    private HashMap<String, Handler2> providers = new HashMap<String, Handler2>();
    /**
     * One Task per provider name, built on first show and reused until releaseViews or attach
     * clears the map.
     */
    private HashMap<String, Task> views = new HashMap<String, Task>();
    private int currentSlot = -1;
    private Task currentView = null;
    private boolean enabled;
    private String placement;
    private Handler2 primaryProvider;
    private Handler2 secondaryProvider;
    private Handler2 fallbackProvider;

    /**
     * AdView Controller.
     */
    public AdPageView(String placement, AdContext ctx, boolean enabled) {
        super(placement, ctx);
        this.enabled = enabled;
        this.placement = placement;
        primaryProvider = new AdMobProvider(placement, enabled);
        secondaryProvider = new SecondaryProvider(placement, enabled);
        fallbackProvider = new FallbackProvider();
        providers.put(primaryProvider.name(), primaryProvider);
        providers.put(secondaryProvider.name(), secondaryProvider);
        super.setHost(this);
    }

    @Override
    public void setCallbacks(ProviderListener callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public long now() {
        return(System.currentTimeMillis());
    }

    /**
     * Set up the page views and show first ad.
     *
     * @param ctx      the ActivityContext, used to init provider (ad sdk)
     * @param widgets the views for displaying the ads
     */
    @Override
    public void attach(Object ctx, Object[] widgets) {
        // Must run before showBanner, which needs the context to create views and the slots array
        // to place them.
        context = (Context) ctx;
        views.clear();
        // Every widget must be a RelativeLayout; its array index is the slot number used by
        // showBanner.
        slots = new RelativeLayout[widgets.length];
        for(int k = 0; k < widgets.length; k++) {
            slots[k] = (RelativeLayout) widgets[k];
        }
        // Each provider initializes its SDK here; the primary one does so only once per instance.
        primaryProvider.apply(context);
        secondaryProvider.apply(context);
        fallbackProvider.apply(context);
    }

    @Override
    public void releaseViews() {
        for(Task adv : views.values()) {
            adv.destroy();
        }
        views.clear();
    }

    @Override
    public void removeViews() {
        // Empties every slot, not only the current one.
        for(RelativeLayout slot : slots) {
            slot.removeAllViews();
        }
    }

    @Override
    public void showBanner(String provider, int slot) {
        // The outgoing view gets pause() before it is removed.
        if(currentView != null) {
            currentView.pause();
        }
        removeViews();
        // An unknown provider name shows the fallback banner, and that view is then cached under
        // the fallback's name.
        Handler2 ph = providers.get(provider);
        if(ph == null) {
            ph = fallbackProvider;
        }
        Task task = views.get(ph.name());
        if(task == null) {
            task = createView(ph);
            views.put(ph.name(), task);
        }
        View view = (View) task.getView();
        // -1 means the view has no own size
        int height = ((task.getHeight() != -1) ? (task.getHeight()) : (RelativeLayout.LayoutParams.WRAP_CONTENT));
        int width = ((task.getWidth() != -1) ? (task.getWidth()) : (RelativeLayout.LayoutParams.FILL_PARENT));
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(width, height);
        rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        // slot must be a valid index into the widgets passed to attach.
        slots[slot].addView(view, rlp);
        currentSlot = slot;
        currentView = task;
    }

    @Override
    public void pauseBanner() {
        if(currentView != null) {
            currentView.pause();
        }
    }

    @Override
    public void resumeBanner() {
        if(currentView != null) {
            currentView.resume();
        }
    }

    @Override
    public String[] providerOrder() {
        // Secondary first, then primary; the fallback is not listed.
        return new String[]{secondaryProvider.name(), primaryProvider.name()};
    }

    @Override
    public int nextRandom(int limit) {
        // limit must be positive, since Random.nextInt throws otherwise. The result lies in 0 to
        // limit-1.
        return random.nextInt(limit);
    }

    @Override
    public File getFilesDir() {
        return RadioSvc.getContext().getFilesDir();
    }

    private Task createView(Handler2 han) {
        Task adv = han.create(context);
        // Each task reports through its own ViewEvents, tagged with the provider name so callbacks
        // can tell which provider fired.
        adv.setListener(new ViewEvents(han.name()));
        return adv;
    }

    /**
     * Redirects ad lifecycle events.
     */
    class ViewEvents extends Task.Base {
        String provider;

        private ViewEvents(String provider) {
            this.provider = provider;
        }

        /**
         * Hook mapping: onFailed sends onError, every other hook the event of its own name.
         */
        @Override
        public void onLeftApplication() {
            TraceLog.markHere();
            callbacks.onLeftApplication(provider);
        }

        @Override
        public void onClosed() {
            TraceLog.markHere();
            callbacks.onClosed(provider);
        }

        @Override
        public void onLoaded() {
            TraceLog.markHere();
            callbacks.onLoaded(provider);
        }

        @Override
        public void onFailed(int code, String description) {
            TraceLog.markHere();
            callbacks.onError(provider, code, description);
        }
    }
}
