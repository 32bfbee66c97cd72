/*
 * Wraps another stream and passes every read straight to it, adding only a name that toString
 * returns, so logging the stream prints that name.
 */
package app.icons;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * A stream that carries the name of what it reads, for messages.
 */
public class NamedInputStream extends FilterInputStream {
	public final String name;

	public NamedInputStream(InputStream in, String name) {
		super(in);
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
