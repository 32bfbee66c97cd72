/*
 * A banner view's lifecycle as the page sees it: the page sizes and builds the view, passes on
 * pause and resume, destroys it when done, and gets load and click events through a Base listener.
 */
package app.icons;

/**
 * One banner view of a provider. getHeight/getWidth give its size (-1 lets the page size it),
 * getView builds the Android view, destroy releases it.
 */
public interface Task {
    int getHeight();

    int getWidth();

    Object getView();

    void pause();

    void resume();

    void destroy();

    void setListener(Base listener);

    /**
     * Receives a banner's events; every hook does nothing until overridden.
     */
    class Base {
        /**
         * As a class with empty hooks, Base lets a listener override only the events it uses.
         */
        public Base() {
        }

        /** The user clicked and left the app. */
        public void onLeftApplication() {
        }

        /** The user came back from the ad. */
        public void onClosed() {
        }

        /** The banner loaded. */
        public void onLoaded() {
        }

        /** The banner failed to load. */
        public void onFailed(int state, String description) {
        }
    }
}
