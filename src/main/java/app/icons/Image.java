/*
 * Bitmap with pixel size, its Painter and its native platform object.
 */
package app.icons;

public interface Image {
    int getWidth();
    int getHeight();
    Painter getPainter();
    Object getNative();
}
