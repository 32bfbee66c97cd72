/*
 * Thrown by the document getters; the cause form wraps the number parse failure from getInt.
 */
package app.icons;

/**
 * A document is missing a required value or holds one of the wrong kind.
 */
public class ScheduleException extends Exception {
	public ScheduleException(String msg) {
		super(msg);
	}

	public ScheduleException(Exception cause) {
		super(cause);
	}
}
