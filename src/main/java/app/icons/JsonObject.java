/*
 * Maps keys to parsed values in insertion order, with typed getters that return null for a missing
 * key or a value of the wrong kind. Because the map is a LinkedHashMap, putting a repeated key
 * keeps the latest value at the position the key first had. The numeric getters fall back to
 * parsing the text and throw rather than return null.
 */
package app.icons;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A JSON object; members keep their order. Getters return null for an absent key or a value of
 * another kind.
 */
public class JsonObject extends JsonValue {
	final Map<String, JsonValue> members = new LinkedHashMap<String, JsonValue>();

	public JsonObject() {
		super(null);
	}

	public JsonValue get(String key) {
		return members.get(key);
	}

	void put(String key, JsonValue value) {
		members.put(key, value);
	}

	public boolean containsKey(String key) {
		return members.containsKey(key);
	}

	public JsonObject getObject(String key) {
		JsonValue v = members.get(key);
		return v instanceof JsonObject ? (JsonObject) v : null;
	}

	public JsonArray getArray(String key) {
		JsonValue v = members.get(key);
		return v instanceof JsonArray ? (JsonArray) v : null;
	}

	public String getString(String key) {
		JsonValue v = members.get(key);
		// A nested object or array gives its JSON text, and JSON null gives null, the same as an
		// absent key.
		return v == null ? null : v.text();
	}

	/**
	 * A number, or a string holding one. An absent key throws NumberFormatException.
	 */
	public long getLong(String key) {
		JsonValue v = members.get(key);
		// A Long is returned as is; a Double is truncated by longValue, so 2.9 gives 2.
		if (v != null && v.value instanceof Number)
			return ((Number) v.value).longValue();
		// Falls back to parsing the text, so "42" works, but "4.2", true, JSON null and an absent
		// key all throw NumberFormatException.
		return Long.parseLong(getString(key));
	}

	public int getInt(String key) {
		// The narrowing cast wraps values outside int range: 4294967297 gives 1.
		return (int) getLong(key);
	}

	@Override
	String text() {
		return toString();
	}

	@Override
	void write(StringBuilder sb) {
		sb.append('{');
		// The separator is empty before the first member and a comma before each later one.
		String sep = "";
		for (Map.Entry<String, JsonValue> e : members.entrySet()) {
			sb.append(sep);
			quote(sb, e.getKey());
			sb.append(':');
			e.getValue().write(sb);
			sep = ",";
		}
		sb.append('}');
	}
}
