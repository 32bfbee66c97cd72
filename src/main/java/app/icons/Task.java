package app.icons;

/**
 * One banner view of a provider. getId/getProgress are its height and width (-1 lets the page size
 * it), getResult builds the Android view, start/cancel pause and resume it, finish releases it.
 */
public interface Task {
    int getId();

    int getProgress();

    Object getResult();

    void start();

    void cancel();

    void finish();

    void setListener(Base listener);

    /**
     * Receives a banner's events; every hook does nothing until overridden.
     */
    class Base {
        public Base() {
        }

        /** The user clicked and left the app. */
        public void run() {
        }

        /** The user came back from the ad. */
        public void pause() {
        }

        /** The banner loaded. */
        public void resume() {
        }

        /** The banner failed to load. */
        public void fail(int state, String description) {
        }
    }
}
