/*
 * Plain holder of screen size in pixels plus density factors, usable without Android classes. The
 * defaults describe a 160 dpi screen with density and scaledDensity of 1, so unscaled values equal
 * pixels. The copy constructor and equals both cover all five fields.
 */
package app.icons;

/**
 * Display metrics that are available even where Android's DisplayMetrics is not.
 */
public class DisplayMetrics2 {

    private final static DisplayMetrics2 DEFAULT = new DisplayMetrics2(480, 800);

    public int width;
    public int height;
    public int densityDpi = 160;
    public float density = 1;
    public float scaledDensity = 1;

    public DisplayMetrics2() {
    }

    public DisplayMetrics2(int w, int h) {
        width = w;
        height = h;
    }

    public DisplayMetrics2(DisplayMetrics2 rhs) {
        width = rhs.width;
        height = rhs.height;
        densityDpi = rhs.densityDpi;
        density = rhs.density;
        scaledDensity = rhs.scaledDensity;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DisplayMetrics2) || o==null)
            return false;

        DisplayMetrics2 rhs = (DisplayMetrics2)o;
        // Floats are compared with ==, so densities from different calculations must match exactly
        // to be equal.
        return width==rhs.width && height==rhs.height &&
            densityDpi==rhs.densityDpi &&
            density==rhs.density &&
            scaledDensity==rhs.scaledDensity;
    }

    @Override
    public String toString() {
        return "w,h="+width+","+height+" dpi,density="+densityDpi+","+density+" scaledDensity="+scaledDensity;
    }
}
