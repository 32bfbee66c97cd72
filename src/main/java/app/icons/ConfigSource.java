/*
 * Supplies configuration files from the local cache or fresh from the server. The two fetch
 * overloads differ only in the type of maxAge, so a long argument such as -1 picks the cache read
 * and a Long such as null picks the download. A download goes to a .part file that replaces the
 * cached file only once it is complete.
 */
package app.icons;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The ads configuration files: a cache directory on the device, refreshed from the ads server.
 * A path such as "ads/hk-ads" names both the cached file under the directory and the file on the
 * server.
 */
public class ConfigSource {
    private static final String TAG = "ConfigSource";

    private File dir;
    private String server;

    public ConfigSource(File dir, String server) {
        this.dir = dir;
        this.server = server;
    }

    /**
     * The cached file, or null when there is none (the caller passes maxAge -1: any age).
     */
    public File fetch(String path, long maxAge) {
        File file = new File(dir, path);
        // isFile is false for a directory or a missing path, and both give null.
        return file.isFile() ? file : null;
    }

    /**
     * Downloads the file from the server into the cache (the caller passes maxAge null: always
     * download). The old copy stays until the new one is complete.
     */
    public File fetch(String path, Long maxAge) throws NetException {
        // Joins with exactly one slash; e.g. server "s" or "s/" with path "ads/x" both give
        // "s/ads/x".
        String url = server.endsWith("/") ? server + path : server + "/" + path;
        File file = new File(dir, path);
        File part = new File(dir, path + ".part");
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            int code = conn.getResponseCode();
            // Any status other than 200 fails before anything is written.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new NetException(NetException.EC_IOPROT, "HTTP " + code + " " + url);
            }
            // Creates the path's subdirectories, e.g. ads under the cache directory for
            // ads/hk-ads.
            part.getParentFile().mkdirs();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                StreamUtils.copy(in, out);
            } finally {
                // The output is closed before the rename so every byte is written first.
                out.close();
                StreamUtils.closeQuietly(in);
            }
            // If the rename fails, the catch below deletes the .part file and the earlier cached
            // file stays.
            if (!part.renameTo(file)) {
                throw new IOException("rename " + part);
            }
            TraceLog.debug(TAG, "fetched " + url);
            return file;
        } catch (IOException e) {
            // Removes the partial download; the cached copy, if there is one, is left as it was.
            part.delete();
            throw new NetException(NetException.EC_IOPROT, url, e);
        } finally {
            if (conn != null) {
                // The connection is closed on success and on failure alike.
                conn.disconnect();
            }
        }
    }
}
