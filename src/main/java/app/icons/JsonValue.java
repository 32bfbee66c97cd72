/*
 * Holds one scalar and writes it back as JSON text. JsonObject and JsonArray reuse quote and
 * override write and text.
 */
package app.icons;

/**
 * A parsed JSON value. The base class holds a scalar (String, Long, Double, Boolean, or null for
 * JSON null); JsonObject and JsonArray extend it.
 */
public class JsonValue implements JsonNode {
	final Object value;

	JsonValue(Object value) {
		this.value = value;
	}

	/**
	 * The value as text: a string as is, a number or boolean in its JSON form, null for JSON null,
	 * and an object or array as its JSON text.
	 */
	String text() {
		// JSON null gives null, which looks the same to callers as an absent key.
		return value == null ? null : value.toString();
	}

	/**
	 * JSON text. Characters outside ASCII are written as \\u escapes, so the text reads back the
	 * same in any charset.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		write(sb);
		return sb.toString();
	}

	void write(StringBuilder sb) {
		// Numbers and booleans use their toString, and a null value appends "null", since
		// StringBuilder writes null that way.
		if (value instanceof String)
			quote(sb, (String) value);
		else
			sb.append(value);
	}

	static void quote(StringBuilder sb, String s) {
		sb.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"': sb.append("\\\""); break;
			case '\\': sb.append("\\\\"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			default:
				if (c < 0x20 || c > 0x7e)
					sb.append(String.format("\\u%04x", (int) c));
				else
					sb.append(c);
			}
		}
		sb.append('"');
	}
}
