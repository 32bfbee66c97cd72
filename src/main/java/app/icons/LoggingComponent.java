/*
 * Implements every Component callback by writing one debug line through TraceLog under a fixed
 * tag, and does nothing else. Each message carries the lifecycle step number, from 0 (detached) up
 * to 3 (focused), so a log shows the order of transitions. The gesture callbacks return fixed
 * answers, so input is never consumed.
 */
package app.icons;

/**
 * Captures all Component (life cycle) transitions, for testing by logging,
 * during application development.
 */
public class LoggingComponent implements Component {

    private static String TAG = "LoggingComponent";

    @Override
    public void attach(GraphicsFactory factory, DisplayMetrics2 dpm) {
        TraceLog.debug(TAG, "notifyState1_attached");
    }

    @Override
    public void show(Callback cb) {
        TraceLog.debug(TAG, "notifyState2_visible");
    }

    @Override
    public void resetDisplay(DisplayMetrics2 dpm) {
        TraceLog.debug(TAG, "hdlState1_resetDisplay");
    }

    @Override
    public void draw(Painter dc) {
        TraceLog.debug(TAG, "hdlState2_draw");
    }

    @Override
    public void gainFocus() {
        TraceLog.debug(TAG, "notifyState3_focused");
    }

    @Override
    public TouchEvent.Result checkGesture(TouchEvent event) {
        TraceLog.debug(TAG, "hdlState3_checkGesture");
        // Returns no Result, so a caller comparing the answer with DISCARD or ACCEPT matches
        // neither.
        return null;
    }

    @Override
    public boolean handleGesture(TouchEvent event) {
        TraceLog.debug(TAG, "hdlState3_handleGesture");
        // false reports that the gesture was not consumed.
        return false;
    }

    @Override
    public void loseFocus() {
        TraceLog.debug(TAG, "notifyState2_defocused");
    }

    @Override
    public void hide() {
        TraceLog.debug(TAG, "notifyState1_hidden");
    }

    @Override
    public void detach() {
        TraceLog.debug(TAG, "notifyState0_detached");
    }
}
