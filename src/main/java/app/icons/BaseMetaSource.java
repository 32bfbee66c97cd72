/*
 * Wraps a subclass's load and disconnect behind poll and stop, and keeps the message a subclass
 * last passed to reportError.
 */
package app.icons;

/**
 * Root of the metadata sources. The poller runs a source through poll() and ends it with stop();
 * the last error a source reported stays readable until the next one replaces it.
 */
public abstract class BaseMetaSource {
    private static final String TAG = "BaseMetaSource";

    protected String className;
    private String lastError;

    public BaseMetaSource(String className) {
        this.className = className;
    }

    /**
     * Runs one fetch; returns null on success or an error message.
     */
    protected abstract String load();

    protected abstract void disconnect();

    protected void reportError(String msg) {
        TraceLog.debug(TAG, className + ": " + msg);
        // Only reportError sets lastError; a successful load does not clear it.
        lastError = msg;
    }

    public String getLastError() {
        return lastError;
    }

    public String poll() {
        // Returns load's result unchanged, so null still means success.
        return load();
    }

    public void stop() {
        disconnect();
    }
}
