package app.icons;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Abstraction on top of the Android context and assets.
 */
public interface Storage {
    File getCacheDirectory();
    /**
     * Throws IOException when the asset cannot be opened.
     */
    InputStream openAsset(String level) throws IOException;
}
