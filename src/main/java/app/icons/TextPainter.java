package app.icons;

/**
 * Holds text, font and size. measure and layout take a FloatRect and return a FloatRect.
 */
public interface TextPainter {
	void setFont(Typeface2 font);

	void setSize(float size);

	float getSize();

	void setText(String text);

	String getText();

	Typeface2 getFont();

	/**
	 * Measure the expected display size for the text.
	 * 
	 * @param size
	 *            in/out
	 */
	FloatRect measure(FloatRect size);

	/**
	 * Layout the text into the available size
	 * 
	 * @param size
	 *        in=size available; out=actual size
	 */
	FloatRect layout(FloatRect size);
}
