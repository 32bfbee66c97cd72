/*
 * Plain JUnit tests with no Android runtime, covering two areas. The first is JsonParser: reading
 * values and paths, stopping after the first value, rejecting malformed text with a "JSON: "
 * message, and writing text that parses back the same. The second is the document layer that
 * IconSourceConfig, IconProvider and ClickLog save to and load from: a full round trip through
 * ObjectReader, and the checked ScheduleException thrown for missing or mistyped keys.
 */
package app.icons;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;

import org.junit.Test;

public class FoundationTest {

	/**
	 * One value holds an array of objects, escaped unicode and quotes, an integer, a decimal, a
	 * boolean, an explicit null and an empty array. Non-JSON text follows to check where parsing
	 * stops.
	 */
	private static final String JSON = "{\"urls\":[{\"url\":\"http://a/1\"},{\"url\":\"http://b/2\"}],"
			+ "\"now\":{\"artist\":\"Caf\\u00e9 \\\"X\\\"\",\"n\":42,\"f\":1.5,\"ok\":true,\"none\":null},"
			+ "\"empty\":[]} trailing <html> text";

	@Test
	public void jsonParsingAndPaths() throws Exception {
		StringReader rdr = new StringReader(JSON);
		JsonObject root = (JsonObject) JsonParser.parse(rdr);
		// parsing stops after the value; the rest stays in the reader
		assertEquals(" trailing <html> text", new BufferedReader(rdr).readLine());

		// Path segments that are digits index into arrays, so "1" picks the second url object.
		assertEquals("http://b/2", JsonParser.getStringAtPath(root, new String[] {"urls", "1", "url"}));
		// split takes a regex, so the dot must be escaped to split on a literal dot.
		assertEquals("Café \"X\"", JsonParser.extract(root, "now.artist".split("\\.")));
		assertEquals("42", JsonParser.getPath(root, "now.n"));
		assertEquals(42, root.getObject("now").getInt("n"));
		// Numbers read as strings keep their text, so 1.5 comes back as "1.5".
		assertEquals("1.5", root.getObject("now").getString("f"));
		assertNull(root.getObject("now").getString("none"));
		// An explicit null reads as null but still counts as a present key, unlike an absent one.
		assertTrue(root.getObject("now").containsKey("none"));
		assertEquals("http://a/1", JsonParser.getPath(root.getArray("urls"), new String[] {"0", "url"}));
		// A lookup that does not fit the value gives null rather than an exception: an index past
		// the end, a digit segment on an object, an object read of an array, or an element of an
		// empty array.
		assertNull(JsonParser.getStringAtPath(root, new String[] {"urls", "5", "url"}));
		assertNull(JsonParser.extract(root, new String[] {"now", "0"}));
		assertNull(root.getObject("urls"));
		assertNull(root.getArray("empty").getObject(0));
		assertTrue(root.get("now") instanceof JsonObject);

		// written text reads back the same
		JsonObject again = JsonParser.parseObject(new StringReader(root.toString()));
		assertEquals(root.toString(), again.toString());
	}

	@Test
	public void malformedJsonAndMissingPathsFail() {
		// In order, the inputs are: empty input, a trailing comma, a missing colon, a missing
		// array comma, an unterminated string, a truncated literal, a bad escape, a lone minus and
		// an unquoted key.
		String[] bad = {"", "{\"a\":1,}", "{\"a\" 1}", "[1 2]", "{\"a\":\"x", "tru", "{\"a\":\"\\q\"}", "[-]", "{a:1}"};
		for (String s : bad) {
			try {
				JsonParser.parse(new StringReader(s));
				fail("parsed: " + s);
			} catch (IOException e) {
				assertTrue(e.getMessage(), e.getMessage().startsWith("JSON: "));
			}
		}
		try {
			JsonParser.parseArray(new StringReader("{}"));
			fail();
		} catch (IOException e) {
		}
		try {
			// a path that leads nowhere must not give null: the caller puts it into Properties
			JsonParser.getPath(new JsonObject(), "a.b");
			fail();
		} catch (IOException e) {
		}
	}

	@Test
	public void documentRoundTrip() throws Exception {
		IconSourceConfig cfg = new IconSourceConfig();
		cfg.settings.viewSec = 17;
		cfg.providers.add(new IconProvider("first", 3));
		// A non-ASCII name checks that the text encoding survives the write and the read.
		cfg.providers.add(new IconProvider("zweite \u00fc", 99));
		ByteArrayOutputStream bs = new ByteArrayOutputStream();
		cfg.save().write(new PrintStream(bs));

		IconSourceConfig back = new IconSourceConfig();
		back.load(ObjectReader.read(new ByteArrayInputStream(bs.toByteArray())));
		assertEquals(cfg, back);
		assertEquals(17, back.settings.viewSec);
	}

	@Test
	public void missingOrWrongDocumentKeys() throws Exception {
		ScheduleData doc = new ScheduleData();
		doc.put("weight", 5);
		try {
			// A document holding only weight is rejected, with the message naming the missing id.
			new IconProvider().load(doc);
			fail();
		} catch (ScheduleException e) {
			assertEquals("id null", e.getMessage());
		}
		// Absent keys give null from the object getters and the caller's default from getInt, here
		// 7.
		assertNull(doc.getString("id"));
		assertNull(doc.getArray("list"));
		assertNull(doc.getDocument("sub"));
		assertEquals(7, doc.getInt("missing", 7));
		doc.put("text", "abc");
		try {
			// A present key of the wrong type throws instead of falling back to the default or
			// null.
			doc.getInt("text", 0);
			fail();
		} catch (ScheduleException e) {
		}
		try {
			doc.getArray("text");
			fail();
		} catch (ScheduleException e) {
		}
		try {
			new ClickLog().load(new ScheduleData());
			fail();
		} catch (ScheduleException e) {
		}
		try {
			// A top-level string is not a document, so read refuses it.
			ObjectReader.read(new ByteArrayInputStream("\"just text\"".getBytes()));
			fail();
		} catch (ScheduleException e) {
		}
	}
}
