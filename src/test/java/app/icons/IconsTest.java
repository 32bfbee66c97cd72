/*
 * Robolectric tests for loading icons, using a local HTTP server that stands in as the mirror and
 * as the default proxy for every connection. The server records hits per path and serves a blank
 * 24x16 PNG only at /3201/logo.png. The tests cover several behaviours of IconService's loader. It
 * fetches an icon once and then answers from memory or from a saved file. It records keys the
 * mirror lacks so they are not fetched again until reset. Over capacity, its queue throws
 * IconException. Its single worker loads icons in turn. The memory cache of CachedIconLoader holds
 * three icons.
 */
package app.icons;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import com.wxyz.radio.mgr.RadioSvc;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The mirrors IconService names are reached through an HTTP proxy on this machine (the mirror
 * server below), so their host names never leave it; the https mirror fails at the proxy.
 */
@RunWith(RobolectricTestRunner.class)
public class IconsTest {
	private HttpServer mirror;
	/**
	 * Concurrent because server handler threads write counts while the test thread reads them.
	 */
	private final Map<String, Integer> hits = new ConcurrentHashMap<>();
	private ProxySelector oldProxy;
	private byte[] png;

	@Before
	public void startMirror() throws IOException {
		BufferedImage img = new BufferedImage(24, 16, BufferedImage.TYPE_INT_ARGB);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		png = out.toByteArray();
		mirror = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mirror.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			hits.merge(path, 1, Integer::sum);
			// Every other path gets a 404 with no body, but is still counted in hits.
			boolean found = "/3201/logo.png".equals(path);
			ex.sendResponseHeaders(found ? 200 : 404, found ? png.length : -1);
			if (found) {
				try (OutputStream os = ex.getResponseBody()) {
					os.write(png);
				}
			}
			ex.close();
		});
		mirror.start();
		oldProxy = ProxySelector.getDefault();
		// The previous selector is saved so that stopMirror can restore it; otherwise later tests
		// would keep going through a stopped proxy.
		ProxySelector.setDefault(ProxySelector.of(mirror.getAddress()));
	}

	@After
	public void stopMirror() {
		ProxySelector.setDefault(oldProxy);
		mirror.stop(0);
	}

	static class Result implements IconCallback {
		/**
		 * A latch with count 1 is released by the first callback, and the image is held atomically
		 * because onIcon may run on a loader thread.
		 */
		final CountDownLatch done = new CountDownLatch(1);
		final AtomicReference<Image> icon = new AtomicReference<>();

		@Override
		public void onIcon(String key, Image image) {
			icon.set(image);
			done.countDown();
		}

		Image await() throws InterruptedException {
			// Fails the test if no callback arrives within 20 s, instead of blocking forever.
			assertTrue("no callback", done.await(20, TimeUnit.SECONDS));
			return icon.get();
		}
	}

	private static File iconDir(String name) {
		// The err and save directories sit under IconSvc in the app directory. The tests inspect
		// them to see the file cache and the noted misses.
		return new File(AppContext.getInstance().getStorage().getAppDir(), "IconSvc/" + name);
	}

	@Test
	public void loadsFromMirrorThenMemoryThenFileCache() throws Exception {
		IconLoader loader = RadioSvc.icons.getLoader();
		Result first = new Result();
		// The first lookup returns null at once and delivers the icon later through the callback.
		assertNull(loader.findIcon("logo.png", 24, first));
		Image icon = first.await();
		assertEquals(24, icon.getWidth());
		assertEquals(16, icon.getHeight());
		assertTrue(icon.getNative() instanceof android.graphics.Bitmap);
		assertEquals(1, (int) hits.get("/3201/logo.png"));

		// the memory cache answers at once at that width
		assertSame(icon, loader.findIcon("logo.png", 24, new Result()));

		// with the mirror gone, a new service finds the saved file
		mirror.stop(0);
		Result again = new Result();
		// A new service with a fresh memory cache must answer from the saved file, because the
		// stopped mirror cannot serve it; the hit count staying at 1 confirms this.
		assertNull(new IconService(null).getLoader().findIcon("logo.png", 24, again));
		assertEquals(24, again.await().getWidth());
		assertEquals(1, (int) hits.get("/3201/logo.png"));
	}

	@Test
	public void keyNoMirrorHasIsNotedAndNotFetchedAgainUntilReset() throws Exception {
		IconService service = RadioSvc.icons;
		Result miss = new Result();
		assertNull(service.getLoader().findIcon("none.png", 24, miss));
		assertNull(miss.await());
		assertTrue(new File(iconDir("err"), "none.png").exists());
		// The test records the count rather than assuming 1, and later compares against it.
		int fetched = hits.get("/3201/none.png");

		Result retry = new Result();
		service.getLoader().findIcon("none.png", 24, retry);
		assertNull(retry.await());
		// The count is unchanged, so the noted miss was answered without contacting the mirror.
		assertEquals(fetched, (int) hits.get("/3201/none.png"));

		// reset empties both directories, so the next lookup goes back to the mirror and raises
		// the count.
		service.reset();
		assertEquals(0, iconDir("err").list().length);
		assertEquals(0, iconDir("save").list().length);
		Result afterReset = new Result();
		service.getLoader().findIcon("none.png", 24, afterReset);
		assertNull(afterReset.await());
		assertTrue(hits.get("/3201/none.png") > fetched);
	}

	@Test
	public void fullQueueGivesIconException() throws Exception {
		final CountDownLatch started = new CountDownLatch(1);
		final CountDownLatch release = new CountDownLatch(1);
		IconSource blocking = (key, w, h) -> {
			started.countDown();
			release.await();
			return null;
		};
		// A BoundedTaskQueue of (1, 1) gives one place. While "a" blocks in the source, "b" takes
		// that place, and "c" must be refused.
		IconLoader loader = new IconLoader(new BoundedTaskQueue(1, 1), new PriorityTaskQueue(Thread.NORM_PRIORITY), blocking, null);
		loader.findIcon("a", 8, new Result());
		assertTrue(started.await(5, TimeUnit.SECONDS));
		loader.findIcon("b", 8, new Result()); // fills the one place while "a" loads
		try {
			loader.findIcon("c", 8, new Result());
			fail("queue took a task past its capacity");
		} catch (IconException expected) {
		} finally {
			// Releases the blocked load so its worker thread can finish after the test.
			release.countDown();
		}
	}

	@Test
	public void oneWorkerLoadsQueuedIconsInTurn() throws Exception {
		final java.util.List<String> order = java.util.Collections.synchronizedList(new java.util.ArrayList<>());
		final java.util.concurrent.atomic.AtomicInteger loading = new java.util.concurrent.atomic.AtomicInteger();
		IconSource slow = (key, w, h) -> {
			// Each key is tagged with the number of loads running; "a1" then "b1" shows that "b"
			// started only after "a" had finished.
			order.add(key + loading.incrementAndGet());
			Thread.sleep(200);
			loading.decrementAndGet();
			return new BitmapImage(android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888));
		};
		IconLoader loader = new IconLoader(new BoundedTaskQueue(1, 10), new PriorityTaskQueue(Thread.NORM_PRIORITY), slow, null);
		Result a = new Result(), b = new Result();
		loader.findIcon("a", 8, a);
		loader.findIcon("b", 8, b);
		a.await();
		b.await();
		assertEquals(java.util.Arrays.asList("a1", "b1"), order);
	}

	@Test
	public void memoryCacheKeepsThreeIcons() throws Exception {
		Image[] icons = new Image[4];
		// The key's second character selects the icon, so "k2" returns icons[2].
		CachedIconLoader cache = new CachedIconLoader(new BoundedTaskQueue(1, 10), (key, w, h) -> icons[key.charAt(1) - '0']);
		for (int i = 0; i < 4; i++) {
			icons[i] = new BitmapImage(android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888));
			Result r = new Result();
			assertNull(cache.findIcon("k" + i, 8, 8, r));
			assertSame(icons[i], r.await());
		}
		assertSame(icons[3], cache.findIcon("k3", 8, 8, new Result()));
		// A request at 0 by 0 still returns the cached k1.
		assertSame(icons[1], cache.findIcon("k1", 0, 0, new Result()));
		// After four loads into a three-icon cache, k0, the oldest, is gone, so the lookup returns
		// null.
		assertNull(cache.findIcon("k0", 8, 8, new Result())); // the oldest was dropped
	}
}
