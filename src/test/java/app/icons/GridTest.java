/*
 * Robolectric tests, using native graphics, for GridView and its GridController, which lay items
 * out as square cells in columns within a scrolling viewport. They cover layout arithmetic, hit
 * testing and drop targets, scroll clamping and the visible range, and fling animation with a
 * fading scroll bar. Touch reaches the grid two ways: as real MotionEvents through a BaseViewHost,
 * or as TouchEvent2 values passed to onTouch and then afterTouch. The anonymous GridView logs each
 * click and shift into calls for the tests to compare. A Recorder subclass tests how
 * GestureDetector sorts raw down, move and up calls into tap, move, fling and lift events.
 */
package app.icons;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

// GestureDetector is instrumented so that its System.currentTimeMillis() follows Robolectric's
// clock, which SystemClock.sleep moves on without waiting.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "app.icons.GestureDetector")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GridTest {
	private final List<String> calls = new ArrayList<>();
	private final GridView grid = new GridView() {
		@Override
		protected void onClicked(int index, int x, int y, int w, int h) {
			calls.add("click " + index);
		}

		@Override
		protected void onShifted(int from, int to) {
			calls.add("shift " + from + ">" + to);
		}
	};
	/**
	 * Field initializers run in order, so grid exists when its controller is captured here.
	 */
	private final GridController ctl = grid.getController();

	private static void send(BaseViewHost host, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// The current uptime serves as both down time and event time. This matters because
		// SystemClock.sleep advances that clock for the hold checks.
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		host.dispatchTouchEvent(e);
		// Returns the event to the MotionEvent pool once dispatch has finished with it.
		e.recycle();
	}

	private static TouchEvent2 ev(TouchEvent2.TouchAction a, int y, long t, int prevY, long prevTime) {
		TouchEvent2 e = new TouchEvent2();
		// x is fixed at 160, the middle column of a 320 px view, so only y and time vary. A prevY
		// and prevTime of -1 stand for an event with no earlier position.
		e.setWithAction(a, 160, y, t);
		e.prevX = 160;
		e.prevY = prevY;
		e.prevTime = prevTime;
		return e;
	}

	private int scrollY() {
		IntRect r = new IntRect();
		ctl.getCellRect(0, r);
		// Cell 0's top sits at minus the scroll offset; for example, a scroll of 100 gives a top
		// of -100.
		return -r.top;
	}

	private void gesture(TouchEvent2 e) {
		grid.onTouch(e);
		grid.afterTouch(e);
	}

	@Test
	public void hostTapsAndDragsCellToNewPlace() {
		// 320 px at density 1: cells of 100, three columns from x 10
		ctl.setItemCount(10);
		BaseViewHost host = new BaseViewHost(RuntimeEnvironment.getApplication(), grid);
		host.layout(0, 0, 320, 480);
		// The 300 px of three cells leave 20 px, or 10 px on each side. Ten items in three columns
		// make four rows of 100, which gives 400.
		assertEquals(400, grid.viewport.contentSize.y);

		Bitmap picture = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
		host.draw(new Canvas(picture));
		// x 160 falls in column 1 (110 to 210) and y 250 in row 2, so the cell is 2*3+1 = 7.
		assertEquals(0xff0000ff, picture.getPixel(160, 250)); // cell 7
		assertEquals(0xffff0000, picture.getPixel(5, 50)); // left of the cells
		// Row 3, column 1 would be index 10, past the last item, 9.
		assertEquals(0xffff0000, picture.getPixel(160, 350)); // no cell 10

		send(host, MotionEvent.ACTION_DOWN, 160, 50);
		send(host, MotionEvent.ACTION_UP, 160, 50);
		assertEquals(List.of("click 1"), calls);

		send(host, MotionEvent.ACTION_DOWN, 60, 50);
		// Waiting past HOLD_MS turns the next move into a cell drag rather than a scroll.
		SystemClock.sleep(GridController.HOLD_MS + 50);
		send(host, MotionEvent.ACTION_MOVE, 160, 55);
		send(host, MotionEvent.ACTION_MOVE, 260, 60);
		assertTrue(ctl.isDragging());
		assertEquals(2, ctl.getDropIndex());
		// The finger went down 50 px into cell 0, whose left edge is 10, and now sits at x 260, so
		// the dragged cell's left edge is 260-50 = 210.
		assertEquals(210, ctl.getDragRect().left);
		host.draw(new Canvas(picture));
		assertEquals(0xff0088ff, picture.getPixel(260, 105)); // the dragged cell, below the spinner
		send(host, MotionEvent.ACTION_UP, 260, 60);
		assertEquals(List.of("click 1", "shift 0>2"), calls);
		assertFalse(ctl.isDragging());

		grid.selectMode = true;
		send(host, MotionEvent.ACTION_DOWN, 260, 150);
		// The point (260, 150) is row 1, column 2, which is cell 5. In select mode the tap adds no
		// call.
		send(host, MotionEvent.ACTION_UP, 260, 150);
		assertEquals(2, calls.size());
	}

	@Test
	public void layoutFitsSquareDpCellsInColumns() {
		DisplayMetrics3 dm = new DisplayMetrics3(480, 800);
		dm.density = 1.5f;
		ctl.setItemCount(10);
		grid.prepare(dm, null);
		// At density 1.5 a cell is 150 px, the 100 px seen at density 1 scaled up. Three columns
		// fit in 480 px, leaving 30 px, so the cells start at x 15.
		assertEquals(150, ctl.getCellSize().x);
		assertEquals(600, grid.viewport.contentSize.y); // 4 rows
		IntRect r = new IntRect();
		ctl.getCellRect(4, r);
		// Cell 4 is row 1, column 1: left 15+150 = 165, top 150, right 315, bottom 300.
		assertEquals("165,150,315,300", r.toString());
	}

	@Test
	public void visibleRangeAndScrollLimits() {
		ctl.setItemCount(30);
		grid.prepare(new DisplayMetrics3(320, 480), null);
		assertEquals(0, ctl.getFirstVisibleIndex());
		// Thirty items make ten rows, 1000 px high. Rows 0 to 4 cover y 0 to 499, so the view
		// shows through index 14.
		assertEquals(14, ctl.getLastVisibleIndex()); // rows 0..4
		ctl.scrollTo(150);
		assertEquals(3, ctl.getFirstVisibleIndex());
		assertEquals(20, ctl.getLastVisibleIndex()); // rows 1..6
		ctl.scrollTo(5000);
		// The scroll clamps to 1000-480 = 520, which shows rows 5 to 9, ending at index 29.
		assertEquals(520, scrollY()); // content 1000 - view 480
		assertEquals(29, ctl.getLastVisibleIndex());
		ctl.scrollTo(-5);
		assertEquals(0, scrollY());
		ctl.setItemCount(3);
		assertFalse(ctl.scrollTo(50)); // content shorter than the view
	}

	@Test
	public void dropIndexIsNearestCellButHitNeedsOne() {
		ctl.setItemCount(8);
		grid.prepare(new DisplayMetrics3(320, 480), null);
		assertEquals(-1, ctl.indexAt(5, 50)); // left margin
		// The point (260, 250) is row 2, column 2, index 8, but only indices 0 to 7 exist, so the
		// hit test gives -1.
		assertEquals(-1, ctl.indexAt(260, 250)); // past the last item, 7
		assertEquals(6, ctl.indexAt(60, 250));
		// The drop index clamps off-grid points to the nearest cell instead of giving -1. Here y
		// -40 maps to row 0 and x 319 to column 2, giving 2. (300, 470) is index 14, clamped to
		// the last item, 7. (0, 150) is row 1, column 0, giving 3.
		assertEquals(2, ctl.dropIndexAt(319, -40));
		assertEquals(7, ctl.dropIndexAt(300, 470));
		assertEquals(3, ctl.dropIndexAt(0, 150));
	}

	@Test
	public void dragScrollsUnlessHeldAndFlingGoesFurtherThenBarFades() {
		ctl.setItemCount(30);
		grid.prepare(new DisplayMetrics3(320, 480), null);
		gesture(ev(TouchEvent2.TouchAction.TOUCH, 400, 0, -1, -1));
		// Moving 30 ms after the touch counts as a scroll; the finger rose 100 px, so the content
		// scrolls 100 and row 1 (index 3) comes first.
		gesture(ev(TouchEvent2.TouchAction.MOVE_START, 300, 30, 400, 30)); // soon: scroll
		assertFalse(ctl.isDragging());
		assertEquals(100, scrollY());
		assertEquals(3, ctl.getFirstVisibleIndex());
		assertTrue(ctl.isScrollBarVisible());
		Bitmap picture = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
		grid.draw(new AndroidCanvas(new Canvas(picture)));
		assertNotEquals(0xffff0000, picture.getPixel(315, 470)); // the bar over the background
		// The last step moved (380-300)/(40-20) = 4 px per ms.
		gesture(ev(TouchEvent2.TouchAction.LIFT_FLING, 300, 40, 380, 20)); // 64 px a frame
		int frames = 0;
		while (ctl.advanceAnimation())
			++frames;
		assertTrue(scrollY() > 300);
		assertFalse(ctl.isScrollBarVisible());
		// The scroll bar fades out over BAR_FRAMES frames after the fling, so more frames than
		// that must run before advanceAnimation reports false.
		assertTrue(frames > GridController.BAR_FRAMES);

		gesture(ev(TouchEvent2.TouchAction.TOUCH, 50, 1000, -1, -1));
		// This move comes HOLD_MS after the touch, so it starts a drag. The dragged cell is not
		// fixed until the animation finishes.
		gesture(ev(TouchEvent2.TouchAction.MOVE_START, 150, 1000 + GridController.HOLD_MS, 50, 0));
		assertTrue(ctl.isDragging());
		assertFalse(ctl.isFixed());
		while (ctl.advanceAnimation())
			;
		assertTrue(ctl.isFixed());
	}

	/**
	 * Logs each event it handles as "action posY<prevY". checkGesture answers with verdict,
	 * letting a test make the detector discard a gesture.
	 */
	static class Recorder extends GestureDetector {
		final List<String> events = new ArrayList<>();
		TouchEvent.Result verdict = TouchEvent.Result.ACCEPT;

		public void setTracking(boolean on) {
		}

		public boolean handleGesture(TouchEvent e) {
			events.add(e.action + " " + e.posY + "<" + e.prevY);
			return true;
		}

		public TouchEvent.Result checkGesture(TouchEvent e) {
			return verdict;
		}
	}

	@Test
	public void gestureDetectorTapDragAndFling() {
		Recorder d = new Recorder();
		d.setDisplay(new DisplayMetrics2(320, 480)); // slops: tap 5, fling 8
		d.onDown(10, 10);
		d.onMove(13, 14);
		d.onUp(13, 14);
		// The move of 3 and 4 px stays within the 5 px tap slop, so only a tap is reported, with
		// no previous y.
		assertEquals(List.of("LIFT_TAP 14<-1"), d.events);

		d.events.clear();
		d.onDown(10, 10);
		d.onMove(10, 30);
		d.onMove(10, 40);
		d.onUp(10, 40);
		// A 20 px move passes the slop and starts motion. The quick lift becomes a fling whose
		// previous y is the start point, 10.
		assertEquals(List.of("MOVE_START 30<10", "MOVE_CONTINUE 40<30", "LIFT_FLING 40<10"), d.events);

		d.events.clear();
		d.onDown(10, 10);
		d.onMove(10, 30);
		SystemClock.sleep(GestureDetector.FLING_MAX_MOTION_TIME_MS + 30);
		d.onUp(10, 30);
		// Waiting past FLING_MAX_MOTION_TIME_MS turns the same lift into a plain LIFT, with the
		// previous y at the last position.
		assertEquals(List.of("MOVE_START 30<10", "LIFT 30<30"), d.events);

		d.events.clear();
		d.verdict = TouchEvent.Result.DISCARD;
		d.onDown(10, 10);
		// With DISCARD, onMove returns false and no event reaches handleGesture.
		assertFalse(d.onMove(10, 40));
		assertTrue(d.events.isEmpty());
	}
}
