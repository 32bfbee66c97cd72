// Stand-in for the banner ad SDK's ad size (no ad SDK is rebuilt here; see README).
package app.icons;

public class BannerSize {
    /** 320 x 50 dp. */
    public static final BannerSize STANDARD = new BannerSize(320, 50);

    public final int width;
    public final int height;

    public BannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
