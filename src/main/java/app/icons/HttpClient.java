/*
 * Fetches one URL with retries and turns HTTP status codes into AppException codes. Each attempt
 * opens a new connection, applies the timeouts and headers from Settings, and reads the whole body
 * on success. The stream and the connection are released in finally on every attempt.
 */
package app.icons;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GETs settings.url with settings.properties as request headers and returns the body. A failed
 * connection is tried settings.retries times in all; connectTimeout and readTimeout are in seconds.
 */
public class HttpClient {

    public static byte[] send(Settings settings) throws IOException, AppException {
        IOException last = null;
        // A retries value of 0 or less still makes one attempt.
        int tries = Math.max(1, settings.retries);
        for (int i = 0; i < tries; ++i) {
            HttpURLConnection conn = (HttpURLConnection) new URL(settings.url).openConnection();
            InputStream in = null;
            try {
                // Converts seconds to milliseconds; for HttpURLConnection, 0 means no timeout.
                conn.setConnectTimeout(settings.connectTimeout * 1000);
                conn.setReadTimeout(settings.readTimeout * 1000);
                if (settings.properties != null) {
                    for (String key : settings.properties.stringPropertyNames()) {
                        conn.setRequestProperty(key, settings.properties.getProperty(key));
                    }
                }
                int code = conn.getResponseCode();
                // 404 gets code 7, any 3xx status gets code 8, and any other status of 400 or more
                // gets code 6. All carry the URL, and the last two also carry the status.
                if (code == HttpURLConnection.HTTP_NOT_FOUND) {
                    throw new AppException(7, settings.url);
                } else if (code / 100 == 3) {
                    throw new AppException(8, code + " " + settings.url);
                } else if (code >= 400) {
                    throw new AppException(6, code + " " + settings.url);
                }
                in = conn.getInputStream();
                return HtmlUtil.readBytes(in);
            } catch (IOException e) {
                // Keeps only the latest I/O failure, which becomes the cause if every attempt
                // fails.
                last = e;
            } finally {
                StreamUtils.closeQuietly(in);
                conn.disconnect();
            }
        }
        // Reached only after every attempt ended in an IOException.
        throw new AppException(4, settings.url, last);
    }
}
