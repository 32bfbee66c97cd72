/*
 * Adapts a java.net HttpURLConnection to HttpConnection by forwarding each call one to one, so
 * HttpFetcher2 can drive it the same way as a SocketConnection.
 */
package app.icons;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

public class UrlConnectionAdapter implements HttpConnection {
	private HttpURLConnection connection;

	public UrlConnectionAdapter(HttpURLConnection connection) {
		this.connection = connection;
	}

	public void connect() throws IOException {
		connection.connect();
	}

	public int getResponseCode() throws IOException {
		return connection.getResponseCode();
	}

	public String getHeader(String key) {
		// When a header repeats, HttpURLConnection returns only its last value.
		return connection.getHeaderField(key);
	}

	public InputStream getInputStream() throws IOException {
		// HttpURLConnection throws from here for error statuses, so HttpFetcher2 reads it only
		// after a 200.
		return connection.getInputStream();
	}

	public OutputStream getOutputStream() throws IOException {
		return connection.getOutputStream();
	}

	public InputStream getErrorStream() {
		// Null when the server sent no error body or the connection has not failed.
		return connection.getErrorStream();
	}

	public void disconnect() {
		connection.disconnect();
	}

	@Override
	public String getMethod() {
		return connection.getRequestMethod();
	}
}
