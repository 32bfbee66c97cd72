/*
 * An image with integer size, a canvas to draw on it, and its platform object.
 */
package app.icons;

public interface Frame {
	int getWidth();

	int getHeight();

	Canvas2 getCanvas();

	Object getNative();

}
