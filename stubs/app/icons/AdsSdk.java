// Stand-in for the banner ad SDK's entry point (no ad SDK is rebuilt here; see README).
package app.icons;

import android.content.Context;

public class AdsSdk {
    /** Nothing to set up without an ad server. */
    public static void initialize(Context context) {
    }
}
