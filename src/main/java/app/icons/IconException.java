package app.icons;

/**
 * Thrown when a load task cannot be queued.
 */
public class IconException extends Exception {
}
