package app.icons;

/**
 * To prevent mixing units (PX, DP, SP).
 */
public interface Dimension {
    /**
     * Rect, RectF and Point carry a Unit field that defaults to PX.
     */
    public enum Unit { PX, DP, SP };
}
