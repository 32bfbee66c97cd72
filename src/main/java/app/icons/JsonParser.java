/*
 * Parses JSON by recursive descent over a Reader, with one character of lookahead, into trees of
 * JsonObject, JsonArray and JsonValue. Each static entry point creates a new parser and parses one
 * value; parseObject and parseArray then check its kind. The path helpers walk a parsed tree by
 * object keys and array indexes and return the text of the value they reach.
 */
package app.icons;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * A small JSON parser. It reads one value and stops after it, so text that follows the value (the
 * rest of a page) is left unread. Paths name object keys; a numeric part indexes an array.
 */
public class JsonParser {
	private final Reader in;
	/**
	 * The number of characters consumed; used only in error messages.
	 */
	private int pos;
	/** The next character, or -1 at the end; -2 before the first read. */
	private int next = -2;

	private JsonParser(Reader in) {
		this.in = in;
	}

	public static JsonNode parse(Reader in) throws IOException {
		return new JsonParser(in).value();
	}

	public static JsonObject parseObject(Reader in) throws IOException {
		JsonNode node = parse(in);
		if (!(node instanceof JsonObject))
			throw new IOException("JSON: not an object");
		return (JsonObject) node;
	}

	public static JsonObject parseObject(InputStream in) throws IOException {
		// Always decodes as UTF-8, whatever charset the stream actually uses.
		return parseObject(new InputStreamReader(in, "UTF-8"));
	}

	public static JsonArray parseArray(Reader in) throws IOException {
		JsonNode node = parse(in);
		if (!(node instanceof JsonArray))
			throw new IOException("JSON: not an array");
		return (JsonArray) node;
	}

	/**
	 * The text at the path, or null when the path leads nowhere.
	 */
	public static String extract(JsonNode node, String[] path) {
		JsonValue v = walk(node, path);
		return v == null ? null : v.text();
	}

	public static String getPath(JsonArray node, String[] path) {
		return extract(node, path);
	}

	public static String getStringAtPath(JsonObject node, String[] path) {
		return extract(node, path);
	}

	/**
	 * The text at a dotted path such as "urls.0.url". A path that leads nowhere throws, so the
	 * result is never null.
	 */
	public static Object getPath(JsonNode node, String path) throws IOException {
		String s = extract(node, path.split("\\."));
		if (s == null)
			throw new IOException("JSON: no value at " + path);
		return s;
	}

	private static JsonValue walk(JsonNode node, String[] path) {
		// Assumes the node is a JsonValue, as every node this parser builds is. An empty path
		// returns the node itself.
		JsonValue v = (JsonValue) node;
		for (String part : path) {
			// On an object, a numeric part is a key lookup. A non-numeric part on an array, or any
			// part on a scalar, ends the walk with null. "urls.0.url" on {"urls":[{"url":"x"}]}
			// gives "x".
			if (v instanceof JsonObject)
				v = ((JsonObject) v).get(part);
			else if (v instanceof JsonArray && part.matches("\\d+"))
				v = ((JsonArray) v).get(Integer.parseInt(part));
			else
				return null;
		}
		return v;
	}

	//=================================================================================
	private int peek() throws IOException {
		// Reads only when asked, so at most one character past the parsed value is ever taken from
		// the reader.
		if (next == -2)
			next = in.read();
		return next;
	}

	private int take() throws IOException {
		int c = peek();
		// Marks the lookahead as used, so the next peek reads a new character.
		next = -2;
		pos++;
		return c;
	}

	private int skipSpace() throws IOException {
		// Character.isWhitespace(-1) is false, so the end of input stops the loop.
		while (Character.isWhitespace(peek()))
			take();
		return peek();
	}

	private IOException error(String what) {
		return new IOException("JSON: " + what + " at " + pos);
	}

	private void expect(String word) throws IOException {
		for (int i = 0; i < word.length(); i++)
			if (take() != word.charAt(i))
				throw error("bad literal, expected " + word);
	}

	private JsonValue value() throws IOException {
		int c = skipSpace();
		switch (c) {
		case '{': return object();
		case '[': return array();
		case '"': return new JsonValue(string());
		case 't': expect("true"); return new JsonValue(Boolean.TRUE);
		case 'f': expect("false"); return new JsonValue(Boolean.FALSE);
		case 'n': expect("null"); return new JsonValue(null);
		case -1: throw error("unexpected end");
		default:
			if (c == '-' || (c >= '0' && c <= '9'))
				return new JsonValue(number());
			throw error("unexpected '" + (char) c + "'");
		}
	}

	private JsonObject object() throws IOException {
		JsonObject obj = new JsonObject();
		// Consumes the '{' that value only peeked at.
		take();
		if (skipSpace() == '}') {
			take();
			return obj;
		}
		for (;;) {
			if (skipSpace() != '"')
				throw error("expected a key");
			String key = string();
			if (skipSpace() != ':')
				throw error("expected ':'");
			take();
			// A repeated key replaces the earlier value.
			obj.put(key, value());
			int c = skipSpace();
			// The character after a member is taken before it is checked, so an error's position
			// is one past that character.
			take();
			if (c == '}')
				return obj;
			if (c != ',')
				throw error("expected ',' or '}'");
		}
	}

	private JsonArray array() throws IOException {
		JsonArray arr = new JsonArray();
		take();
		if (skipSpace() == ']') {
			take();
			return arr;
		}
		for (;;) {
			// A trailing comma, as in [1,], fails in value at the ']'.
			arr.add(value());
			int c = skipSpace();
			take();
			if (c == ']')
				return arr;
			if (c != ',')
				throw error("expected ',' or ']'");
		}
	}

	private String string() throws IOException {
		StringBuilder sb = new StringBuilder();
		take();
		for (;;) {
			int c = take();
			if (c == '"')
				return sb.toString();
			if (c == -1)
				throw error("unterminated string");
			if (c == '\\') {
				c = take();
				switch (c) {
				case 'b': c = '\b'; break;
				case 'f': c = '\f'; break;
				case 'n': c = '\n'; break;
				case 'r': c = '\r'; break;
				case 't': c = '\t'; break;
				case 'u':
					char[] hex = new char[4];
					for (int i = 0; i < 4; i++)
						hex[i] = (char) take();
					try {
						// A character outside the BMP arrives as two escapes, each appended as its
						// own char, which rebuilds the surrogate pair.
						c = Integer.parseInt(new String(hex), 16);
					} catch (NumberFormatException e) {
						throw error("bad \\u escape");
					}
					break;
				// These three escapes stand for themselves, so c is kept as it is.
				case '"': case '\\': case '/': break;
				default: throw error("bad escape");
				}
			}
			sb.append((char) c);
		}
	}

	private Object number() throws IOException {
		StringBuilder sb = new StringBuilder();
		// Collects any run of number characters without checking the grammar, and Double.valueOf
		// rejects bad runs such as "1-2". indexOf(-1) is -1, so the end of input stops the loop.
		while ("+-0123456789.eE".indexOf(peek()) >= 0)
			sb.append((char) take());
		String s = sb.toString();
		try {
			// Up to 18 digits always fit in a long. Longer integers, fractions and exponents
			// become a Double: "12" gives Long 12 and "1e3" gives Double 1000.0.
			if (s.matches("-?\\d{1,18}"))
				return Long.valueOf(s);
			return Double.valueOf(s);
		} catch (NumberFormatException e) {
			throw error("bad number " + s);
		}
	}
}
