/*
 * Provides a banner task named "fallback" that shows a plain gray view sized from the screen
 * metrics. The task builds its view on the first getView and keeps it. It reports no size of its
 * own, sends no lifecycle events, and apply does nothing.
 */
package app.icons;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * Fallback ad banner provider.
 */
public class FallbackProvider implements Handler2
{
    class FallbackContentView extends View {
        public FallbackContentView(Context ctx) {
            super(ctx);
        }

        /**
         * Unspecified modes become Integer.MAX_VALUE, and only EXACTLY dimensions are taken as
         * given. AT_MOST limits are not applied by computeSize.
         */
        @Override
        protected void onMeasure(int wm, int hm) {
            int wmode = View.MeasureSpec.getMode(wm);
            int wsize = View.MeasureSpec.getSize(wm);
            int hmode = View.MeasureSpec.getMode(hm);
            int hsize = View.MeasureSpec.getSize(hm);
            int[] dim = computeSize(
                    (wmode == View.MeasureSpec.UNSPECIFIED ? (Integer.MAX_VALUE) : wsize),
                    (wmode == View.MeasureSpec.EXACTLY),
                    (hmode == View.MeasureSpec.UNSPECIFIED ? (Integer.MAX_VALUE) : hsize),
                    (hmode == View.MeasureSpec.EXACTLY));
            setMeasuredDimension(dim[0], dim[1]);
        }

        protected int[] computeSize(int max_w, boolean w_exact, int max_h, boolean h_exact) {
            DisplayMetrics m = getResources().getDisplayMetrics();
            int cw = m.widthPixels;
            int ch = m.heightPixels;
            int cu = m.densityDpi;
            // Without an exact width, the banner takes the full screen width. Without an exact
            // height, it is a quarter of the density dpi, capped at a twelfth of the screen
            // height. At 480 dpi on a 1920-pixel screen, h is 120, since 1440 < 1920. On a
            // 1280-pixel screen, 1440 >= 1280, so h becomes 106.
            int w = (w_exact ? max_w : cw);
            int h = (h_exact ? max_h : cu / 4);
            if (!h_exact && h * 12 >= ch) {
                h = ch / 12;
            }
            return (new int[]{w, h});
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(Color.GRAY);
        }
    }

    class FallbackAdView implements Task {
        private Activity activity;
        private FallbackContentView view;
        private int bannerHeight;
        private Base callbacks;

        private FallbackAdView(Activity activity) {
            this.activity = activity;
            this.bannerHeight = (int) (activity.getResources().getDisplayMetrics().density * 40.0F);
        }

        @Override
        public Object getView() {
            // Built once and kept. Since destroy does nothing, the same view is returned for the
            // task's whole lifetime.
            if (view == null) {
                view = new FallbackContentView(activity);
            }
            return (view);
        }

        @Override
        public void pause() {
        }

        @Override
        public void resume() {
        }

        @Override
        public void destroy() {
        }

        @Override
        public void setListener(Base listener) {
            callbacks = listener;
        }

        @Override
        public int getHeight() {
            // -1 makes AdPageView use wrap-content height and fill-parent width, which then drive
            // onMeasure.
            return (-1);
        }

        @Override
        public int getWidth() {
            return (-1);
        }
    }

    public FallbackProvider() {
    }

    @Override
    public String name() {
        return ("fallback");
    }

    @Override
    public void apply(Object ctx) {
    }

    @Override
    public Task create(Object ctx) {
        return (new FallbackAdView((Activity) ctx));
    }
}
