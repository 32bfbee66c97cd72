package app.icons;

/**
 * Minimal lifecycle API for a component that can be shown, draw itself and handle gestures.
 */
public interface Component {

    /**
     * Lifecycle calls pair up: attach/detach, show/hide and gainFocus/loseFocus.
     */
    enum State { DORMANT, HIDDEN, VISIBLE, FOCUSED }
    interface Callback {
    }

    //==================================================================================
    void attach(GraphicsFactory factory, DisplayMetrics2 dpm);
    void show(Callback cb);
    void resetDisplay(DisplayMetrics2 dpm); // resets size and orientation

    //==================================================================================
    void gainFocus();
    void draw(Painter painter);
    /**
     * Called on the initial touch. A DISCARD result makes GestureDetector ignore the rest of that
     * gesture.
     */
    TouchEvent.Result checkGesture(TouchEvent event);
    boolean handleGesture(TouchEvent event);
    void loseFocus();

    //==================================================================================
    void hide();
    void detach();
}
