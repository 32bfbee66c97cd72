package app.icons;

import java.io.IOException;
import java.io.InputStream;

/**
 * Painting API
 */
public interface GraphicsFactory2 {
	/**
	 * Returns the rendered text bounds as a FloatRect, like measureText does.
	 */
	FloatRect renderText(String text, int color, int w, Typeface2 fontFamily, float textSize, FloatRect fitInto);

	/**
	 * maxWidth limits the decoded frame width; read failures surface as IOException.
	 */
	Frame decodeFrame(InputStream is, int maxWidth) throws IOException;

	Typeface2 createFont(String family, Typeface2.Style style);

	/**
	 * Prepare text rendering object
	 */
	TextPainter createTextPainter(String text, Typeface2 font, float size);

	/**
	 * Create an image to paint onto: Frame
	 */
	Frame createFrame(int width, int height);

	/**
	 * Wraps a native image to a frame
	 */
	Frame wrapFrame(Object native_);

	Layer createLayer();

	FloatRect measureText(String text, int w, int h, Typeface2 fontFamily, float textSize,
			FloatRect fitInto);

}
