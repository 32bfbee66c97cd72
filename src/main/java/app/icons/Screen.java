/*
 * A screen's lifecycle, drawing and touch hooks, set up with display metrics and a graphics
 * factory; its Callback reports start, end and dirty areas.
 */
package app.icons;

public interface Screen {

	void setCallback(Callback callback);

	void onCreate();

	void onStop();

	void onDestroy();

	void init(DisplayMetrics3 dm, GraphicsFactory2 factory);

	void draw(Canvas2 canvas);

	boolean onTouch(MotionEvent event);

	void onResume();

	void onPause();

	public interface Callback {
		void onEnd();

		void onStart();

		void onDirty(IntRect intRect);
	}
}
