/*
 * Integer rectangle given by its edges, tagged with a unit. Both constructors default the unit to
 * pixels, and set replaces the four edges and the unit together.
 */
package app.icons;

public class Rect implements Dimension {
    public int left, top, right, bottom;
    public Unit unit;

    public Rect() {
        unit = Unit.PX;
    }

    public Rect(int left, int top, int right, int bottom) {
        set(left, top, right, bottom, Unit.PX);
    }

    public void set(int left, int top, int right, int bottom, Unit unit) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.unit = unit;
    }

    public String toString() {
        return left + "," + top + "," + right + "," + bottom;
    }
}
