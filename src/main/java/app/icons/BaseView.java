/*
 * Provides a do-nothing view that subclasses extend by overriding draw and the touch methods.
 * prepare copies the display size into the viewport, while the content size is kept separately and
 * filled by copying.
 */
package app.icons;

/**
 * A view drawn on a Canvas2 by its host. The host sets the surface, calls prepare with the display
 * metrics on each size change, draw on each frame, and hands each gesture to onTouch, then
 * afterTouch.
 */
public class BaseView
{
    /**
     * Asks the host for another frame; draw() runs later.
     */
    public interface Surface
    {
        void requestRender();
    }

    /**
     * The visible area in pixels and the size of the content behind it.
     */
    public static class Viewport
    {
        public int width, height;
        /**
         * Owned by the viewport; setContentSize copies values into it instead of keeping the
         * caller's object.
         */
        public IntPoint contentSize = new IntPoint();

        public void setContentSize(IntPoint size)
        {
            contentSize.copyFrom(size);
        }
    }

    /**
     * Requests go nowhere until a host replaces this.
     */
    public Surface surface = new Surface()
    {
        @Override
        public void requestRender()
        {
        }
    };
    public Viewport viewport = new Viewport();
    public DisplayMetrics3 display = new DisplayMetrics3();

    public void prepare(DisplayMetrics3 displayMetrics, GraphicsFactory2 factory)
    {
        display = displayMetrics;
        // The viewport takes the full display size, so a subclass that calls super has it before
        // its own layout.
        viewport.width = displayMetrics.width;
        viewport.height = displayMetrics.height;
    }

    public void draw(Canvas2 canvas)
    {
    }

    /**
     * Called for every gesture event. For TOUCH the verdict decides the whole gesture: DISCARD
     * drops it, ACCEPT keeps it, DIFFER leaves it to the host. For later events ACCEPT means handled.
     */
    public TouchEvent2.TouchVerdict onTouch(TouchEvent2 event)
    {
        // The default DISCARD means a plain BaseView never takes a gesture.
        return TouchEvent2.TouchVerdict.DISCARD;
    }

    /**
     * Called after onTouch for the same event, once its verdict was used.
     */
    public void afterTouch(TouchEvent2 event)
    {
    }
}
