/*
 * An integer rectangle given by its edges and tagged with a scale mode; toScaled and copyScaled
 * turn mode 1 or 2 into a mode-0 pixel rectangle using the display's density or scaled density.
 * contains and intersects treat edges as inclusive, while width and height are plain differences.
 */
package app.icons;

public class IntRect {
	// 0=unscaled, 1=scaledByDensity, 2=scaledByScaledDensity
	public int left, top, right, bottom;
	public int mode = 0;

	public void copyFrom(IntRect other) {
		this.left = other.left;
		this.top = other.top;
		this.right = other.right;
		this.bottom = other.bottom;
		this.mode = other.mode;
	}

	/**
	 * Keeps the current mode; setWithMode replaces it too.
	 */
	public void set(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	public void setWithMode(int left, int top, int right, int bottom, int mode) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		this.mode = mode;
	}

	/**
	 * The result is marked mode 0 so it is not scaled again through these methods.
	 */
	public void copyScaled(IntRect other, DisplayMetrics3 display) {
		this.left = other.left;
		this.top = other.top;
		this.right = other.right;
		this.bottom = other.bottom;
		this.mode = 0;
		if (other.mode == 1) {
			scale(display.density);
		} else if (other.mode == 2) {
			scale(display.scaledDensity);
		}
	}

	public String toString() {
		return "" + left + "," + top + "," + right + "," + bottom;
	}

	/**
	 * Edge difference: 0..10 has width 10, though contains accepts the 11 integer columns 0
	 * through 10.
	 */
	public int getWidth() {
		return right - left;
	}

	public int getHeight() {
		return bottom - top;
	}

	/**
	 * Each edge is rounded on its own, so width can differ from the scaled width: left 1 and right
	 * 2 at 1.5 become 2 and 3, width 1 instead of 1.5.
	 */
	public void scale(float density) {
		left = Math.round(left * density);
		top = Math.round(top * density);
		right = Math.round(right * density);
		bottom = Math.round(bottom * density);
	}

	public void offset(int deltax, int deltay) {
		left += deltax;
		right += deltax;
		top += deltay;
		bottom += deltay;
	}

	/**
	 * Points on the border count as inside.
	 */
	public boolean contains(int x, int y) {
		if (this.left <= x && x <= this.right && this.top <= y
				&& y <= this.bottom) {
			return true;
		}
		return false;
	}

	public IntRect() {
	}

	/**
	 * Convenience constructor
	 */
	public IntRect(int left, int top, int right, int bottom) {
		this.setWithMode(left, top, right, bottom, 0);
	}

	/**
	 * Convenience constructor
	 */
	public IntRect(int left, int top, int right, int bottom, int mode) {
		this.setWithMode(left, top, right, bottom, mode);
	}

	/**
	 * Rectangles that only share an edge count as intersecting: right 10 against left 10 returns
	 * true.
	 */
	public boolean intersects(IntRect other) {
		return (!(this.right <  other.left ||
			       this.left > other.right ||
			       this.bottom <  other.top ||
			       this.top > other.bottom));
	}

	/**
	 * Returns a new mode-0 rectangle and leaves this one untouched.
	 */
	public IntRect toScaled(DisplayMetrics3 dm) {
		IntRect rect = new IntRect(left, top, right, bottom);
		if (mode == 1) {
			rect.scale(dm.density);
		} else if (mode == 2) {
			rect.scale(dm.scaledDensity);
		}
		return rect;
	}
}
