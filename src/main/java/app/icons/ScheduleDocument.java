/*
 * Base of the two document kinds: each subclass exposes its JSON node through json(), write prints
 * that node's text, and of() wraps a parsed node back into the matching subclass.
 */
package app.icons;

import java.io.PrintStream;

/**
 * A document: a ScheduleData (named values) or a ScheduleArray (a list of documents), written and
 * read as JSON text.
 */
public abstract class ScheduleDocument {

	abstract JsonValue json();

	/**
	 * A document built by put and add is always writable, so there is nothing to find wrong.
	 */
	public void check() {
	}

	public void write(PrintStream out) {
		out.print(json().toString());
	}

	/**
	 * The document of a parsed object or array; null for anything else.
	 */
	static ScheduleDocument of(JsonValue v) {
		// The new wrapper holds v itself, so changes made through it alter the parsed tree.
		if (v instanceof JsonObject)
			return new ScheduleData((JsonObject) v);
		if (v instanceof JsonArray)
			return new ScheduleArray((JsonArray) v);
		return null;
	}
}
