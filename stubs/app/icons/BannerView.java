// Stand-in for the banner ad SDK's banner view (no ad SDK is rebuilt here; see README).
// With no ad server, loadAd answers "no fill" (onAdFailedToLoad(3)) on the main looper, unless a
// test has set testFill, which makes it answer loaded.
package app.icons;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class BannerView extends View {
    /** Set only by tests: loadAd then answers loaded instead of no fill. */
    public static boolean testFill = false;

    private String adUnitId;
    private BannerSize adSize;
    private BannerListener listener;
    private boolean destroyed;

    public BannerView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(BannerSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(BannerListener listener) {
        this.listener = listener;
    }

    public BannerListener getAdListener() {
        return listener;
    }

    public void loadAd(BannerRequest request) {
        final boolean fill = testFill;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) {
                    return;
                }
                if (fill) {
                    listener.onAdLoaded();
                } else {
                    listener.onAdFailedToLoad(3);
                }
            }
        });
    }

    /** Nothing runs in the stand-in to pause or resume. */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        destroyed = true;
    }

    @Override
    protected void onMeasure(int wm, int hm) {
        float d = getResources().getDisplayMetrics().density;
        BannerSize s = (adSize != null) ? adSize : BannerSize.STANDARD;
        setMeasuredDimension(resolveSize((int) (s.width * d), wm), resolveSize((int) (s.height * d), hm));
    }
}
