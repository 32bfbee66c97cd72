/*
 * Drives the radio app end to end under Robolectric, from a tap on the station grid to the
 * player's states and listener callbacks. Before each test, a loopback HttpServer serves whatever
 * the `pages` map holds, ShadowMediaPlayer is told that the stream named by the served playlist
 * prepares at once, and two test stations are put at the front of RadioSvc's static station list.
 * A PlayerListener appends every callback to `events`, so tests can check both the player state
 * and the order of notifications. Playback is started by a simulated tap or by RadioSvc.jobs.play,
 * then awaited with waitUntil, which runs main-looper work while background fetches finish.
 */
package app.icons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.sqgy.bestradios.MainActivity;
import com.sun.net.httpserver.HttpServer;
import com.wxyz.radio.mgr.RadioSvc;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

	private HttpServer server;
	private MainActivity activity;
	/**
	 * Filled by the listener registered in setUp, in callback order; several tests compare exact
	 * sublists of it.
	 */
	private final List<String> events = new ArrayList<>();
	/**
	 * Concurrent because the server's handler thread reads it while tests add pages after the
	 * server has started.
	 */
	private final Map<String, byte[]> pages = new ConcurrentHashMap<>();
	private String base;

	@Before
	public void setUp() throws Exception {
		// Port 0 takes any free port, so `base` must be built from the address the server actually
		// bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		// The single relative entry, taken against the playlist's address, is base + "/live.mp3",
		// the source registered with ShadowMediaPlayer below.
		pages.put("/live.m3u8", "#EXTM3U\nlive.mp3\n".getBytes());
		server.createContext("/", ex -> {
			byte[] body = pages.get(ex.getRequestURI().getPath());
			// A length of -1 tells HttpServer there is no body, so unknown paths get a bare 404.
			ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null)
				ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		// The audio device: the stream the playlist names prepares at once and lasts an hour.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + "/live.mp3"),
				new ShadowMediaPlayer.MediaInfo(3600000, 0));

		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		StationInfo local = new StationInfo("local", "Local");
		local.type = "m3u8";
		local.url = "0*" + base + "/live.m3u8";
		// Its playlist path is never put in `pages`, so fetching it always gets a 404;
		// missingStreamGivesNotFound relies on this.
		StationInfo gone = new StationInfo("gone", "Gone");
		gone.type = "pls";
		gone.argument = base + "/missing.pls";
		// Inserting at 0 and 1 shifts every shipped station up by two, which is why tests index
		// shipped stations from 2.
		RadioSvc.channels.getStations().add(0, local);
		RadioSvc.channels.getStations().add(1, gone);
		RadioSvc.player.addListener(new PlayerListener() {
			public void onConnecting(String uid, int index, ResolverRequest rq, int code) { events.add("connecting"); }
			public void onPreparing() { events.add("preparing"); }
			public void onPrepared() { events.add("prepared"); }
			public void onStarted() { events.add("started"); }
			public void onPlaying() { events.add("playing"); }
			public void onPaused() { events.add("paused"); }
			public void onStopped() { events.add("stopped"); }
			public void onComplete() { events.add("complete"); }
			// The code is kept in the entry so a test can look for one specific error.
			public void onError(String message, int code) { events.add("error " + code); }
		});
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/**
	 * Polls for up to ten seconds; idling the main looper each round lets callbacks posted from
	 * background threads run, and the sleep gives the server thread time. On timeout the assertion
	 * message carries the state and the events seen so far.
	 */
	private void waitUntil(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("state " + RadioSvc.player.getState() + " events " + events, done.getAsBoolean());
	}

	/**
	 * Both events share one timestamp and aim at the cell's centre, e.g. left 0 and width 100 give
	 * x = 50.
	 */
	private void touch(int action, IntRect cell) {
		long now = SystemClock.uptimeMillis();
		activity.gridHost.dispatchTouchEvent(MotionEvent.obtain(now, now, action,
				cell.left + cell.getWidth() / 2f, cell.top + cell.getHeight() / 2f, 0));
	}

	/**
	 * Cell 0 shows the "local" station inserted at index 0; a DOWN followed by an UP at the same
	 * point makes the tap.
	 */
	private void playLocal() throws InterruptedException {
		IntRect cell = new IntRect();
		activity.grid.getController().getCellRect(0, cell);
		touch(MotionEvent.ACTION_DOWN, cell);
		touch(MotionEvent.ACTION_UP, cell);
		waitUntil(() -> RadioSvc.player.getState() == PlayerService.PLAYING);
	}

	@Test
	public void startShowsStationsAdSlotAndWakeupButton() {
		Application app = RuntimeEnvironment.getApplication();
		assertSame(app, RadioSvc.getInstance());
		assertSame(activity, RadioSvc.mainActivity);
		assertSame(activity, RadioSvc.currentActivity);
		// Two test stations in front of the five shipped ones, of five stream types.
		List<StationInfo> list = RadioSvc.channels.getStations();
		// Two test stations plus five shipped ones.
		assertEquals(7, list.size());
		assertEquals(Arrays.asList(null, "pls", "m3u8", "asx"),
				Arrays.asList(list.get(2).type, list.get(3).type, list.get(4).type, list.get(5).type));
		assertEquals("Wake-up timer", activity.wakeupButton.getText().toString());
		assertNotNull(activity.adSlot.getParent());
		assertTrue(activity.gridHost.getWidth() > 0);
	}

	@Test
	public void tapPlaysStationAndTellsListenersInOrder() throws Exception {
		playLocal();
		// playLocal always leaves these five events first, which
		// pauseResumeAndStopReportTheirStates skips with subList(5, ...).
		assertEquals(Arrays.asList("connecting", "preparing", "prepared", "started", "playing"), events);
		assertEquals("local", RadioSvc.player.getCurrent().uid);
		// The served playlist lists exactly one stream.
		assertEquals(1, RadioSvc.player.getStreamCount());
		assertEquals(0, RadioSvc.player.getStreamIndex());
		assertTrue(RadioSvc.session.isActive());
		ChannelItem first = AppContext.getInstance().getChannelHistory().getItems().get(0);
		assertEquals("local", first.getSource().getKey());
	}

	@Test
	public void tapShowsWhatTheStationPlaysAndItsCover() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A real 4x4 PNG, so the cover fetched from the metadata can be decoded into a drawable.
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		pages.put("/cover.png", png.toByteArray());
		pages.put("/np", ("{\"a\":\"Artist\",\"t\":\"Song\",\"c\":\"" + base + "/cover.png\"}").getBytes());
		StationInfo local = RadioSvc.channels.getStations().get(0);
		local.metaType = "json";
		local.metaTarget = base + "/np";
		// These properties map the artist, title and cover fields to the JSON keys a, t and c
		// served at /np.
		local.properties.setProperty("artist", "a");
		local.properties.setProperty("title", "t");
		local.properties.setProperty("cover", "c");
		playLocal();
		waitUntil(() -> activity.cover.getDrawable() != null);
		// Artist and title are joined with an en dash between spaces.
		assertEquals("Artist \u2013 Song", activity.nowPlayingText.getText().toString());
		RadioSvc.player.stop();
	}

	@Test
	public void shippedStationPlaysTheLinkItsPropertiesSelect() throws Exception {
		pages.put("/pop.html", ("<p><a href=\"" + base + "/live.mp3\">listen</a>").getBytes());
		// Index 6 is the last of the five shipped stations, after the two test ones.
		StationInfo pop = RadioSvc.channels.getStations().get(6);
		assertEquals("pop", pop.id);
		pop.url = base + "/pop.html"; // the page on this machine; begin and end come from the list
		RadioSvc.jobs.play(pop, -1, 0, false);
		waitUntil(() -> RadioSvc.player.getState() == PlayerService.PLAYING);
	}

	@Test
	public void missingStreamGivesNotFound() throws Exception {
		// Index 1 is "gone", whose playlist gets a 404; the player reports NOT_FOUND and completes
		// without ever preparing, and ends up idle.
		RadioSvc.jobs.play(RadioSvc.channels.getStations().get(1), -1, 0, false);
		waitUntil(() -> events.contains("complete"));
		assertTrue(events.contains("error " + PlayErrors.NOT_FOUND));
		assertFalse(events.contains("prepared"));
		assertEquals(PlayerService.IDLE, RadioSvc.player.getState());
	}

	@Test
	public void pauseResumeAndStopReportTheirStates() throws Exception {
		playLocal();
		RadioSvc.volumeCtl.pause();
		assertEquals(PlayerService.PAUSED, RadioSvc.player.getState());
		RadioSvc.player.start();
		assertTrue(RadioSvc.volumeCtl.isPlaying());
		RadioSvc.player.stop();
		assertEquals(PlayerService.IDLE, RadioSvc.player.getState());
		assertEquals(Arrays.asList("paused", "playing", "stopped", "complete"), events.subList(5, events.size()));
		assertFalse(RadioSvc.session.isActive());
	}

	@Test
	public void sleepTimerStopsAfterItsMinutes() throws Exception {
		playLocal();
		// Two minutes is 120 s: after 119 s playback continues, and after 121 s the timer has
		// stopped it.
		RadioSvc.sleepTimer.start(2);
		long stamp = RadioSvc.sleepTimer.getStamp();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(119));
		assertEquals(PlayerService.PLAYING, RadioSvc.player.getState());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(PlayerService.IDLE, RadioSvc.player.getState());
		RadioSvc.sleepTimer.start(2);
		// Restarting the timer gives it a new stamp.
		assertTrue(RadioSvc.sleepTimer.getStamp() != stamp);
	}

	@Test
	public void permissionAnswersReachTheStartRequest() {
		// The start asked once through the current activity; the denial comes back through it.
		ShadowActivity.PermissionsRequest rq = shadowOf(activity).getLastRequestedPermission();
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, rq.requestedPermissions[0]);
		activity.onRequestPermissionsResult(rq.requestCode, rq.requestedPermissions,
				new int[] { PackageManager.PERMISSION_DENIED });
		assertFalse(activity.storageAllowed);

		// Storage is still not granted, so a new activity asks again, and a granted answer sets
		// its flag.
		MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
		rq = shadowOf(second).getLastRequestedPermission();
		second.onRequestPermissionsResult(rq.requestCode, rq.requestedPermissions,
				new int[] { PackageManager.PERMISSION_GRANTED });
		assertTrue(second.storageAllowed);

		// Once granted, the start reports it and asks nothing.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		MainActivity third = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(third.storageAllowed);
		assertEquals(null, shadowOf(third).getLastRequestedPermission());
	}
}
