/*
 * Builds and resumes MainActivity under Robolectric and runs the main looper's queued work. It
 * then prints the app name, the wake-up button text, the now-playing line with a cover marker, the
 * grid's column count and host size, every station in RadioSvc.channels, and the views in the ad
 * slot.
 */
package app.icons;

import android.view.View;

import com.sqgy.bestradios.MainActivity;
import com.wxyz.radio.mgr.RadioSvc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app under Robolectric and prints what its screen shows. Run it with
 * {@code mvn -B -q test -Dtest=StartApp}; it is not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Setup can post work to the main looper, so the printed views show it only after this
		// idle.
		ShadowLooper.idleMainLooper();
		System.out.println("== " + activity.getString(com.sqgy.hongkongradio.R.string.app_name) + " ==");
		System.out.println("[" + activity.wakeupButton.getText() + "]");
		System.out.println("Now playing: " + activity.nowPlayingText.getText()
				+ (activity.cover.getDrawable() == null ? "" : " (cover)"));
		// A last visible index below zero means no cell is laid out, so 1 is printed instead.
		int columns = activity.grid.getController().getLastVisibleIndex() >= 0 ? columnsOf(activity) : 1;
		System.out.println("Station grid (" + columns + " columns, " + activity.gridHost.getWidth() + "x"
				+ activity.gridHost.getHeight() + " px):");
		int i = 0;
		for (StationInfo s : RadioSvc.channels.getStations())
			System.out.println("  " + (i++) + ": " + s.name + "  [" + (s.type == null ? "direct" : s.type) + "] "
					+ (s.url != null ? s.url : s.argument));
		System.out.println("Ad slot:");
		for (int c = 0; c < activity.adSlot.getChildCount(); c++) {
			View v = activity.adSlot.getChildAt(c);
			System.out.println("  " + v.getClass().getName() + " " + v.getWidth() + "x" + v.getHeight());
		}
		if (activity.adSlot.getChildCount() == 0)
			System.out.println("  (empty)");
	}

	/**
	 * Counts the cells that share cell 0's top edge. With cells 0 to 3 at top 0 and cell 4 lower,
	 * the loop stops at n = 4. If every visible cell is on one row, the result is the last visible
	 * index plus one.
	 */
	private static int columnsOf(MainActivity activity) {
		IntRect r0 = new IntRect(), r = new IntRect();
		GridController c = activity.grid.getController();
		c.getCellRect(0, r0);
		int n = 1;
		while (n <= c.getLastVisibleIndex()) {
			c.getCellRect(n, r);
			if (r.top != r0.top)
				break;
			n++;
		}
		return n;
	}
}
