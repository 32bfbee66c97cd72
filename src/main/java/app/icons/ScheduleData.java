/*
 * Wraps a JSON object; the put methods write JSON values and the getters read them back, turning a
 * value of the wrong kind into a ScheduleException rather than a failed cast.
 */
package app.icons;

/**
 * A document of named values: strings, ints and nested documents. A nested document is held, not
 * copied, so it may still be filled after it is put.
 */
public class ScheduleData extends ScheduleDocument {
	private final JsonObject json;

	public ScheduleData() {
		this(new JsonObject());
	}

	ScheduleData(JsonObject json) {
		this.json = json;
	}

	@Override
	JsonValue json() {
		return json;
	}

	public void put(String key, String value) {
		json.put(key, new JsonValue(value));
	}

	public void put(String key, int value) {
		// The int is widened to Long before it is wrapped.
		json.put(key, new JsonValue(Long.valueOf(value)));
	}

	public void put(String key, ScheduleDocument doc) {
		json.put(key, doc.json());
	}

	/**
	 * Null when absent; a value that is not a list throws.
	 */
	public ScheduleArray getArray(String key) throws ScheduleException {
		ScheduleDocument doc = getDocument(key);
		if (doc != null && !(doc instanceof ScheduleArray))
			throw new ScheduleException("not a list: " + key);
		// The check above leaves only null or a list, so this cast cannot fail.
		return (ScheduleArray) doc;
	}

	/**
	 * Null when absent; a string, number or boolean value throws.
	 */
	public ScheduleDocument getDocument(String key) throws ScheduleException {
		JsonValue v = json.get(key);
		// v is null when the key is absent and of() then gives null too, so only a present value
		// that is not a document throws.
		ScheduleDocument doc = ScheduleDocument.of(v);
		if (v != null && doc == null)
			throw new ScheduleException("not a document: " + key);
		return doc;
	}

	/**
	 * Null when absent or null; a nested document throws.
	 */
	public String getString(String key) throws ScheduleException {
		JsonValue v = json.get(key);
		if (v instanceof JsonObject || v instanceof JsonArray)
			throw new ScheduleException("not a value: " + key);
		// getInt parses this text, so a number is read back through its text form.
		return v == null ? null : v.text();
	}

	/**
	 * dflt when absent; a value that is not a whole number throws.
	 */
	public int getInt(String key, int dflt) throws ScheduleException {
		String s = getString(key);
		if (s == null)
			return dflt;
		try {
			// E.g. "42" gives 42; "4.2" or a value beyond the int range throws
			// NumberFormatException, which is rewrapped as ScheduleException.
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			throw new ScheduleException(e);
		}
	}
}
