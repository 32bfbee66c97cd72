/*
 * Two stateless static checks of connectivity. getState maps the active network's info from
 * ConnectivityManager to a level from 0 to 2, and isReachable sends a HEAD request and counts any
 * answer as success. isReachable blocks on network I/O, so on Android it cannot run on the main
 * thread.
 */
package app.icons;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Network state: 2 connected, 1 connecting, 0 none.
 */
public class NetworkChecker {

	public static int getState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager or no active network both count as no network.
		NetworkInfo info = (cm == null) ? null : cm.getActiveNetworkInfo();
		if (info == null)
			return 0;
		if (info.isConnected())
			return 2;
		// A network that is still connecting gives 1; one that is neither connected nor connecting
		// gives 0.
		return info.isConnectedOrConnecting() ? 1 : 0;
	}

	/**
	 * True when the server answers the URL within 5 s, whatever its status code.
	 */
	public static boolean isReachable(String url) {
		HttpURLConnection c = null;
		try {
			c = (HttpURLConnection) new URL(url).openConnection();
			c.setConnectTimeout(5000);
			c.setReadTimeout(5000);
			c.setRequestMethod("HEAD");
			// HttpURLConnection returns -1 when no status can be read from the answer, so only a
			// real HTTP status counts; 404 or 500 still return true.
			return c.getResponseCode() > 0;
		} catch (Exception e) {
			return false;
		} finally {
			// Runs after both the answer and the exception, so the connection is always released.
			if (c != null)
				c.disconnect();
		}
	}
}
