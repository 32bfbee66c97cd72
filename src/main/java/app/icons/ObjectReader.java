/*
 * Parses the stream as UTF-8 JSON through JsonParser, turns the value into a ScheduleDocument, and
 * throws ScheduleException when ScheduleDocument.of returns null.
 */
package app.icons;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Reads a document written by ScheduleDocument.write: JSON text in UTF-8.
 */
public class ObjectReader {

	public static ScheduleDocument read(InputStream in) throws IOException, ScheduleException {
		ScheduleDocument doc = ScheduleDocument.of((JsonValue) JsonParser.parse(new InputStreamReader(in, "UTF-8")));
		if (doc == null)
			throw new ScheduleException("not a document");
		return doc;
	}
}
