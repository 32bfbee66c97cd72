/*
 * Supplies banner ad tasks built on an ad SDK for a country placement. The constructor turns the
 * placement into an ad unit id, or uses a fixed test id in test mode. apply initializes the SDK
 * once, and create hands out AdMobView tasks. Each AdMobView builds its BannerView lazily on
 * getView and starts loading it at once. It maps SDK load results and clicks onto its Base
 * callbacks, while pause, resume and destroy act only on a banner that exists.
 */
package app.icons;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;

/**
 * Adapter for admob sdk.
 */
public class AdMobProvider implements Handler2
{

    private static String LOG_TAG = "AdMobProvider";

    /**
     * One banner task per call to create. It owns at most one BannerView at a time and relays load
     * and click events to the current Base callbacks.
     */
    class AdMobView implements Task {
        private Activity activity;
        private BannerView adView;
        private String adUnitId;
        private int height;
        private int width;
        private Base callbacks = new Base();
        /**
         * 0 after a successful load; otherwise the failure code last mapped in onAdFailedToLoad.
         */
        private int state = 0;

        private AdMobView(Activity activity, String adUnitId) {
            this.activity = activity;
            this.adUnitId = adUnitId;
            this.activity.getResources().getDisplayMetrics();
            // A value of -1 for both sizes tells AdPageView to use wrap-content height and
            // fill-parent width.
            width = -1;
            height = -1;
            // Initializes the SDK through the outer provider. The initialized flag makes repeat
            // calls from later views of the same provider do nothing.
            apply(activity);
        }

        @Override
        public int getHeight() {
            return (height);
        }

        @Override
        public int getWidth() {
            return (width);
        }

        /**
         * The first call builds the banner and starts loading it. Later calls return the same
         * banner until destroy() clears it; after that a new one is built and loaded.
         */
        @Override
        public Object getView() {
            if (adView != null) {
                return (adView);
            }
            adView = buildAdView();
            return (adView);
        }

        @Override
        public void pause() {
            // Both pause and resume do nothing before the banner exists.
            if (adView != null) {
                TraceLog.debug(LOG_TAG, "pause");
                adView.pause();
            }
        }

        @Override
        public void resume() {
            if (adView != null) {
                TraceLog.debug(LOG_TAG, "resume");
                adView.resume();
            }
        }

        @Override
        public void destroy() {
            if (adView != null) {
                TraceLog.debug(LOG_TAG, "destroy");
                adView.destroy();
                adView = null;
            }
        }

        @Override
        public void setListener(Base listener) {
            // A null listener is replaced by an empty Base, so the banner callbacks below never
            // need null checks.
            callbacks = (listener == null ? new Base() : listener);
        }


        private BannerView buildAdView() {
            final BannerView adView = new BannerView(activity);
            adView.setAdUnitId(adUnitId);
            adView.setAdSize(BannerSize.STANDARD);
            adView.setBackgroundColor(Color.WHITE);
            adView.setAdListener(new BannerListener() {
                // callback
                @Override
                public void onAdOpened() {
                    // Opening is only logged and is not relayed to callbacks.
                    TraceLog.debug(LOG_TAG, "onAdOpened");
                }
                @Override
                public void onAdClosed() {
                    TraceLog.debug(LOG_TAG, "onAdClosed");
                    callbacks.onClosed();
                }
                @Override
                public void onAdLeftApplication() {
                    TraceLog.debug(LOG_TAG, "onAdLeftApplication");
                    callbacks.onLeftApplication();
                }
                // load
                @Override
                public void onAdLoaded() {
                    state = 0;
                    callbacks.onLoaded();
                    System.out.println("load ok: am");
                }
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // maps the sdk error code to a failure state
                    switch(errorCode) {
                        // Example: error code 2 sets state 3 and reports onFailed(3, "provErc=2").
                        // Any code outside 0 to 3, such as 7, sets state 6.
                        case 0: {
                            state = 5;
                            break;
                        }
                        case 1: {
                            state = 1;
                            break;
                        }
                        case 2: {
                            state = 3;
                            break;
                        }
                        case 3: {
                            state = 4;
                            break;
                        }
                        default: {
                            state = 6;
                        }
                    }
                    callbacks.onFailed(state, "provErc=" + errorCode);
                    System.out.println("load fail: am " + errorCode);
                }
            });
            // The load request is issued while the view is built, so the first getView call also
            // starts loading.
            adView.loadAd(new BannerRequest.Builder().build());
            return (adView);
        }
    }

    private static final String[] countryCodes = new String[]{
            "au", "hk", "id", "my", "sg", "tw"};

    private static final String[] adUnitIds = new String[]{
            "YOUR_AD_UNIT_ID_1", "YOUR_AD_UNIT_ID_2", "YOUR_AD_UNIT_ID_3", "YOUR_AD_UNIT_ID_4", "YOUR_AD_UNIT_ID_5", "YOUR_AD_UNIT_ID_6"};

    private boolean testMode = false;

    /**
     * Outside test mode, the placement must be one of countryCodes, or a RuntimeException is
     * thrown. Its index picks the matching adUnitIds entry: "id" is index 2 and uses the third
     * entry, joined to the publisher prefix. In test mode, the placement is not checked and a
     * fixed unit id is used.
     */
    public AdMobProvider(String placement, boolean testMode) {
        this.placement = placement;
        this.testMode = testMode;
        if (!testMode) {
            int found = -1;
            for (int k = 0; k < countryCodes.length; k++) {
                if (countryCodes[k].equals(placement)) {
                    found = k;
                    break;
                }
            }
            if (found < 0) {
                throw new RuntimeException("Unknown: " + placement);
            }
            adUnitId = "ca-app-pub-YOUR_PUBLISHER_ID/" + adUnitIds[found];
        } else {
            adUnitId = "ca-app-pub-3940256099942544/6300978111";
        }
    }

    // programmable state

    private String placement;
    private String adUnitId;

    @Override
    public String name() {
        return ("admob");
    }

    /**
     * Kept per provider instance, so each AdMobProvider initializes the SDK at most once, on the
     * first apply.
     */
    boolean initialized = false;

    @Override
    public void apply(Object ctx) {
        if (!initialized) {
            initialized = true;
            AdsSdk.initialize((Context) ctx);
        }
    }

    @Override
    public Task create(Object ctx) {
        // Each call builds a new AdMobView. AdPageView caches the result per provider name.
        return (new AdMobView((Activity) ctx, adUnitId));
    }
}
