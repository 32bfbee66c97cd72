/*
 * A mutable touch record holding an action, the current integer position and time, and the
 * previous position and time. set updates position and time but keeps the action; setWithAction
 * replaces those four fields, and neither touches the previous values; copyFrom copies every
 * field.
 */
package app.icons;

public class TouchEvent2 {
	public enum TouchAction {
		NONE,
		TOUCH,
		MOVE_START,
		MOVE_CONTINUE,
		LIFT,
		LIFT_TAP,
		LIFT_FLING
	}

	public static enum TouchVerdict {
		DISCARD,
		DIFFER,
		ACCEPT,
	}

	public TouchAction action = TouchAction.NONE;
	public int x, y;
	public long time;
	public int prevX, prevY;
	public long prevTime;

	public TouchAction getAction() {
		return action;
	}

	public void set(int x, int y, long now) {
		this.x = x;
		this.y = y;
		this.time = now;
	}

	public void setWithAction(TouchAction action, int x, int y, long now) {
		this.action = action;
		this.x = x;
		this.y = y;
		this.time = now;
	}

	public void copyFrom(TouchEvent2 other) {
		this.action = other.action;
		this.x = other.x;
		this.y = other.y;
		this.time = other.time;
		this.prevX = other.prevX;
		this.prevY = other.prevY;
		this.prevTime = other.prevTime;
	}

	public String toString() {
		return action + " x,y=" + x + "," + y + " prevX,Y=" + prevX + ","
				+ prevY + " prevTime=" + prevTime + " time=" + time;
	}
}
