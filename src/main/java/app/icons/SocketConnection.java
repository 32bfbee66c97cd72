/*
 * Speaks HTTP over a plain Socket: the constructor copies header Properties into an ordered map,
 * getOutputStream buffers a request body, and connect opens the socket, writes the request with
 * HttpCodec, reads the whole response and closes the socket before returning. The body is then
 * served from memory, 4xx bodies through getErrorStream and all other statuses through
 * getInputStream, with the other stream left null. Header lookups ignore case because response
 * header names are lowercased.
 */
package app.icons;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Properties;

/**
 * HTTP 1.1 connection over raw socket
 * <p>
 * Special handling for errors:
 * <ul>
 * <li>4xx: errorStream()
 */
public class SocketConnection implements HttpConnection {
	private URL url;
	// filled from properties
	private LinkedHashMap<String, String> headers;
	/**
	 * Used when the URL names no port.
	 */
	private int defaultPort = 0;
	private boolean connected = false;
	/**
	 * Holds body bytes written before connect; sent only when non-empty.
	 */
	private ByteArrayOutputStream requestBody = new ByteArrayOutputStream();
	private String method = "GET";
	private int timeoutMillis = 15000;
	private Socket socket = null;
	// after connect
	HttpResponse2 response = null;
	/**
	 * Set by connect for non-4xx statuses; otherwise stays null.
	 */
	InputStream input = null;
	InputStream errorInput = null;

	/**
	 * Create connection to host via socket
	 */
	public SocketConnection(URL url, Properties properties, int defaultPort) {
		TraceLog.debug("Using sock!!");
		this.url = url;
		this.defaultPort = defaultPort;
		// A null Properties is treated as no headers.
		if (properties == null)
			properties = new Properties();

		headers = new LinkedHashMap<String, String>();
		// reformat to our better structure
		for (Object key : properties.keySet()) {
			// Keys and values are stored as their toString forms.
			headers.put(key.toString(), properties.get(key).toString());
		}
	}

	public void setTimeout(int timeout) {
		timeoutMillis = timeout;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		if (connected)
			throw new IOException("Already connected");
		// Bytes written here are sent as the request body when connect runs.
		return requestBody;
	}

	// ------------------

	private void lowerCaseHeaders(HttpResponseHead head) {
		// Rebuilds the map with lowercased names so getHeader can match any case; names differing
		// only in case collapse to the later entry.
		LinkedHashMap<String, String> lowered = new LinkedHashMap<String, String>();
		for (String key : head.headers.keySet()) {
			lowered.put(key.toLowerCase(), head.headers.get(key));
		}
		head.headers = lowered;
	}

	@Override
	public void connect() throws IOException {
		// URL.getPort returns -1 when none is given, so the default port applies.
		int port = url.getPort();
		if (port <= 0) {
			port = defaultPort;
		}
		socket = new Socket(url.getHost(), port);
		socket.setSoTimeout(timeoutMillis);
		// The request target is the path plus any query, for example /a?x=1.
		String target = url.getPath();
		if (url.getQuery() != null) {
			target += "?" + url.getQuery();
		}
		HttpRequest request = new HttpRequest(method, target, headers);
		// Sets the Host header from the host and the port actually used.
		request.setHost(url.getHost(), port);
		HttpRequestWithBody body = new HttpRequestWithBody(request);
		if (requestBody.size() != 0) {
			body.body = requestBody.toByteArray();
		}
		HttpCodec.writeRequest(body, socket.getOutputStream());
		try {
			// The whole response is read into memory, so the streams stay readable after the
			// socket closes.
			response = HttpCodec.readResponse(socket.getInputStream());
			lowerCaseHeaders(response.head);
			// find streams
			int status = getResponseCode();
			if (400 <= status && status <= 499) {
				errorInput = new ByteArrayInputStream(response.body);
			} else {
				input = new ByteArrayInputStream(response.body);
			}
		} catch (HttpParseException e) {
			throw new IOException(e);
		} finally {
			// Closes the socket whether reading succeeds or fails.
			disconnect();
		}
		TraceLog.debug("status=" + getResponseCode());
	}

	@Override
	public int getResponseCode() throws IOException {
		// No response exists before connect or after a failed read.
		if (response == null) {
			throw new IOException("No reply");
		}
		return response.head.statusCode;
	}

	@Override
	public String getHeader(String key) {
		// Lowercased to match the names stored by lowerCaseHeaders.
		String name = key.toLowerCase();
		return response.head.headers.get(name);
	}

	@Override
	public InputStream getInputStream() {
		return input;
	}

	@Override
	public InputStream getErrorStream() {
		return errorInput;
	}

	@Override
	public void disconnect() {
		// Before connect there is no socket, so this does nothing.
		if (socket != null) {
  		try {
  			socket.close();
  		} catch (Exception e) {
  		}
		}
	}

	@Override
	public String getMethod() {
		return method;
	}

}
