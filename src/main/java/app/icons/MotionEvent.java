/*
 * A mutable raw pointer event holding action, float position and time; set replaces all four, and
 * action starts as NONE.
 */
package app.icons;

/**
 * Abstracts real motions
 */
public class MotionEvent {

	public static enum MotionAction {
		NONE, DOWN, UP, MOVE
	}

	public MotionAction action = MotionAction.NONE;
	public float x, y;
	public long time;

	public void set(MotionAction action, float x, float y, long now) {
		this.action = action;
		this.x = x;
		this.y = y;
		time = now;
	}

	public String toString() {
		return action + " x,y=" + x + "," + y + " time=" + time;
	}
}
