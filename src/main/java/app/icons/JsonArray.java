/*
 * Holds a JSON array's items in order, with bounds-checked access that returns null instead of
 * throwing.
 */
package app.icons;

import java.util.ArrayList;
import java.util.List;

/**
 * A JSON array.
 */
public class JsonArray extends JsonValue {
	final List<JsonValue> items = new ArrayList<JsonValue>();

	public JsonArray() {
		super(null);
	}

	public int size() {
		return items.size();
	}

	JsonValue get(int i) {
		// An out-of-range index gives null, so a path walk in JsonParser ends quietly on a bad
		// index.
		return i >= 0 && i < items.size() ? items.get(i) : null;
	}

	void add(JsonValue value) {
		items.add(value);
	}

	/**
	 * Null when the index is out of range or the item is not an object.
	 */
	public JsonObject getObject(int i) {
		JsonValue v = get(i);
		return v instanceof JsonObject ? (JsonObject) v : null;
	}

	@Override
	String text() {
		// An array's text is its JSON form, so a path that ends at an array yields JSON text.
		return toString();
	}

	@Override
	void write(StringBuilder sb) {
		sb.append('[');
		for (int i = 0; i < items.size(); i++) {
			if (i > 0)
				sb.append(',');
			items.get(i).write(sb);
		}
		sb.append(']');
	}
}
