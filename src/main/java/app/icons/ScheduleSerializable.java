/*
 * Pairs save and load so that load can rebuild what save produced.
 */
package app.icons;

/**
 * An object that saves itself as a document and loads itself back from one.
 */
public interface ScheduleSerializable {
	ScheduleDocument save();

	void load(ScheduleDocument doc) throws ScheduleException;
}
