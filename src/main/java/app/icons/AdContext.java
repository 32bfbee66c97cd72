/*
 * Bundles what the ad code needs from the host app. The server address is read from the system
 * property once, in the constructor, so setting the property later does not change an existing
 * instance.
 */
package app.icons;

import android.app.Activity;

/**
 * What the ad page needs from the app: the screen the banners are built on, the slots they are
 * shown in (RelativeLayouts, slot 0 first), and the address of the ads configuration server
 * (system property "ads.server"; without it the configuration is never downloaded).
 */
public class AdContext {
    private Activity activity;
    private Object[] slots;
    private String server;

    public AdContext(Activity activity, Object... slots) {
        this.activity = activity;
        // The varargs array is stored as given, not copied, so a caller's later changes to it show
        // through getSlots.
        this.slots = slots;
        this.server = System.getProperty("ads.server");
    }

    public Activity getActivity() {
        return activity;
    }

    public Object[] getSlots() {
        return slots;
    }

    public String getServer() {
        return server;
    }
}
