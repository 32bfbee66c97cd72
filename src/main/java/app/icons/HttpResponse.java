package app.icons;

import java.io.Closeable;

/**
 * HTTP client response. Handle (close) streams after use
 */
public interface HttpResponse extends Closeable {
}
