// Stand-in for the banner ad SDK's listener (no ad SDK is rebuilt here; see README).
package app.icons;

public abstract class BannerListener {
    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdLoaded() {
    }

    /** 0 internal error, 1 invalid request, 2 network error, 3 no fill. */
    public void onAdFailedToLoad(int errorCode) {
    }
}
