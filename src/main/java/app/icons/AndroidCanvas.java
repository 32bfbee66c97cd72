/*
 * Adapts the app's drawing interface to an Android Canvas, which the host may swap between frames
 * through the public canvas field. Every drawing call uses the one shared Paint, so a color,
 * style, cap or blend mode stays in effect for all later draws until it is changed or restored.
 * save pushes a copy of the Paint before saving the canvas, and restore pops it after restoring
 * the canvas, so paint state follows the same stack as matrix and clip.
 */
package app.icons;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayDeque;

/**
 * Canvas2 on Android's Canvas. One Paint holds color, alpha (0..255), style, cap and blend mode;
 * save and restore keep a copy of it along with the canvas matrix and clip.
 */
public class AndroidCanvas implements Canvas2 {
	public Canvas canvas;
	public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final ArrayDeque<Paint> saved = new ArrayDeque<>();
	/**
	 * Scratch rects reused for clip bounds and bitmap source and destination, so these calls need
	 * not allocate a Rect each time; drawFrameRect's parameter named src hides this field, hence
	 * this.src there.
	 */
	private final Rect src = new Rect(), dst = new Rect();
	private final RectF oval = new RectF();

	public AndroidCanvas(Canvas canvas) {
		this.canvas = canvas;
	}

	public int save() {
		// The Paint copy is pushed before canvas.save so that each canvas save level has a
		// matching paint snapshot.
		saved.push(new Paint(paint));
		return canvas.save();
	}

	public void restore() {
		canvas.restore();
		// A restore with no matching save leaves the paint as it is instead of failing on an empty
		// deque.
		if (!saved.isEmpty())
			paint.set(saved.pop());
	}

	/**
	 * Returns the clip bounds that result.
	 */
	public IntRect clipRect(IntRect r) {
		canvas.clipRect(r.left, r.top, r.right, r.bottom);
		// Reads the intersected clip back, so the result can be smaller than r; e.g. a clip of
		// 0,0,100,100 and r of 50,50,200,200 return 50,50,100,100.
		canvas.getClipBounds(src);
		return new IntRect(src.left, src.top, src.right, src.bottom);
	}

	/**
	 * Android clips only narrow, so this intersects with the current clip.
	 */
	public void setClip(int x, int y, int x2, int y2) {
		canvas.clipRect(x, y, x2, y2);
	}

	public void rotate(float angleInRadians) {
		// Android's Canvas rotates in degrees, so Math.PI / 2 becomes 90.
		canvas.rotate((float) Math.toDegrees(angleInRadians));
	}

	public void translate(int deltax, int deltay) {
		canvas.translate(deltax, deltay);
	}

	public void drawCircle(float x, float y, float radius) {
		canvas.drawCircle(x, y, radius, paint);
	}

	public void drawRect(float left, float top, float right, float bottom) {
		canvas.drawRect(left, top, right, bottom, paint);
	}

	public void drawIntRect(IntRect rect) {
		canvas.drawRect(rect.left, rect.top, rect.right, rect.bottom, paint);
	}

	public void drawFloatRect(FloatRect rect) {
		canvas.drawRect(rect.left, rect.top, rect.right, rect.bottom, paint);
	}

	public void fillIntRect(IntRect rect) {
		// Forces FILL for this one draw and puts the caller's style back afterwards, so a STROKE
		// setting survives.
		Paint.Style style = paint.getStyle();
		paint.setStyle(Paint.Style.FILL);
		drawIntRect(rect);
		paint.setStyle(style);
	}

	public void drawArc(float left, float top, float right, float bottom,
			float startAngle, float sweepAngle) {
		oval.set(left, top, right, bottom);
		// With useCenter false only the arc is drawn, with no lines to the oval's centre.
		canvas.drawArc(oval, startAngle, sweepAngle, false, paint);
	}

	public void drawLine(float left, float top, float right, float bottom) {
		canvas.drawLine(left, top, right, bottom, paint);
	}

	/**
	 * A rounded rectangle from x1,y1 to x2,y2 with corner radii x3,y3, as GridView's label uses it.
	 */
	public void drawPath(float x1, float y1, float x2, float y2, float x3, float y3) {
		Path path = new Path();
		path.addRoundRect(x1, y1, x2, y2, x3, y3, Path.Direction.CW);
		canvas.drawPath(path, paint);
	}

	public void drawText(String s, float x, float y) {
		canvas.drawText(s, x, y, paint);
	}

	/**
	 * With includeDescent, y is the bottom of the text instead of its baseline.
	 */
	public void drawTextPainter(TextPainter painter, float x, float y,
			boolean includeDescent) {
		// Works on a copy so the font and size set for this text do not change the shared paint.
		Paint p = new Paint(paint);
		if (painter.getFont() != null)
			p.setTypeface((android.graphics.Typeface) painter.getFont().getNative());
		p.setTextSize(painter.getSize());
		// descent() is positive, so subtracting it lifts the baseline; e.g. y 100 with a descent
		// of 4 puts the baseline at 96.
		canvas.drawText(painter.getText(), x, includeDescent ? y - p.descent() : y, p);
	}

	public void setColor(int color) {
		paint.setColor(color);
	}

	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	public void setStrokeCap(StrokeCap cap) {
		// Any cap other than ROUND becomes BUTT.
		paint.setStrokeCap(cap == StrokeCap.ROUND ? Paint.Cap.ROUND : Paint.Cap.BUTT);
	}

	public void setPaintStyle(PaintStyle style) {
		// Any style other than FILL becomes STROKE.
		paint.setStyle(style == PaintStyle.FILL ? Paint.Style.FILL : Paint.Style.STROKE);
	}

	/**
	 * Every BlendMode has a PorterDuff.Mode of the same name.
	 */
	public void setBlendMode(BlendMode blendMode) {
		// A new Xfermode is made on each call, and the mode stays on the shared paint for every
		// later draw until changed or restored.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.valueOf(blendMode.name())));
	}

	public void drawFrame(Frame canvasImage, int x, int y) {
		canvas.drawBitmap((Bitmap) canvasImage.getNative(), x, y, paint);
	}

	public void drawFrameRect(Frame canvasImage, IntRect src, IntRect dest) {
		this.src.set(src.left, src.top, src.right, src.bottom);
		dst.set(dest.left, dest.top, dest.right, dest.bottom);
		canvas.drawBitmap((Bitmap) canvasImage.getNative(), this.src, dst, paint);
	}

	/**
	 * Draws the layer's recorded picture at the layer's offset.
	 */
	public void drawLayer(Layer layer) {
		// The recording is ended first so the Picture can be drawn.
		layer.flush();
		AndroidGraphics.PictureLayer l = (AndroidGraphics.PictureLayer) layer;
		// The layer's offset is applied inside its own save and restore so it does not stay on the
		// canvas for later draws.
		canvas.save();
		canvas.translate(l.x, l.y);
		canvas.drawPicture((Picture) layer.getNative());
		canvas.restore();
	}
}
