package app.icons;

import java.io.IOException;
import java.io.InputStream;

/**
 * Factory to create drawing entities native to the target platform, and to interpret and create
 * shared entities to use with these native entities.
 */
public interface GraphicsFactory {
    /**
     * Creates a blank w by h image, drawn into through its Painter.
     */
    Image createBitmap(int w, int h);
    Image decodeBitmap(InputStream is, int sz) throws IOException;
    Point loadPoint(InputStream is) throws IOException;

    // Multi-purpose: dimensions of the text used or constructed
    RectF createText(String s, int w, int h, Typeface typeface, float size, RectF r);

    TextRun createFont(String s, Typeface typeface, float width);

    /**
     * Returns a typeface for the family in the given style.
     */
    Typeface loadTypeface(String family, Typeface.Style style);
}
