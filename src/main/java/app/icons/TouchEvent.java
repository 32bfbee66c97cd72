/*
 * Mutable touch sample: an action, the current position and time, and an optional previous
 * position and time. GestureDetector fills one reused instance per event and keeps its history by
 * calling copyFrom. Result is the answer to a gesture check: DISCARD, MAYBE or ACCEPT.
 */
package app.icons;

/**
 * Touch event with finer-grained actions than Android's MotionEvent:
 * touch, move start/continue, lift, tap and fling.
 */
public class TouchEvent {

    public enum Action {
        NONE,
        TOUCH,
        MOVE_START, MOVE_CONTINUE,
        LIFT, LIFT_TAP, LIFT_FLING,
        CANCEL
    }

    public TouchEvent() {
        action = Action.NONE;
    }

    public Action action;
    public int posX, posY;
    public long time;
    public int prevX, prevY;
    /**
     * LIFT_FLING sets this to the start of the measured motion, so a handler can derive speed from
     * the position change divided by time minus prevTime.
     */
    public long prevTime; // -1 if none or not available

    public void setWithAction(Action action, int posX, int posY, long time) {
        this.action = action;
        this.posX = posX;
        this.posY = posY;
        this.time = time;
    }

    /**
     * Leaves the action and previous fields untouched, so callers must set them afterwards.
     */
    public void set(int posX, int posY, long time) {
        this.posX = posX;
        this.posY = posY;
        this.time = time;
    }

    /**
     * Copies every field, including the action, so a history slot mirrors the event exactly.
     */
    public void copyFrom(TouchEvent event) {
        action = event.action;
        posX = event.posX;
        posY = event.posY;
        time = event.time;
        prevX = event.prevX;
        prevY = event.prevY;
        prevTime = event.prevTime;
    }
    public String toString() {
        return action + " x,y="+posX+","+posY + " prevX,Y="+prevX+","+prevY +
                " prevTime="+prevTime + " time="+time;
    }

    //====================================================================================
    public enum Result {DISCARD, MAYBE, ACCEPT};
}
