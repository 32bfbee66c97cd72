package app.icons;

/**
 * Wraps the drawing API in use.
 */
public interface Painter {

    /**
     * Style, color and stroke width are painter state read by the draw calls that follow.
     */
    enum Style { LINE, FILL };
    enum Cap { BUTT, ROUND};

    void setColor(int c);

    void setStrokeWidth(int width);
    void setStyle(Style s);
    
    /**
     * Draws the source part of the image into the screen rectangle.
     */
    void drawImage(Image image, Rect source, Rect screen);
    
    void drawText(TextRun text, float x, float y, float lineSlop);

    /**
     * Draws the specified rectangle.
     */
    void drawRect(RectF rect);
}
