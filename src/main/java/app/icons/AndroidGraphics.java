/*
 * Creates the Android-backed drawing objects the views use: bitmap frames, fonts, text painters
 * and picture layers. Text is measured with a fresh anti-aliased Paint built by the shared paint
 * helper on every call, so no Paint state is kept between measurements. A frame returns a new
 * AndroidCanvas over its bitmap each time its canvas is asked for.
 */
package app.icons;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Picture;

import java.io.IOException;
import java.io.InputStream;

/**
 * GraphicsFactory2 on Android: frames are Bitmaps drawn through AndroidCanvas, fonts are
 * android.graphics.Typeface, text is measured with a Paint, layers are recorded Pictures.
 */
public class AndroidGraphics implements GraphicsFactory2 {

	public FloatRect renderText(String text, int color, int w, Typeface2 fontFamily, float textSize, FloatRect fitInto) {
		// Returns the same box measureText gives with h 0: the text's width, clamped to w, and its
		// line height.
		return measureText(text, w, 0, fontFamily, textSize, fitInto);
	}

	/**
	 * Scales the image down to maxWidth when it is wider.
	 */
	public Frame decodeFrame(InputStream is, int maxWidth) throws IOException {
		Bitmap bitmap = BitmapFactory.decodeStream(is);
		// BitmapFactory signals undecodable data with null, turned here into an IOException.
		if (bitmap == null)
			throw new IOException("not an image");
		// A maxWidth of 0 or less means no limit. The height keeps the aspect ratio in integer
		// math and never drops below 1; e.g. 800x600 with maxWidth 400 gives 400x300, and 1000x1
		// gives 400x1.
		if (maxWidth > 0 && bitmap.getWidth() > maxWidth)
			bitmap = Bitmap.createScaledBitmap(bitmap, maxWidth,
					Math.max(1, bitmap.getHeight() * maxWidth / bitmap.getWidth()), true);
		return new BitmapFrame(bitmap);
	}

	public Typeface2 createFont(String family, Typeface2.Style style) {
		// A null or unlisted style falls back to NORMAL.
		int s = style == Typeface2.Style.BOLD ? android.graphics.Typeface.BOLD
				: style == Typeface2.Style.ITALIC ? android.graphics.Typeface.ITALIC
				: style == Typeface2.Style.BOLD_ITALIC ? android.graphics.Typeface.BOLD_ITALIC
				: android.graphics.Typeface.NORMAL;
		final android.graphics.Typeface typeface = android.graphics.Typeface.create(family, s);
		// Wraps the Android Typeface so callers only see Typeface2; getNative hands it back for
		// Paint.setTypeface.
		return new Typeface2() {
			@Override
			public Object getNative() {
				return typeface;
			}
		};
	}

	public TextPainter createTextPainter(String text, Typeface2 font, float size) {
		PaintText painter = new PaintText();
		painter.setText(text);
		painter.setFont(font);
		painter.setSize(size);
		return painter;
	}

	public Frame createFrame(int width, int height) {
		// ARGB_8888 stores each pixel as four 8-bit channels, alpha included.
		return new BitmapFrame(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
	}

	public Frame wrapFrame(Object native_) {
		return new BitmapFrame((Bitmap) native_);
	}

	public Layer createLayer() {
		return new PictureLayer();
	}

	/**
	 * The text's width (at most w when w > 0) and line height, from 0,0; into fitInto when given.
	 */
	public FloatRect measureText(String text, int w, int h, Typeface2 fontFamily, float textSize,
			FloatRect fitInto) {
		Paint paint = paint(fontFamily, textSize);
		float width = paint.measureText(text);
		// A w of 0 or less leaves the measured width as it is.
		if (w > 0)
			width = Math.min(width, w);
		FloatRect r = fitInto != null ? fitInto : new FloatRect();
		// The height is the font's full line height, descent minus the negative ascent, whatever
		// glyphs the text holds.
		r.set(0, 0, width, paint.descent() - paint.ascent());
		return r;
	}

	/**
	 * Shared by measureText and PaintText; a null font keeps the default typeface.
	 */
	static Paint paint(Typeface2 font, float size) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		if (font != null)
			paint.setTypeface((android.graphics.Typeface) font.getNative());
		paint.setTextSize(size);
		return paint;
	}

	static class BitmapFrame implements Frame {
		final Bitmap bitmap;

		BitmapFrame(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		public int getWidth() {
			return bitmap.getWidth();
		}

		public int getHeight() {
			return bitmap.getHeight();
		}

		public Canvas2 getCanvas() {
			return new AndroidCanvas(new Canvas(bitmap));
		}

		public Object getNative() {
			return bitmap;
		}
	}

	/**
	 * A recorded Picture; flush ends the recording.
	 */
	static class PictureLayer implements Layer {
		final Picture picture = new Picture();
		/**
		 * Offset built up by translate and applied by AndroidCanvas.drawLayer; it starts at 0,0.
		 */
		float x, y;

		public void translate(float x, float y) {
			// Adds to the offset rather than setting it, so two translate(5, 0) calls leave x at
			// 10.
			this.x += x;
			this.y += y;
		}

		public void flush() {
			picture.endRecording();
		}

		public Object getNative() {
			return picture;
		}
	}

	static class PaintText implements TextPainter {
		private String text;
		private Typeface2 font;
		private float size;

		public void setFont(Typeface2 font) {
			this.font = font;
		}

		public void setSize(float size) {
			this.size = size;
		}

		public float getSize() {
			return size;
		}

		public void setText(String text) {
			this.text = text;
		}

		public String getText() {
			return text;
		}

		public Typeface2 getFont() {
			return font;
		}

		public FloatRect measure(FloatRect size) {
			Paint paint = paint(font, this.size);
			// The width is that of the whole text, not limited to any box, unlike layout.
			size.set(0, 0, paint.measureText(text), paint.descent() - paint.ascent());
			return size;
		}

		/**
		 * Keeps the text on one line, cut to the available width.
		 */
		public FloatRect layout(FloatRect size) {
			Paint paint = paint(font, this.size);
			// The box's current width is the limit; e.g. text 120 wide in a box 100 wide gets
			// width 100.
			float width = Math.min(paint.measureText(text), size.getWidth());
			size.set(size.left, size.top, size.left + width, size.top + paint.descent() - paint.ascent());
			return size;
		}
	}
}
