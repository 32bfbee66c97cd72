/*
 * Exposes a decoded Android Bitmap through the Image interface, with its size and the bitmap
 * itself.
 */
package app.icons;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * An Image over an Android Bitmap.
 */
public class BitmapImage implements Image {
  private Bitmap bitmap;

  public BitmapImage(Bitmap bitmap) {
    this.bitmap = bitmap;
  }

  /**
   * Returns null when the file is missing or not an image.
   */
  public static Image decode(File file) {
    // BitmapFactory reports failure with null rather than an exception, and that null is passed on
    // without wrapping.
    Bitmap bm = BitmapFactory.decodeFile(file.getPath());
    return bm == null ? null : new BitmapImage(bm);
  }

  @Override
  public int getWidth() {
    return bitmap.getWidth();
  }

  @Override
  public int getHeight() {
    return bitmap.getHeight();
  }

  /**
   * Decoded icons are drawn, never drawn into, so they have no Painter.
   */
  @Override
  public Painter getPainter() {
    return null;
  }

  @Override
  public Object getNative() {
    return bitmap;
  }
}
