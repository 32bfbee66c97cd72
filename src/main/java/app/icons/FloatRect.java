/*
 * A mutable float rectangle given by its four edges plus a scale mode tag; width and height are
 * derived from the edges.
 */
package app.icons;

public class FloatRect {
	public float left, top, right, bottom;
	public int mode = 0; // 0=unscaled, 1=scaled

	public void copyFrom(FloatRect other) {
		this.left = other.left;
		this.top = other.top;
		this.right = other.right;
		this.bottom = other.bottom;
		this.mode = other.mode;
	}

	/**
	 * Leaves mode unchanged, unlike copyFrom.
	 */
	public void set(float left, float top, float right, float bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	public String toString() {
		return "" + left + "," + top + "," + right + "," + bottom;
	}

	public float getWidth() {
		return right - left;
	}

	public float getHeight() {
		return bottom - top;
	}

	/**
	 * Moves both edges on each axis, so size is kept: offset(5,0) on 0,0,10,10 gives 5,0,15,10.
	 */
	public void offset(float deltax, float deltay) {
		left += deltax;
		right += deltax;
		top += deltay;
		bottom += deltay;
	}
}
