/*
 * Float rectangle given by its edges, tagged with a unit that defaults to pixels. set changes only
 * the edges, while setWithUnit and copyFrom also replace the unit. width and height are plain
 * differences of the edges.
 */
package app.icons;

public class RectF implements Dimension {
    public float left, top, right, bottom;
    public Unit unit = Unit.PX;

    public RectF() {}

    public RectF(float left, float top, float right, float bottom) {
        setWithUnit(left, top, right, bottom, Unit.PX);
    }

    public void copyFrom(RectF r) {
        left = r.left;
        top = r.top;
        right = r.right;
        bottom = r.bottom;
        unit = r.unit;
    }

    /**
     * Keeps the current unit, so a rectangle in DP stays in DP after new edges are set.
     */
    public void set(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public void setWithUnit(float left, float top, float right, float bottom, Unit unit) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.unit = unit;
    }

    public String toString() {
        return left + "," + top + "," + right + "," + bottom;
    }

    /**
     * Negative when right lies left of left; for example, left 10 and right 4 give -6.
     */
    public float width() {
        return right - left;
    }
    public float height() {
        return bottom - top;
    }
}
