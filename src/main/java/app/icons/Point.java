/*
 * Integer x,y position tagged with a unit, pixels by default.
 */
package app.icons;

public class Point implements Dimension {
    public int posX, posY;
    public Unit unit = Unit.PX;

    public String toString() {
        return "x,y="+posX+","+posY;
    }
}
