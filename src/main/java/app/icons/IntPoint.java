/*
 * An integer point tagged with a scale mode; toScaled and copyScaled turn mode 1 or 2 into pixels
 * by multiplying by the display's density or scaled density and rounding, and other modes pass
 * through unchanged.
 */
package app.icons;

public class IntPoint {
	// 0=unscaled, 1=scaledByDensity, 2=scaledByScaledDensity
	public int x, y, mode = 0;

	public IntPoint() {
	}

	public IntPoint(int x, int y) {
		this.set(x, y, 0);
	}

	public IntPoint(int x, int y, int mode) {
		this.set(x, y, mode);
	}

	public IntPoint(IntPoint other) {
		this.copyFrom(other);
	}

	public void set(int x, int y, int mode) {
		this.x = x;
		this.y = y;
		this.mode = mode;
	}

	/**
	 * Keeps the current mode.
	 */
	public void set(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void copyFrom(IntPoint other) {
		this.x = other.x;
		this.y = other.y;
		this.mode = other.mode;
	}

	public String toString() {
		return "x,y=" + x + "," + y;
	}

	/**
	 * Rounds each axis separately: at density 1.5, x=10 gives 15 and x=3 gives Math.round(4.5)=5.
	 */
	public void scale(float density) {
		x = Math.round(x * density);
		y = Math.round(y * density);
	}

	/**
	 * The result is marked mode 0, so scaling it again through these methods leaves it unchanged.
	 */
	public void copyScaled(IntPoint other, DisplayMetrics3 display) {
		this.x = other.x;
		this.y = other.y;
		this.mode = 0;
		if (other.mode == 1) {
			scale(display.density);
		} else if (other.mode == 2) {
			scale(display.scaledDensity);
		}
	}

	/**
	 * Returns a new mode-0 point and leaves this one untouched.
	 */
	public IntPoint toScaled(DisplayMetrics3 dm) {
		IntPoint point = new IntPoint(x, y);
		if (mode == 1) {
			point.scale(dm.density);
		} else if (mode == 2) {
			point.scale(dm.scaledDensity);
		}
		return point;
	}
}
