/*
 * Holds a display's pixel size, dpi, density and scaled density, which IntPoint and IntRect read
 * to turn mode-tagged values into pixels. A new instance starts at 160 dpi with both density
 * factors at 1.0.
 */
package app.icons;

public class DisplayMetrics3 {
	public int width, height;
	public int dpi = 160;
	public float density = 1.0f;
	public float scaledDensity = 1.0f;

	public DisplayMetrics3() {
	}

	static private final DisplayMetrics3 DEFAULT = new DisplayMetrics3(480, 800);

	public DisplayMetrics3(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * Copies all five fields, so the copy can be changed without affecting the source.
	 */
	public DisplayMetrics3(DisplayMetrics3 other) {
		this.width = other.width;
		this.height = other.height;
		this.dpi = other.dpi;
		this.density = other.density;
		this.scaledDensity = other.scaledDensity;
	}

	/**
	 * Compares all five fields, the float factors by exact equality.
	 */
	public boolean equals(Object o) {
		if (o instanceof DisplayMetrics3 && o != null) {
			DisplayMetrics3 other = (DisplayMetrics3) o;
			return this.width == other.width && this.height == other.height
					&& this.dpi == other.dpi && this.density == other.density
					&& this.scaledDensity == other.scaledDensity;
		} else {
			return false;
		}
	}

	public String toString() {
		return "w,h=" + width + "," + height + " dpi,density=" + dpi + ","
				+ density + " scaledDensity=" + scaledDensity;
	}

}
