/*
 * Robolectric tests for the ad page, covering five cases: choosing a provider by weight, moving
 * through providers that do not fill until a fallback view is shown, earning an ad-free state by
 * leaving the app after a click, losing it through quick clicks, and fetching the encrypted
 * configuration from a local HTTP server. page(r) builds an AdPageView whose random pick is fixed
 * to r and records each provider it tries into shown. click and idle then drive the banner's
 * listener and the main looper clock. The fields slot and shown and the static BannerView.testFill
 * are shared by each test's steps, and tearDown resets testFill.
 */
package app.icons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.sqgy.bestradios.MainActivity;
import com.sun.net.httpserver.HttpServer;
import com.wxyz.radio.mgr.RadioSvc;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// AdPageView.now() reads System.currentTimeMillis(); instrumenting the class puts it on Robolectric's clock.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "app.icons.AdPageView")
public class AdsTest {

	/**
	 * Collects providers in call order across every page a test builds, so a test can assert the
	 * whole sequence of attempts.
	 */
	private final List<String> shown = new ArrayList<>();
	/**
	 * Overwritten by each page() call, so click and the child-count checks always refer to the
	 * most recently built page.
	 */
	private RelativeLayout slot;

	@After
	public void tearDown() {
		// Without this reset, a test that turned fill on would leak it into
		// noFillMovesOnThenFallsBack, which needs banners to stay empty.
		BannerView.testFill = false;
	}

	@Test
	public void mainActivityShowsBanner() {
		BannerView.testFill = true;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle(Duration.ofSeconds(1));
		assertTrue(main.adSlot.getChildAt(0) instanceof BannerView);
	}

	@Test
	public void weightsPickTheProvider() throws Exception {
		// With weights 30 and 70, the test expects a pick of 29 to land in the first range, giving
		// admob, and a pick of 30 to land in the second, giving secondary.
		writeConfig(config(new IconProvider("admob", 30), new IconProvider("secondary", 70)));
		BannerView.testFill = true;
		page(29).start();
		page(30).start();
		idle(Duration.ofSeconds(1));
		assertEquals(Arrays.asList("admob", "secondary"), shown);
	}

	@Test
	public void noFillMovesOnThenFallsBack() throws Exception {
		// testFill stays false, so neither banner fills; secondary is still tried despite weight
		// 0, and only then does the fallback view go into the slot.
		writeConfig(config(new IconProvider("admob", 5), new IconProvider("secondary", 0)));
		page(0).start();
		idle(Duration.ofSeconds(1));
		assertEquals(Arrays.asList("admob", "secondary", "fallback"), shown);
		assertTrue(slot.getChildAt(0) instanceof FallbackProvider.FallbackContentView);
	}

	@Test
	public void heldClickGivesAdFreeThatSurvivesRestart() {
		BannerView.testFill = true;
		AdPageView page = page(0);
		page.start();
		idle(Duration.ofSeconds(1));
		// The click starts at t=1 s and the user returns at t=8 s. The banner is still present at
		// t=307 s but gone by t=309 s.
		click(Duration.ofSeconds(7));
		idle(Duration.ofSeconds(299));
		assertEquals(1, slot.getChildCount());
		idle(Duration.ofSeconds(2));
		assertEquals(0, slot.getChildCount());

		page.stop();
		// A new page in a fresh slot shows nothing, so the ad-free state outlives the page object
		// that earned it.
		page(0).start();
		assertEquals(0, slot.getChildCount());
	}

	/** Four quick clicks punish; a click held past viewSec then earns no ad-free state. */
	@Test
	public void quickClicksPunishAndEarnNoReward() {
		BannerView.testFill = true;
		page(0).start();
		idle(Duration.ofSeconds(1));
		for (int i = 0; i < 4; i++)
			click(Duration.ofSeconds(1));
		// Four returns after 1 s each are followed by a 10 s click. Even after 400 s the banner is
		// still there, so that click earned no ad-free state.
		idle(Duration.ofSeconds(300));
		click(Duration.ofSeconds(10));
		idle(Duration.ofSeconds(400));
		assertEquals(1, slot.getChildCount());
	}

	@Test
	public void configRoundTrip() throws Exception {
		IconSourceConfig cfg = config(new IconProvider("secondary", 3));
		// Set so that the equality check also covers settings, not only the provider list.
		cfg.settings.rewWait = 42;
		byte[] body = encrypt(cfg);
		// Port 0 lets the OS choose a free port. The handler serves the encrypted body only at
		// /ads/hk-ads; any other path gets a 404 with no body, because a length of -1 means no
		// body.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			boolean ok = ex.getRequestURI().getPath().equals("/ads/hk-ads");
			ex.sendResponseHeaders(ok ? 200 : 404, ok ? body.length : -1);
			if (ok)
				ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		try {
			File dir = new File(RadioSvc.getContext().getCacheDir(), "cfg");
			ConfigSource source = new ConfigSource(dir, "http://127.0.0.1:" + server.getAddress().getPort());
			ConfigFetcher fetcher = new ConfigFetcher("hk", source);
			// The fetcher finds nothing before the fetch and the identical config after it, so
			// fetch is what makes the body available to loadConfig.
			assertNull(fetcher.loadConfig());
			source.fetch("ads/hk-ads", (Long) null);
			assertEquals(cfg, fetcher.loadConfig());
			try {
				// A 404 must surface as a NetException; reaching the next line would mean the
				// failure was swallowed.
				source.fetch("ads/tw-ads", (Long) null);
				throw new AssertionError("no NetException");
			} catch (NetException expected) {
			}
		} finally {
			server.stop(0);
		}
	}

	/** A page in a fresh slot whose random pick is r; it records the providers it shows. */
	private AdPageView page(int r) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		slot = new RelativeLayout(activity);
		return new AdPageView("hk", new AdContext(activity, slot), false) {
			@Override
			public int nextRandom(int limit) {
				return r;
			}

			@Override
			public void showBanner(String provider, int s) {
				// Recorded before delegating, so a provider that fails to fill still appears in
				// the attempt order.
				shown.add(provider);
				super.showBanner(provider, s);
			}
		};
	}

	/** The shown banner is clicked, the user stays away for the given time and comes back. */
	private void click(Duration away) {
		// The cast fails unless a filled BannerView is the slot's first child, so call this only
		// after a banner has been shown.
		BannerListener banner = ((BannerView) slot.getChildAt(0)).getAdListener();
		banner.onAdLeftApplication();
		idle(away);
		banner.onAdClosed();
	}

	private static void idle(Duration d) {
		shadowOf(Looper.getMainLooper()).idleFor(d);
	}

	private static IconSourceConfig config(IconProvider... providers) {
		IconSourceConfig cfg = new IconSourceConfig();
		cfg.providers.addAll(Arrays.asList(providers));
		return cfg;
	}

	/**
	 * The config is written as UTF-8 text and encrypted with StringDecoder.TRANSFORMATION and
	 * CipherKeys.keys(), matching what the config reader is expected to decrypt.
	 */
	private static byte[] encrypt(IconSourceConfig cfg) throws Exception {
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		cfg.save().write(new PrintStream(text, true, "UTF-8"));
		Cipher cipher = Cipher.getInstance(StringDecoder.TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, CipherKeys.keys());
		return cipher.doFinal(text.toByteArray());
	}

	/** The cached configuration the page reads at start. */
	private static void writeConfig(IconSourceConfig cfg) throws Exception {
		// Same relative path as the server path in configRoundTrip; mkdirs is needed because the
		// ads directory may not exist yet.
		File file = new File(RadioSvc.getContext().getFilesDir(), "ads/hk-ads");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(encrypt(cfg));
		}
	}
}
