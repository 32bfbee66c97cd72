/*
 * Declares the drawing operations a screen paints with: shapes, lines, text, frames and layers,
 * plus setters for color, alpha, stroke cap, paint style, blend mode, translation and clip. The
 * nested enums list the accepted paint styles, stroke caps and blend modes. It holds no code of
 * its own; an implementation supplies the painting.
 */
package app.icons;

public interface Canvas2 {
	int save();

	IntRect clipRect(IntRect r);

	void rotate(float angleInRadians);

	void drawCircle(float x, float y, float radius);

	void drawRect(float left, float top, float right, float bottom);

	void drawArc(float left, float top, float right, float bottom,
			float startAngle, float sweepAngle);

	void setColor(int color);

	void translate(int deltax, int deltay);

	void setClip(int x, int y, int x2, int y2);

	void drawText(String s, float x, float y);

	void drawFloatRect(FloatRect rect);

	void setStrokeCap(StrokeCap cap);

	void setPaintStyle(PaintStyle style);

	void setBlendMode(BlendMode blendMode);

	/**
	 * Draws a whole Frame at an integer position, while drawFrameRect maps a source rectangle of
	 * the frame onto a destination rectangle.
	 */
	void drawFrame(Frame canvasImage, int x, int y);

	void drawFrameRect(Frame canvasImage, IntRect src, IntRect dest);

	void drawLayer(Layer layer);

	/**
	 * Draws text at x,y baseline
	 */
	void drawTextPainter(TextPainter painter, float x, float y,
			boolean includeDescent);

	void restore();

	void drawIntRect(IntRect rect);

	void drawLine(float left, float top, float right, float bottom);

	/**
	 * Takes three x,y pairs, so the shape it draws has three vertices.
	 */
	void drawPath(float x1, float y1, float x2, float y2, float x3, float y3);

	void setAlpha(int alpha);

	void fillIntRect(IntRect rect);

	public static enum PaintStyle {
		LINE, FILL
	}

	public static enum StrokeCap {
		BUTT, ROUND
	}

	public static enum BlendMode {
		ADD, CLEAR, DARKEN, DST, DST_ATOP, DST_IN, DST_OUT, DST_OVER, LIGHTEN, MULTIPLY, OVERLAY, SCREEN, SRC, SRC_ATOP, SRC_IN, SRC_OUT, SRC_OVER, XOR
	}
}
