/*
 * Stream helpers: copy moves all bytes in 1024-byte chunks and then closes both streams;
 * closeQuietly ignores any error from close.
 */
package app.icons;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {

	public static void copy(InputStream is, OutputStream os) throws IOException {
		byte[] buf = new byte[1024];
		for (;;) {
			int didRead = is.read(buf);
			if (didRead == -1)
				break;
			os.write(buf, 0, didRead);
		}
		// Both streams are closed after a full copy, so callers must not reuse them; when a read
		// or write throws, neither is closed here.
		os.flush();
		os.close();
		is.close();
	}

	public static void closeQuietly(InputStream inputStream) {
		try {
			inputStream.close();
		} catch (Exception e) {
		}
	}
}
