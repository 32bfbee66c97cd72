/*
 * Robolectric tests that drive the app's real RadioSvc parts. They check what the ad bridge
 * reports through AdModule's recorded event strings and its host: player states, now-playing
 * lines, settings flags, group changes and mode, plus the host's station entries and profile. Each
 * test starts with the fresh bridge from bridgeThisApp.
 */
package app.icons;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.wxyz.radio.mgr.RadioSvc;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.RadioState.LogLevel;
import app.RadioState.PlayState;
import app.RadioState.ServiceState;

@RunWith(RobolectricTestRunner.class)
public class AdBridgeTest {

	/** The recorded events without the now-playing ones, which arrive from the source's own thread. */
	private static List<String> events() {
		List<String> list = new ArrayList<>(AdModule.getEvents());
		list.removeIf(e -> e.startsWith("onProvider"));
		return list;
	}

	/**
	 * Robolectric makes a new RadioSvc for each test but keeps RadioAds' static bridge, which
	 * listens to the first test's parts; a fresh bridge listens to this test's.
	 */
	@Before
	public void bridgeThisApp() throws Exception {
		// The private static field "bridge" is replaced by reflection before init, so init
		// registers the new bridge.
		Field f = RadioAds.class.getDeclaredField("bridge");
		f.setAccessible(true);
		f.set(null, new AdBridge());
		RadioAds.init(RuntimeEnvironment.getApplication());
	}

	private static SettingsHolder settings() {
		return AppContext.getInstance().getPreferences().getSettings();
	}

	@Test
	public void appStartFeedsTheModule() throws Exception {
		StateTracker.Host host = AdModule.getHost();
		StationInfo jazz = RadioSvc.channels.getStations().get(0);
		// A local HTTP server on a free port (0) serves the line "Artist - Song" as the station's
		// text metadata, so the now-playing fetch needs no network.
		HttpServer np = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		np.createContext("/", ex -> {
			ex.sendResponseHeaders(200, 0);
			ex.getResponseBody().write("Artist - Song\n".getBytes());
			ex.close();
		});
		np.start();
		jazz.metaType = "text";
		jazz.metaTarget = "http://127.0.0.1:" + np.getAddress().getPort() + "/np";
		// Robolectric's player prepares a source only if media info is registered for it: 60000 ms
		// duration and 0 ms preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(jazz.url), new ShadowMediaPlayer.MediaInfo(60000, 0));
		RadioSvc.player.play(jazz, 0, 0);
		// Up to 500 rounds of about 10 ms, roughly 5 s, running the main looper until the player
		// is PLAYING and an onProvider event has arrived. The event shows as events() being
		// shorter than the full list.
		for (int i = 0; i < 500 && (RadioSvc.player.getState() != PlayerService.PLAYING || events().size() == AdModule.getEvents().size()); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		np.stop(0);
		// Checked on the full list, since events() drops onProvider entries.
		assertTrue(AdModule.getEvents().contains("onProvider jazz|Song|-|null"));
		AdStatus status = host.getSettings();
		assertEquals("jazz", status.currentId);
		assertEquals(PlayState.PLAYING, status.playState);
		assertEquals(ServiceState.STARTED, status.serviceState);
		RadioSvc.player.pause();
		assertEquals(PlayState.PAUSED, host.getSettings().playState);
		RadioSvc.player.stop();

		// Flags 0x400, 0x200 and 2 each give one event, "onOpen st1", "onSave lg1" and "onLog u1";
		// setting again from get() keeps the same values.
		settings().set(new UserSettings("st1", "lg1", "u1", 1, "MY"), 0x400);
		settings().set((UserSettings) settings().get(), 0x200);
		settings().set((UserSettings) settings().get(), 2);
		// Adding and then removing a group gives the two "onReset" events.
		SpecialChannel group = new SpecialChannel();
		AppContext.getInstance().getLibrary().getGroups().add(group);
		AppContext.getInstance().getLibrary().getGroups().remove(group);
		RadioAds.setLevel(LogLevel.CHN);
		// Order: connection and play states up to PAUSED, then stop disconnects and ends the
		// service, then the settings, group and mode events.
		assertEquals(Arrays.asList("onClose", "onConnection CONNECTING 0 0 -1", "onConnection CONNECTED 0 1 -1",
				"onPlayState PREPARING jazz", "onStatus STARTED", "onPlayState PLAYING jazz", "onPlayState PAUSED jazz",
				"onConnection DISCONNECTED 0 1 -1", "onPlayState STOPPED jazz", "onStatus STOPPED",
				"onOpen st1", "onSave lg1", "onLog u1", "onReset", "onReset", "onMode CHN"), events());

		assertEquals(ServiceState.STOPPED, host.getSettings().serviceState);
		AdSettings history = host.getHistory();
		assertEquals("st1", history.storeId);
		assertEquals("st1", history.store.uid);
		assertEquals("lg1", history.log.uid);
		assertSame(history.store, host.getStore("st1"));
		AdProfile profile = host.getSnapshot();
		assertEquals(LogLevel.CHN, profile.mode);
		assertEquals("u1", profile.userId);
		assertEquals("MY", profile.homeRegion);
		assertEquals("MY", profile.getRegions().get(profile.getRegionKey()));
		ChannelEntry[] items = host.getItems();
		// Five entries for the resolver's starting stations, jazz first.
		assertEquals(5, items.length);
		assertEquals("jazz", items[0].uid);
	}

	@Test
	public void nowPlayingPrefersSongAndSplitsSlotLines() throws Exception {
		// The bridge's listener is found in the service's private list by its enclosing class, so
		// onInfo can be called directly, in a fixed order, on this thread.
		Field f = NowPlayingService.class.getDeclaredField("listeners");
		f.setAccessible(true);
		InfoListener bridge = null;
		for (Object l : (List<?>) f.get(RadioSvc.nowPlaying)) {
			if (l.getClass().getEnclosingClass() == AdBridge.class)
				bridge = (InfoListener) l;
		}
		SongInfo song = new SongInfo();
		song.title = "A";
		song.subtitle = "B";
		song.details = "D";
		// Start and end are minutes of the day: 540 and 600 appear as "09:00" and "10:00" in the
		// expected event.
		ProgrammeSlot slot = new ProgrammeSlot(540, 600, "News", TimeZone.getDefault());
		bridge.onInfo("k", song, slot, null);
		song.title = null;
		song.details = null;
		song.subtitle = "Live";
		bridge.onInfo("k", song, null, null);
		song.title = "A";
		song.subtitle = null;
		bridge.onInfo("k", song, null, null);
		bridge.onInfo("k", null, slot, null);
		bridge.onInfo("k", null, new ProgrammeSlot(0, 60, "Night", TimeZone.getDefault()) {
			@Override
			public String format(TimeZone tz) {
				return title;
			}
		}, null);
		bridge.onInfo("k", null, null, null);
		// A song wins over the slot. A song without a title moves its subtitle up. A title without
		// a subtitle shows "-". A slot alone reports its title and then its times. A format
		// without a line break leaves the second field null, and no song and no slot give
		// "onProvider null".
		assertEquals(Arrays.asList("onProvider k|A|B|D", "onProvider k|Live|null|null", "onProvider k|A|-|null",
				"onProvider k|News|09:00 10:00|null", "onProvider k|Night|null|null", "onProvider null"),
				AdModule.getEvents());
	}

	@Test
	public void settingsReportOnlyTheFirstFlagInOrder() {
		UserSettings s = new UserSettings("st", "lg", "u", 0, "HK");
		// Only the first set flag counts, in the order 0x400, 0x200, 2: the four calls give open,
		// save, log and nothing, since 0x100 and 1 report nothing.
		settings().set(s, 0x400 | 0x200 | 2);
		settings().set(s, 0x200 | 2);
		settings().set(s, 2 | 1);
		settings().set(s, 0x100 | 1);
		assertEquals(Arrays.asList("onOpen st", "onSave lg", "onLog u"), AdModule.getEvents());
	}

	@Test
	public void hostLabelsDescriptionsAndModes() {
		StateTracker.Host host = AdModule.getHost();
		for (ChannelEntry e : host.getItems()) {
			StationInfo s = (StationInfo) e.data;
			// Uids starting with "my" or "sg" put the name first and the group second; the others
			// put the group first.
			boolean byName = e.uid.startsWith("my") || e.uid.startsWith("sg");
			assertEquals(byName ? s.name : s.group, e.title);
			assertEquals(byName ? s.group : s.name, e.subtitle);
			assertEquals(s.description, e.details);
		}
		assertEquals("Music", host.getChildren("Music")[1].title);
		assertEquals("classic", host.getChildren("Music")[1].uid);

		StationInfo plain = RadioSvc.channels.getStations().get(0);
		// With no group, the root falls into "default", takes the name as title and moves the
		// description to subtitle, leaving details null; describeItem with 1 returns that line.
		plain.group = null;
		plain.description = "One line";
		ChannelEntry[] roots = host.getRoots();
		assertEquals("default", roots[0].group);
		assertEquals("Jazz Stream", roots[0].title);
		assertEquals("One line", roots[0].subtitle);
		assertNull(roots[0].details);
		assertEquals("News", roots[1].subtitle);
		assertEquals("A PLS playlist", roots[1].details);
		assertEquals("One line", host.describeItem(roots[0], 1));

		// INFO shows as CHN; a user without an id gets the app's default one
		assertEquals(LogLevel.CHN, host.getSnapshot().displayMode);
		assertEquals(LogLevel.INFO, host.getSnapshot().mode);
		assertEquals(RadioSvc.getDefaultUserId(), host.getSnapshot().userId);
		// Mode index -3 leaves the mode at INFO, and a null store id leaves the history's store
		// null.
		settings().set(new UserSettings(null, null, null, -3, "MY"), 0);
		assertEquals(LogLevel.INFO, host.getSnapshot().mode);
		assertNull(host.getHistory().store);
	}
}
