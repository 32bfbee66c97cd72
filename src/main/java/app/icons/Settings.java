package app.icons;

import java.util.Properties;

public class Settings implements Cloneable {
    public String name, label;
    public Properties properties;

    /**
     * Defaults stay in effect unless the fields are assigned.
     */
    public int limit = 15;
    public int threshold = 15;
    public int retries = 3;

    public Settings(String name) {
        this.name = name;
    }

    public Settings(String name, Properties p) {
        this.name = name;
        // Keeps the given Properties reference. The one-argument constructor leaves it null.
        this.properties = p;
    }
}
