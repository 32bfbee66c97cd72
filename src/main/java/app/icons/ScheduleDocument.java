package app.icons;

import java.io.PrintStream;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * A document: a ScheduleData (named values) or a ScheduleArray (a list of documents), written and
 * read as JSON text.
 */
public abstract class ScheduleDocument {

	abstract JsonValue json();

	/**
	 * Checks that the document can be written: no document may contain itself.
	 */
	public ScheduleDocument check() throws ScheduleException {
		check(json(), new IdentityHashMap<JsonValue, Boolean>());
		return this;
	}

	private static void check(JsonValue v, Map<JsonValue, Boolean> open) throws ScheduleException {
		Iterable<JsonValue> children;
		if (v instanceof JsonObject)
			children = ((JsonObject) v).members.values();
		else if (v instanceof JsonArray)
			children = ((JsonArray) v).items;
		else
			return;
		if (open.put(v, Boolean.TRUE) != null)
			throw new ScheduleException("document contains itself");
		for (JsonValue child : children)
			check(child, open);
		open.remove(v);
	}

	public void write(PrintStream out) {
		out.print(json().toString());
	}

	/**
	 * The document of a parsed object or array; null for anything else.
	 */
	static ScheduleDocument of(JsonValue v) {
		if (v instanceof JsonObject)
			return new ScheduleData((JsonObject) v);
		if (v instanceof JsonArray)
			return new ScheduleArray((JsonArray) v);
		return null;
	}
}
