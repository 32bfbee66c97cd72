/*
 * Builds the main screen in code. It registers three listeners with the shared RadioSvc services,
 * and each posts its update to the main thread before touching views. The activity publishes
 * itself in RadioSvc.mainActivity and currentActivity, and takes itself out again only if those
 * fields still point here. The ad view is started, resumed, paused and stopped in step with the
 * activity's lifecycle.
 */
package com.sqgy.bestradios;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sqgy.hongkongradio.R;
import com.wxyz.radio.mgr.RadioSvc;

import java.util.List;
import java.util.TimeZone;

import app.icons.AdContext;
import app.icons.AdPageView;
import app.icons.BaseViewHost;
import app.icons.Canvas2;
import app.icons.DaySchedule;
import app.icons.GridView;
import app.icons.InfoListener;
import app.icons.PermissionHelper;
import app.icons.PlaylistObserver;
import app.icons.ProgrammeSlot;
import app.icons.SongInfo;
import app.icons.StationInfo;
import app.icons.StringUtil;
import app.icons.WakeupListener;

/**
 * The app's screen: the wake-up button with the armed time, what the playing station plays and
 * its cover, the station grid (a tap plays a station, a drag moves it) and one ad slot. It asks
 * for write-storage permission through PermissionHelper.
 */
public class MainActivity extends Activity {

	/**
	 * Permission answers forwarded from onRequestPermissionsResult reach the callback given in
	 * onCreate through this helper.
	 */
	public final PermissionHelper permissions = new PermissionHelper();

	public Button wakeupButton;
	public TextView nowPlayingText;
	public ImageView cover;
	public GridView grid;
	public BaseViewHost gridHost;
	public RelativeLayout adSlot;
	public AdPageView adPage;
	/** Whether the app may write to shared storage, as the permission request answered. */
	public boolean storageAllowed;

	/**
	 * Views may only be changed on the main thread, so the redraw is posted there from whatever
	 * thread reports the change.
	 */
	private final PlaylistObserver listObserver = new PlaylistObserver() {
		@Override
		public void onUpdated() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showStations();
				}
			});
		}
	};

	/**
	 * The time is posted the same way; -1 shows the plain label.
	 */
	private final WakeupListener wakeupListener = new WakeupListener() {
		@Override
		public void onScheduleChanged(final long time) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showWakeupTime(time);
				}
			});
		}
	};

	/** "artist – title" of the song, else the station's name, then the programme on air. */
	private final InfoListener infoListener = new InfoListener() {
		@Override
		public void onInfo(String key, SongInfo song, ProgrammeSlot slot, DaySchedule today) {
			String line = song == null ? RadioSvc.player.getCurrent().name
					: StringUtil.isEmpty(song.artist) ? song.title
					: StringUtil.isEmpty(song.title) ? song.artist : song.artist + " \u2013 " + song.title;
			// The slot's text is appended with its line breaks turned into spaces, because
			// nowPlayingText shows a single line.
			if (slot != null)
				line += "  " + slot.format(TimeZone.getDefault()).replace('\n', ' ');
			final String text = line;
			// The cover file is decoded on the reporting thread before posting, so the main thread
			// only sets the bitmap. No song, or a song without a cover path, clears the image.
			final Bitmap image = song == null || song.coverPath == null ? null
					: BitmapFactory.decodeFile(song.coverPath);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					nowPlayingText.setText(text);
					cover.setImageBitmap(image);
				}
			});
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Other code reads these static fields; onPause and onDestroy clear them only if they
		// still point to this activity.
		RadioSvc.mainActivity = this;
		RadioSvc.currentActivity = this;

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);

		wakeupButton = new Button(this);
		// Shows the time already scheduled, since wakeupListener is registered later and reports
		// only changes.
		showWakeupTime(RadioSvc.wakeup.getScheduledTime());
		wakeupButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RadioSvc.wakeup.showTimer(MainActivity.this);
			}
		});
		root.addView(wakeupButton, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		LinearLayout nowRow = new LinearLayout(this);
		// 48 dp converted to pixels for this screen, for example 96 px at a density of 2.
		int coverSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
				getResources().getDisplayMetrics());
		cover = new ImageView(this);
		nowRow.addView(cover, new LinearLayout.LayoutParams(coverSize, coverSize));
		nowPlayingText = new TextView(this);
		nowPlayingText.setSingleLine(true);
		nowRow.addView(nowPlayingText);
		root.addView(nowRow);

		// The drawing states differ only in the fill colour passed to drawStation. The station
		// list is read from RadioSvc.channels at every draw rather than cached.
		grid = new GridView() {
			@Override
			protected void drawBackground(Canvas2 canvas, int width, int height) {
				canvas.setPaintStyle(Canvas2.PaintStyle.FILL);
				canvas.setColor(0xff101418);
				canvas.drawRect(0, 0, width, height);
			}

			@Override
			protected void drawCell(int index, Canvas2 canvas, int width, int height) {
				drawStation(index, canvas, width, height, 0xff203040);
			}

			@Override
			protected void drawHighlightedCell(int index, Canvas2 canvas, int width, int height) {
				drawStation(index, canvas, width, height, 0xff3a5878);
			}

			@Override
			protected void drawSelectedCell(int index, Canvas2 canvas, int width, int height) {
				drawStation(index, canvas, width, height, 0xff1e6eb4);
			}

			private void drawStation(int index, Canvas2 canvas, int width, int height, int color) {
				List<StationInfo> list = RadioSvc.channels.getStations();
				canvas.setPaintStyle(Canvas2.PaintStyle.FILL);
				canvas.setColor(color);
				canvas.drawRect(2, 2, width - 2, height - 2);
				// A cell past the end of the list, for example while the item count lags behind a
				// shorter list, gets only its box.
				if (index < list.size()) {
					canvas.setColor(0xffffffff);
					canvas.drawText(list.get(index).name, 8f, height / 2f);
				}
			}

			@Override
			protected void onClicked(int index, int x, int y, int w, int h) {
				List<StationInfo> list = RadioSvc.channels.getStations();
				// The same guard for taps, so a stale cell index never reaches the list.
				if (index < list.size())
					RadioSvc.jobs.play(list.get(index), -1, 0, false);
			}

			@Override
			protected void onShifted(int from, int to) {
				// A drag reorders the resolver's own list, and the grid reads that list again on
				// its next draw.
				RadioSvc.channels.move(from, to);
			}
		};
		gridHost = new BaseViewHost(this, grid);
		// Height 0 with weight 1 lets the grid take all the height the other rows leave.
		root.addView(gridHost, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

		adSlot = new RelativeLayout(this);
		int adHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
				getResources().getDisplayMetrics());
		root.addView(adSlot, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, adHeight));
		// Started here; onResume, onPause and onDestroy then resume, pause and stop it.
		adPage = new AdPageView("hk", new AdContext(this, adSlot), false);
		adPage.start();

		setContentView(root);
		// Listeners are added after setContentView because their callbacks touch the views;
		// showStations then sets the first item count.
		RadioSvc.channels.addListener(listObserver);
		RadioSvc.wakeup.addListener(wakeupListener);
		RadioSvc.nowPlaying.addListener(infoListener);
		showStations();

		// An answer to an earlier request arrives through onRequestPermissionsResult.
		storageAllowed = permissions.requestWriteStorage(true, new PermissionHelper.Callback() {
			@Override
			public void onResult(String[] perms, boolean[] results) {
				storageAllowed = results.length > 0 && results[0];
			}
		});
	}

	private void showWakeupTime(long time) {
		wakeupButton.setText(time == -1 ? getString(R.string.action_wakeup)
				: getString(R.string.action_wakeup_at, getString(R.string.action_wakeup), time));
	}

	private void showStations() {
		// The item count follows the station list size, and the host is invalidated so the grid
		// draws again with it.
		grid.getController().setItemCount(RadioSvc.channels.getStations().size());
		gridHost.invalidate();
	}

	@Override
	protected void onResume() {
		super.onResume();
		RadioSvc.currentActivity = this;
		adPage.resume();
		RadioSvc.wakeup.resumeAfterPermission();
	}

	@Override
	protected void onPause() {
		adPage.pause();
		// Another activity may already have registered itself as current, so only this activity's
		// own entry is cleared.
		if (RadioSvc.currentActivity == this)
			RadioSvc.currentActivity = null;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		adPage.stop();
		// The services outlive the activity and the listeners hold it, so every listener added in
		// onCreate is removed here.
		RadioSvc.channels.removeListener(listObserver);
		RadioSvc.wakeup.removeListener(wakeupListener);
		RadioSvc.nowPlaying.removeListener(infoListener);
		if (RadioSvc.mainActivity == this)
			RadioSvc.mainActivity = null;
		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] perms, int[] results) {
		super.onRequestPermissionsResult(requestCode, perms, results);
		permissions.onRequestPermissionsResult(requestCode, perms, results);
	}
}
