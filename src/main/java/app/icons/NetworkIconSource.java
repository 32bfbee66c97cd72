/*
 * Loads an icon by key from a list of mirror URLs and caches it on disk. load first checks errDir
 * for a failure marker named after the key. It then tries each mirror at url + "/" + key and
 * decodes the first file that downloads. When every mirror fails it creates that marker, so later
 * loads of the key return null at once. download writes into a ".part" file and renames it, so
 * saveDir only ever holds complete icons under their real names. The two directories are the only
 * state shared between calls.
 */
package app.icons;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an icon from the mirrors in turn into saveDir; each mirror is given up after the
 * timeout. A key that no mirror gave is noted in errDir and not fetched again.
 */
public class NetworkIconSource implements IconSource {
  private static final String TAG = "NetworkIconSource";

  private File saveDir;
  private File errDir;
  private String[] urls;
  private int timeoutSec;

  public NetworkIconSource(File saveDir, File errDir, String[] urls, int timeoutSec) {
    this.saveDir = saveDir;
    this.errDir = errDir;
    this.urls = urls;
    this.timeoutSec = timeoutSec;
  }

  @Override
  public Image load(String key, int w, int h) throws IOException {
    // While this marker exists the key is never fetched again; deleting the file allows a retry.
    File errFile = new File(errDir, key);
    if (errFile.exists())
      return null;
    File file = new File(saveDir, key);
    // Mirrors are tried in array order and the first success wins; with an empty array the key is
    // marked failed at once.
    for (String url : urls) {
      try {
        // A false result (the mirror answered without the icon) moves on silently; an IOException
        // is logged and the next mirror is tried.
        if (download(url + "/" + key, file))
          return BitmapImage.decode(file);
      } catch (IOException ex) {
        TraceLog.debug(TAG, "load " + key + " from " + url + ": " + ex);
      }
    }
    // Reached only when no mirror delivered, either by answering without the icon or by failing.
    errFile.createNewFile();
    return null;
  }

  /**
   * Returns false when the mirror answers without the icon. The file appears only when complete.
   */
  private boolean download(String url, File file) throws IOException {
    HttpURLConnection conn = (HttpURLConnection)new URL(url).openConnection();
    // The timeout is in seconds and is used for the connect and for each read, e.g. 10 gives 10000
    // ms.
    conn.setConnectTimeout(timeoutSec * 1000);
    conn.setReadTimeout(timeoutSec * 1000);
    try {
      if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
        return false;
      // Writing under a ".part" suffix means an interrupted copy never leaves a file under the
      // key's own name.
      File part = new File(file.getPath() + ".part");
      StreamUtils.copy(conn.getInputStream(), new FileOutputStream(part));
      // A failed rename returns false, and load then tries the next mirror.
      return part.renameTo(file);
    } finally {
      conn.disconnect();
    }
  }
}
