/*
 * Abstract base that turns raw down, move and up coordinates into TouchEvents and passes them to
 * the subclass's checkGesture and handleGesture, switching tracking through setTracking.
 * setDisplay must run before gestures so the slop distances scale with density. onDown starts each
 * gesture and clears the history; after checkGesture answers DISCARD, onMove and onUp ignore the
 * rest of that gesture. A three-slot history (recent, older, oldest) holds the latest positions
 * and times, so onUp can measure a fling over at most the last 75 ms.
 */
package app.icons;

/**
 * GestureDetector. Turns down, move and up events into TouchEvents with finer-grained actions:
 * TOUCH, MOVE_START, MOVE_CONTINUE, LIFT, LIFT_TAP and LIFT_FLING.
 */
public abstract class GestureDetector {

    private static final String TAG = "GestureDetector";

    private DisplayMetrics2 display;
    /**
     * One object is reused for every event handed out, so a handler that keeps an event must copy
     * it.
     */
    private TouchEvent current = new TouchEvent();
    /**
     * rotateHistory cycles these references instead of allocating new events.
     */
    private TouchEvent recent = new TouchEvent(), older = new TouchEvent(), oldest = new TouchEvent();

    /**
     * checkGesture's answer for the current gesture; DISCARD makes move and up events return
     * false.
     */
    private TouchEvent.Result state = TouchEvent.Result.ACCEPT;

    /**
     * Stay 1 px until setDisplay scales them by density.
     */
    private int tapSlop = 1, flingSlop = 1;

    //=================================================================================
    // Minimum movement (scaled by density) to start a drag
    final static int TAP_MOVE_MINDIST_PXL = 5;

    // Minimum distance (scaled by density) and maximum motion time of a fling
    final static int FLING_MIN_DIST_PXL = 8;
    final static long FLING_MAX_MOTION_TIME_MS = 75;

    //=================================================================================

    public abstract void setTracking(boolean on);
    public abstract boolean handleGesture(TouchEvent event);
    public abstract TouchEvent.Result checkGesture(TouchEvent event);

    public void setDisplay(DisplayMetrics2 dpm) {
        display = dpm;

        // For example, density 1.5 gives tapSlop round(7.5) = 8 and flingSlop 12.
        tapSlop = Math.round(TAP_MOVE_MINDIST_PXL * display.density);
        flingSlop = Math.round(FLING_MIN_DIST_PXL * display.density);
    }

    //=================================================================================
    public TouchEvent.Result onDown(float x, float y) {
        long time = System.currentTimeMillis();

        current.setWithAction(TouchEvent.Action.TOUCH, Math.round(x), Math.round(y), time);

        // A TOUCH has no previous point; -1 marks that.
        current.prevX = -1;
        current.prevY = -1;
        current.prevTime = -1;
        state = checkGesture(current);

        recent.copyFrom(current);
        // Marking these slots NONE stops onUp from measuring a fling against the previous
        // gesture's events.
        older.action = TouchEvent.Action.NONE;
        oldest.action = TouchEvent.Action.NONE;

        // Only an outright ACCEPT turns tracking off at once; MAYBE leaves it as it was.
        if (state == TouchEvent.Result.ACCEPT)
            setTracking(false);
        return state;
    }

    public boolean onMove(float x, float y) {
        if (state == TouchEvent.Result.DISCARD)
            return false;

        boolean handled;

        current.set(Math.round(x), Math.round(y), System.currentTimeMillis());
        current.prevX = recent.posX;
        current.prevY = recent.posY;

        // recent stays the TOUCH event until the slop is crossed, so distance is measured from the
        // down point. With tapSlop 8, a move to 5 px and then 9 px away starts the drag on the
        // second move.
        int diffX = Math.abs(current.posX - current.prevX);
        int diffY = Math.abs(current.posY - current.prevY);
        if (recent.action == TouchEvent.Action.TOUCH) {
            if (diffX >= tapSlop || diffY >= tapSlop) {
                // Emit MOVE_START event
                current.action = TouchEvent.Action.MOVE_START;
                handled = handleGesture(current);

                // An accepted gesture whose MOVE_START the subclass does not handle turns tracking
                // back on.
                if (state == TouchEvent.Result.ACCEPT && !handled)
                    setTracking(true);
            } else
                // Not dragged... yet
                // Don't rotate: keep the TOUCH event as reference
                return true;
        } else {
            // Emit MOVE_CONTINUE event
            current.action = TouchEvent.Action.MOVE_CONTINUE;
            handled = handleGesture(current);
        }

        // Recording on current and older does not depend on being handled
        rotateHistory(current);
        return handled;
    }

    public boolean onUp(float x, float y) {
        if (state == TouchEvent.Result.DISCARD)
            return false;

        boolean handled;

        current.set(Math.round(x), Math.round(y), System.currentTimeMillis());
        // No move ever crossed the tap slop, so the lift counts as a tap.
        if (recent.action == TouchEvent.Action.TOUCH) {
            current.prevX = -1;
            current.prevY = -1;
            current.prevTime = -1;
            current.action = TouchEvent.Action.LIFT_TAP;
            handled = handleGesture(current);
        } else {
            // The lift is snapped to the last move position, so it adds no motion the handler
            // never saw as a move.
            if (current.posX != recent.posX || current.posY != recent.posY) {
                TraceLog.error(TAG, "Corrected LIFT x,y " +
                        current.posX + "," + current.posY + " => " +
                        recent.posX + "," + recent.posY
                );
                current.posX = recent.posX;
                current.posY = recent.posY;
            }

            // Use the oldest recorded event that is still within the fling motion time
            TouchEvent event = recent;
            // Uses the oldest sample still inside the window, to measure over the longest span.
            // For example, with the up at 1000 ms, oldest at 900 and older at 940, older is used.
            if (oldest.action != TouchEvent.Action.NONE && current.time-oldest.time <= FLING_MAX_MOTION_TIME_MS)
                event = oldest;
            else if (older.action != TouchEvent.Action.NONE && current.time-older.time <= FLING_MAX_MOTION_TIME_MS)
                event = older;

            // Manhattan distance: the x and y differences are added together.
            int dist = Math.abs(current.posX - event.posX) + Math.abs(current.posY - event.posY);

            current.prevX = event.posX;
            current.prevY = event.posY;
            current.prevTime = event.time;

            // Avoid divisions by zero time in fling speed calculation
            if (current.time == current.prevTime)
                current.time++;

            long motionTime = current.time - current.prevTime;
            // With flingSlop 8, 12 px in 40 ms is a fling; otherwise it is a plain LIFT, and
            // prevTime -1 tells the handler there is no speed.
            if (dist >= flingSlop && motionTime <= FLING_MAX_MOTION_TIME_MS)
                current.action = TouchEvent.Action.LIFT_FLING;
            else {
                current.action = TouchEvent.Action.LIFT;
                current.prevTime = -1;
            }

            handled = handleGesture(current);
        }
        // Each lift turns tracking back on, whatever the handler returned.
        setTracking(true);
        return handled;
    }

    public void reset() {
        setTracking(true);
    }

    /**
     * The slot that was oldest is reused as recent and overwritten, so the history drops its
     * oldest event.
     */
    private void rotateHistory(TouchEvent event) {
        TouchEvent temp = oldest;
        oldest = older;
        older = recent;

        recent = temp;
        recent.copyFrom(event);
    }
}
