package com.sqgy.bestradios;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sqgy.hongkongradio.R;
import com.wxyz.radio.mgr.RadioSvc;

import java.util.List;

import app.icons.AdContext;
import app.icons.AdPageView;
import app.icons.BaseViewHost;
import app.icons.Canvas2;
import app.icons.GridView;
import app.icons.PermissionHelper;
import app.icons.PlaylistObserver;
import app.icons.StationInfo;

/**
 * The app's screen: the wake-up button, the station grid (a tap plays a station, a drag moves
 * it) and one ad slot. It asks for write-storage permission through PermissionHelper.
 */
public class MainActivity extends Activity {

	public final PermissionHelper permissions = new PermissionHelper();

	public Button wakeupButton;
	public GridView grid;
	public BaseViewHost gridHost;
	public RelativeLayout adSlot;
	public AdPageView adPage;
	/** Whether the app may write to shared storage, as the permission request answered. */
	public boolean storageAllowed;

	private final PlaylistObserver listObserver = new PlaylistObserver() {
		@Override
		public void onUpdated() {
			runOnUiThread(() -> showStations());
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RadioSvc.mainActivity = this;
		RadioSvc.currentActivity = this;

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);

		wakeupButton = new Button(this);
		wakeupButton.setText(R.string.action_wakeup);
		wakeupButton.setOnClickListener(v -> RadioSvc.wakeup.start2(this));
		root.addView(wakeupButton, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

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
				if (index < list.size()) {
					canvas.setColor(0xffffffff);
					canvas.drawText(list.get(index).name, 8f, height / 2f);
				}
			}

			@Override
			protected void onClicked(int index, int x, int y, int w, int h) {
				List<StationInfo> list = RadioSvc.channels.getStations();
				if (index < list.size())
					RadioSvc.jobs.play(list.get(index), -1, 0, false);
			}

			@Override
			protected void onShifted(int from, int to) {
				RadioSvc.channels.move(from, to);
			}
		};
		gridHost = new BaseViewHost(this, grid);
		root.addView(gridHost, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

		adSlot = new RelativeLayout(this);
		int adHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
				getResources().getDisplayMetrics());
		root.addView(adSlot, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, adHeight));
		adPage = new AdPageView("hk", new AdContext(this, adSlot), false);
		adPage.start();

		setContentView(root);
		RadioSvc.channels.addListener(listObserver);
		showStations();

		// An answer to an earlier request arrives through onRequestPermissionsResult.
		storageAllowed = permissions.requestWriteStorage(true, (perms, results) ->
				storageAllowed = results.length > 0 && results[0]);
	}

	private void showStations() {
		grid.getController().setItemCount(RadioSvc.channels.getStations().size());
		gridHost.invalidate();
	}

	@Override
	protected void onResume() {
		super.onResume();
		RadioSvc.currentActivity = this;
		adPage.resume();
	}

	@Override
	protected void onPause() {
		adPage.pause();
		if (RadioSvc.currentActivity == this)
			RadioSvc.currentActivity = null;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		adPage.stop();
		RadioSvc.channels.removeListener(listObserver);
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
