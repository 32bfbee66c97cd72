/*
 * Fetches a URL and returns the response body as a stream; call runs fetch so it can run as a
 * task. A request without a body and with a cache directory set first tries a cached file.
 * Otherwise it opens a connection, through SocketConnection for plain http or through
 * HttpURLConnection wrapped in UrlConnectionAdapter for other schemes, sends any body and reads
 * the status. 301, 302 and 303 follow the Location header up to maxRedirects times, 200 ends with
 * the body, 404 ends with null, and other statuses throw NetException. The current connection is
 * kept in a field so close and the next loop pass can shut it.
 */
package app.icons;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownServiceException;
import java.util.Properties;

import javax.net.ssl.HttpsURLConnection;

import lombok.SneakyThrows;

/**
 * <pre>
 * Http fetcher, simplified
 * - connect / process redirects (301, 302, 303)
 * - cache responses
 *
 * </pre>
 */
public class HttpFetcher2 implements HttpResponse, Task3<InputStream> {

	/**
	 * Log tag passed to FileLog.
	 */
	private static final String TAG = "~" + HttpFetcher2.class.getSimpleName();

	// ------------------
	private File cacheDir;

	// connection in progress, kept for closing
	private HttpConnection connection;

	/**
	 * Request headers; fetchWithRedirects creates them when null and adds Connection: close, and
	 * equals compares them.
	 */
	private Properties headers = null;
	/**
	 * When set, the request is sent as POST with these bytes and the cache is neither read nor
	 * written.
	 */
	private String body = null;
	// params
	private String url;
	/**
	 * Milliseconds; the read timeout is applied on both connection paths, the connect timeout only
	 * on the HttpURLConnection path.
	 */
	private int connectTimeout = 15000, readTimeout = 15000;
	// fetcher control
	private int maxRedirects = 3;
	/**
	 * Checked between steps of each loop pass; once true the next check throws NetException code
	 * 3.
	 */
	private boolean aborted = false;
	// Status code
	private int statusCode = 0;
	/**
	 * Set just before the redirect-limit ProtocolException2 is thrown.
	 */
	private boolean tooManyRedirects = false;
	// last redirect target followed, null without a redirect
	private String redirectUrl = null;
	/**
	 * When true, plain http URLs use SocketConnection; https and other schemes always use
	 * HttpURLConnection.
	 */
	private boolean useSocketHttp = true;

	@Override
	public Object call() {
		return fetch();
	}

	public HttpFetcher2(String url) {
		this.url = url;
	}

	public HttpFetcher2(String url, Properties headers) {
		this.url = url;
		this.headers = headers;
	}

	public HttpFetcher2(String url, Properties headers, String body) {
		this.url = url;
		this.headers = headers;
		this.body = body;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getRedirectUrl() {
		return redirectUrl;
	}

	/**
	 * Closes whatever connection the last loop pass left open, such as the one whose stream fetch
	 * returned.
	 */
	@Override
	public void close() {
		closeConnection(this.connection);
	}

	// ---------------------------------------------------

	private void setConnectionClose(Properties h) {
		// Changes the Properties object itself, so headers given to a constructor gain this entry
		// too.
		h.put("Connection", "close");
	}

	/**
	 * Each step has its own try so a null stream or a failing close does not skip the later steps;
	 * disconnect runs last.
	 */
	private void closeConnection(HttpConnection connection2) {
		if (connection2 == null)
			return;
		try {
			connection2.getInputStream().close();
		} catch (Exception ee) {
		}
		try {
			connection2.getErrorStream().close();
		} catch (Exception ee) {
		}
		try {
			connection2.disconnect();
		} catch (Exception e) {
		}
	}

	/**
	 * Fetchers are equal when urls match and headers are both null or equal; body is not compared.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof HttpFetcher2 && obj != null) {
			HttpFetcher2 other = (HttpFetcher2) obj;
			if (this.url.equals(other.url)) {
				if (this.headers != null || other.headers != null) {
					if (this.headers == null)
						return false;
					if (other.headers == null)
						return false;
					if (!this.headers.equals(other.headers))
						return false;
					return true;
				}
				return true;
			}
			return false;
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		// equals compares url first, so equal fetchers share its hash.
		return url.hashCode();
	}

	/**
	 * The finally block pairs FileLog.exit with enter even when the fetch throws.
	 */
	public InputStream fetch() {
		try {
			FileLog.enter(TAG);
			return fetchWithRedirects();
		} finally {
			FileLog.exit();
		}
	}

	/**
	 * Fetch content from url, following redirects (3xx) if needed.
	 * 
	 * @return stream for fetched data
	 */
	@SneakyThrows
	private InputStream fetchWithRedirects() {
		InputStream input = null;
		// A missing cache file makes FileInputStream throw, which counts as a miss and falls
		// through to the network.
		if (this.cacheDir != null) {
			if (this.body == null) {
				try {
					input = loadFromCache(this.url);
					FileLog.verbose(TAG, "Cache found");
				} catch (Exception e) {
					FileLog.verbose(TAG, "Cache missed");
				}
			}
		}
		if (input != null) {
			return input;
		}
		if (this.headers == null) {
			this.headers = new Properties();
		}
		setConnectionClose(this.headers);
		String prev = null;
		String url = this.url;
		// Counts the redirects still allowed; 200 and 404 set it to -1 to end the loop. With
		// maxRedirects 3, three redirects are followed and a fourth redirect status, seen at 0,
		// throws.
		int redirectCount = maxRedirects;
		for (;;) {
			if (redirectCount < 0)
				break;
			checkAborted(1);
			// Shuts the previous pass's connection before opening the next; on the first pass the
			// field is null and this does nothing.
			closeConnection(this.connection);
			URL check = null;
			try {
				check = new URL(url);
			} catch (MalformedURLException e) {
				// relative url?
				if (prev != null && url != null && !url.startsWith("http")) {
					String resolved = UrlUtil.resolve(prev, url);
					try {
						check = new URL(resolved);
						url = resolved;
					} catch (MalformedURLException e1) {
						throw new NetException(1,
								"Invalid redirect url : " + url, e1);
					}
				} else {
					throw new NetException(1, "Invalid url",
							e);
				}
			}
			// Records the followed target only on passes after a redirect.
			if (prev != null)
				this.redirectUrl = check.toString();
			if (this.useSocketHttp && check.getProtocol().equalsIgnoreCase("http")) {
				this.connection = createHttpConnection(check, headers);
			} else {
				this.connection = openUrlConnection(check, headers);
			}
			checkAborted(2);
			try {
				// The body is written before connect: SocketConnection buffers it until connect,
				// while HttpURLConnection connects on getOutputStream.
				if (this.body != null) {
					this.connection.getOutputStream().write(body.getBytes());
				}
				this.connection.connect();
			} catch (SocketTimeoutException e) {
				throw new NetException(4,
						"1 Connect timeout", e);
			} catch (IOException e) {
				throw new NetException(4,
						"2 Connect error", e);
			}
			checkAborted(3);
			try {
				this.statusCode = this.connection.getResponseCode();
				FileLog.verbose(TAG, "Status: " + this.statusCode + " " + check);
			} catch (IOException e) {
				throw new NetException(4,
						"3 Connect server error", e);
			}
			switch (this.statusCode) {
			case HttpURLConnection.HTTP_MOVED_PERM:
			case HttpURLConnection.HTTP_MOVED_TEMP:
			case HttpURLConnection.HTTP_SEE_OTHER:
				// this is where we handle following redirect
				if (redirectCount <= 0) {
					this.tooManyRedirects = true;
					throw new ProtocolException2(
							"Max redirects: " + maxRedirects);
				}
				// prev keeps the redirecting url so a relative Location can be resolved on the
				// next pass.
				prev = url;
				url = this.connection.getHeader("Location");
				FileLog.verbose(TAG, "Location: " + url);
				redirectCount--;
				break;

			case HttpURLConnection.HTTP_OK:
				try {
					// The stream stays tied to this.connection, which is left open for the caller.
					input = this.connection.getInputStream();
				} catch (UnknownServiceException e) {
					throw new NetException(NetException.EC_IOPROT,
							"4 Protocol error", e);
				} catch (IOException e) {
					throw new NetException(4,
							"5 getInputStream", e);
				}
				redirectCount = -1;
				break;
			default:
				// 404 ends the loop with input still null, so fetch returns null rather than
				// throwing; other 4xx throw EC_IOPROT, while 5xx and other unhandled codes, such
				// as 307 or 304, throw code 7.
				if (400 <= this.statusCode && this.statusCode <= 499) {
					if (this.statusCode == HttpURLConnection.HTTP_NOT_FOUND) {
						redirectCount = -1; // handled but not found
						break;
					} else {
						FileLog.verbose(TAG, "error loading mtd="
								+ this.connection.getMethod() + " output="
								+ this.body + " url=" + this.url);
						throw new NetException(NetException.EC_IOPROT,
								"7 Status=: " + this.statusCode);
					}
				} else {
					throw new NetException(7,
							"8 HTTP error: " + this.statusCode);
				}
			}
		}
		InputStream output = null;
		// With a cache, the whole body is copied to a file, which also closes the network stream,
		// and the caller reads the reopened file.
		if (input != null && this.cacheDir != null) {
			if (this.body == null) {
				try {
					saveToCache(this.url, input);
					input = null;
					output = loadFromCache(this.url);
				} catch (IOException e) {
					throw new NetException(8, "save cache", e);
				}
				input = output;
			}
		}
		return input;
	}

	/**
	 * Throws code 3 once aborted is set; otherwise returns without effect.
	 */
	private void checkAborted(int part) throws NetException {
		if (this.aborted) {
			throw new NetException(3);
		}
	}

	// ---------------------------------------------

	private void saveToCache(String key, InputStream input) throws IOException {
		// Creates the cache directory on first save.
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		String name = cacheFileName(key);
		File target = new File(cacheDir, name);
		// On a failed copy the partial file is deleted so a later load cannot read truncated data,
		// and the error is rethrown.
		FileOutputStream fos = new FileOutputStream(target);
		try {
			StreamUtils.copy(input, fos);
		} catch (IOException e) {
			target.delete();
			throw e;
		}
	}

	private InputStream loadFromCache(String key) throws FileNotFoundException {
		// Throws FileNotFoundException when no file exists, which fetchWithRedirects treats as a
		// miss.
		String name = cacheFileName(key);
		File target = new File(cacheDir, name);
		return new FileInputStream(target);
	}

	private String cacheFileName(String key) {
		return this.url.replace('/', '_');
	}

	// ---------------------------------------------

	private HttpConnection createHttpConnection(URL url, Properties h) {
		// Port 80 is used when the URL names none; the method is POST only when a body is set.
		SocketConnection sc = new SocketConnection(url, this.headers, 80);
		sc.setMethod((body != null) ? "POST" : "GET");
		sc.setTimeout(this.readTimeout);
		return sc;
	}

	private HttpConnection openUrlConnection(URL url, Properties headers)
			throws NetException {
		HttpURLConnection con;
		try {
			// https gets the HttpsURLConnection subtype; both paths end up as an
			// HttpURLConnection.
			if (url.getProtocol().toLowerCase().equals("https")) {
				HttpsURLConnection https = (HttpsURLConnection) url
						.openConnection();
				con = https;
			} else {
				con = (HttpURLConnection) url.openConnection();
			}
		} catch (IOException e) {
			throw new NetException(1,
					"Failed to 'open' connection", e);
		}
		String method = "GET";
		try {
			if (this.body != null) {
				method = "POST";
				// Output must be enabled before getOutputStream can be used for the POST body.
				con.setDoOutput(true);
			}
			con.setRequestMethod(method);
		} catch (ProtocolException e) {
			throw new NetException(1,
					"Cant use: " + method, e);
		}
		con.setDoInput(true); // to be able to read errorStream
		con.setReadTimeout(this.readTimeout);
		con.setConnectTimeout(this.connectTimeout);
		// Redirects are not followed here so the loop handles them, counts them and records
		// redirectUrl.
		con.setInstanceFollowRedirects(false);
		con.setDefaultUseCaches(false); // don't want cache...
		// Copies each header, including the Connection: close added earlier, onto the request.
		if (this.headers != null) {
			for (String key : headers.stringPropertyNames()) {
				String val = this.headers.getProperty(key);
				con.setRequestProperty(key, val);
			}
		}
		return new UrlConnectionAdapter(con);
	}

}
