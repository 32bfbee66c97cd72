/*
 * Connection settings: a URL, an optional label and Properties, and timeouts and a retry count
 * that default to 15, 15 and 3.
 */
package app.icons;

import java.util.Properties;

public class Settings implements Cloneable {
    public String url, label;
    public Properties properties;

    public int connectTimeout = 15;
    public int readTimeout = 15;
    public int retries = 3;

    public Settings(String url) {
        this.url = url;
    }

    public Settings(String url, Properties p) {
        this.url = url;
        this.properties = p;
    }
}
