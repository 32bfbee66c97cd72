/*
 * A layer that can be moved, flushed, and expose its platform object.
 */
package app.icons;

public interface Layer {

	void translate(float x, float y);

	void flush();

	Object getNative();
}
