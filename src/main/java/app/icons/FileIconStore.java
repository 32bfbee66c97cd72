/*
 * Loads icons from files in one directory. When a key's file is missing, the listener is asked to
 * create it, and then the file is decoded.
 */
package app.icons;

import java.io.File;

/**
 * Icons saved as files named by their key in dir. A key with no file is first handed to the
 * listener to save, then read again.
 */
public class FileIconStore implements IconSource {
  private File dir;
  private Listener listener;

  public interface Listener {
    /**
     * Asked to save fileName into the store's directory, for an icon of the given width.
     */
    void onSaved(String fileName, int width);
  }

  public FileIconStore(File dir, Listener listener) {
    this.dir = dir;
    this.listener = listener;
  }

  @Override
  public Image load(String key, int w, int h) {
    File file = new File(dir, key);
    // The file is checked again after onSaved, so a listener that saves nothing gives null rather
    // than an error. Only the width reaches the listener; h is not passed on.
    if (!file.exists() && listener != null)
      listener.onSaved(key, w);
    return file.exists() ? BitmapImage.decode(file) : null;
  }
}
