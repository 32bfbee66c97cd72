/*
 * Text paired with typeface and size; measure returns its bounds as a RectF.
 */
package app.icons;

public interface TextRun {
    Typeface getTypeface();

    RectF measure(RectF r);
    float getSize();
    String getText();
}
