/*
 * An Android View that owns one BaseView. The constructor points the view's surface at
 * postInvalidate, onSizeChanged builds display metrics and calls prepare, and onDraw hands the
 * platform canvas to one reused AndroidCanvas. Raw MotionEvents go to a GestureDetector, whose
 * callbacks copy each event into one reused TouchEvent2, pass it to the view and map the view's
 * verdict back.
 */
package app.icons;

import android.content.Context;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewParent;

/**
 * Shows a BaseView in an Android layout: prepares it on each size change, draws it through
 * AndroidCanvas, redraws when its surface requests it, and turns MotionEvents into TouchEvent2
 * gestures through GestureDetector.
 */
public class BaseViewHost extends View {
	private final BaseView view;
	private final GraphicsFactory2 factory = new AndroidGraphics();
	/**
	 * Built without a canvas; onDraw sets the current one before every draw.
	 */
	private final AndroidCanvas canvas2 = new AndroidCanvas(null);
	private final TouchEvent2 gesture = new TouchEvent2();

	private final GestureDetector detector = new GestureDetector() {
		/**
		 * Off while the view owns a gesture, so no parent takes it over.
		 */
		@Override
		public void setTracking(boolean on) {
			ViewParent parent = getParent();
			if (parent != null)
				parent.requestDisallowInterceptTouchEvent(!on);
		}

		@Override
		public TouchEvent.Result checkGesture(TouchEvent event) {
			switch (deliver(event)) {
			case DISCARD:
				return TouchEvent.Result.DISCARD;
			case DIFFER:
				// DIFFER maps to MAYBE so the detector keeps deciding while the gesture goes on.
				return TouchEvent.Result.MAYBE;
			default:
				return TouchEvent.Result.ACCEPT;
			}
		}

		@Override
		public boolean handleGesture(TouchEvent event) {
			return deliver(event) == TouchEvent2.TouchVerdict.ACCEPT;
		}
	};

	public BaseViewHost(Context context, BaseView view) {
		super(context);
		this.view = view;
		view.surface = new BaseView.Surface() {
			@Override
			public void requestRender() {
				// postInvalidate rather than invalidate, so the view may ask for a frame from any
				// thread.
				postInvalidate();
			}
		};
		DisplayMetrics dm = getResources().getDisplayMetrics();
		DisplayMetrics2 metrics = new DisplayMetrics2(dm.widthPixels, dm.heightPixels);
		metrics.densityDpi = dm.densityDpi;
		metrics.density = dm.density;
		metrics.scaledDensity = dm.scaledDensity;
		detector.setDisplay(metrics);
		// The default text size is 14 scaled pixels, e.g. 28 px at a scaledDensity of 2.
		canvas2.paint.setTextSize(14 * dm.scaledDensity);
	}

	private TouchEvent2.TouchVerdict deliver(TouchEvent event) {
		// The action is mapped by name, so each TouchEvent action needs a TouchAction of the same
		// name or valueOf throws.
		gesture.setWithAction(TouchEvent2.TouchAction.valueOf(event.action.name()),
				event.posX, event.posY, event.time);
		gesture.prevX = event.prevX;
		gesture.prevY = event.prevY;
		gesture.prevTime = event.prevTime;
		TouchEvent2.TouchVerdict verdict = view.onTouch(gesture);
		// afterTouch runs even after a DISCARD verdict, with the same event object.
		view.afterTouch(gesture);
		return verdict;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		DisplayMetrics3 metrics = new DisplayMetrics3(w, h);
		metrics.dpi = dm.densityDpi;
		metrics.density = dm.density;
		metrics.scaledDensity = dm.scaledDensity;
		view.prepare(metrics, factory);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas2.canvas = canvas;
		view.draw(canvas2);
	}

	@Override
	public boolean onTouchEvent(android.view.MotionEvent event) {
		switch (event.getActionMasked()) {
		case android.view.MotionEvent.ACTION_DOWN:
			// Returning false on DISCARD makes Android send no more events of this gesture to the
			// view.
			return detector.onDown(event.getX(), event.getY()) != TouchEvent.Result.DISCARD;
		case android.view.MotionEvent.ACTION_MOVE:
			detector.onMove(event.getX(), event.getY());
			return true;
		case android.view.MotionEvent.ACTION_UP:
			detector.onUp(event.getX(), event.getY());
			return true;
		case android.view.MotionEvent.ACTION_CANCEL:
			detector.reset();
			return true;
		}
		// Other actions, such as a second pointer going down, are left unhandled.
		return false;
	}
}
