/*
 * A mutable float x,y pair with a scale mode tag, changed in place.
 */
package app.icons;

public class FloatPoint {
	public float x, y;
	public int mode = 0; // 0=unscaled, 1=scaled

	public void set(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public String toString() {
		return "x,y=" + x + "," + y;
	}

	public void offset(float deltax, float deltay) {
		x += deltax;
		y += deltay;
	}
}
