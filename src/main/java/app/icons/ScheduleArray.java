/*
 * Wraps a JSON array as a list of documents; add stores each document's own JSON node, so later
 * changes to an added document show in the list.
 */
package app.icons;

/**
 * A list of documents.
 */
public class ScheduleArray extends ScheduleDocument {
	private final JsonArray json;

	public ScheduleArray() {
		this(new JsonArray());
	}

	ScheduleArray(JsonArray json) {
		this.json = json;
	}

	@Override
	JsonValue json() {
		return json;
	}

	public void add(ScheduleDocument doc) {
		json.add(doc.json());
	}

	public int size() {
		return json.size();
	}

	/**
	 * An index out of range or an item that is not a document throws.
	 */
	public ScheduleDocument get(int i) throws ScheduleException {
		// of() gives null for a string, number or boolean item, and that null is turned into the
		// exception below.
		ScheduleDocument doc = ScheduleDocument.of(json.get(i));
		if (doc == null)
			throw new ScheduleException("no document at " + i);
		return doc;
	}
}
