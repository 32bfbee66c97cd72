package app.icons;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Java J2SE compatible Http Connection
 */
public interface HttpConnection {
	// Returns the name of the method used for this connection.
	String getMethod();

	/**
	 * Implemented over HttpURLConnection and over a raw socket. The names follow
	 * HttpURLConnection.
	 */
	int getResponseCode() throws IOException;

	String getHeader(String key);

	InputStream getInputStream() throws IOException;

	OutputStream getOutputStream() throws IOException;

	void connect() throws IOException;

	/**
	 * Can return null when there is no error body.
	 */
	InputStream getErrorStream();

	void disconnect();
}
