/*
 * Exercises the stream resolvers that MetaReaderFactory.createReader builds for each station type,
 * and the HttpFetcher2 client, against loopback servers. serve puts one handler on every server:
 * it looks the request path up in the static `pages` map, answers with its status and body, or for
 * a 3xx status with its Location, gives a 404 for unknown paths, and keeps each request body in
 * `posted`. Three servers share that map: one on a free port whose address is `base`, and one each
 * on ports 80 and 443 for resolvers that build URLs on fixed host names. start makes a key pair
 * that the HTTPS server presents and the client trusts, and stop shuts every server and puts the
 * JDK's socket factory back.
 */
package app.icons;

import static org.junit.Assert.*;

import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.*;
import javax.net.ssl.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/** Stream resolvers through MetaReaderFactory, then HttpFetcher2, against servers on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's own TLS serves the local https hosts
public class ResolversTest {
	static final Map<String, String[]> pages = new HashMap<>(); // path -> {status, body or Location}
	static final List<HttpServer> servers = new ArrayList<>();
	/**
	 * `posted` holds the body of the latest request to any server; a GET leaves it empty.
	 */
	static String posted, base;
	/**
	 * Captured when the class loads, before start swaps the default factory, so stop can restore
	 * it.
	 */
	static SSLSocketFactory jdkTls = HttpsURLConnection.getDefaultSSLSocketFactory();

	static void page(String path, String body) { pages.put(path, new String[] {"200", body}); }

	static HttpServer serve(HttpServer s) {
		s.createContext("/", x -> {
			String p = x.getRequestURI().getPath();
			posted = new String(x.getRequestBody().readAllBytes(), "UTF-8");
			String[] r = pages.getOrDefault(p, new String[] {"404", ""});
			int code = Integer.parseInt(r[0]);
			// A 3xx status, e.g. "302" with 302 / 100 = 3, sends an empty body and the second
			// element as Location; an empty body of any kind is sent with length -1, meaning no
			// body.
			byte[] b = code / 100 == 3 ? new byte[0] : r[1].getBytes("UTF-8");
			if (code / 100 == 3)
				x.getResponseHeaders().set("Location", r[1]);
			x.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		s.start();
		servers.add(s);
		return s;
	}

	@BeforeClass
	public static void start() throws Exception {
		base = "http://127.0.0.1:" + serve(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0)).getAddress().getPort();
		// -Djdk.net.hosts.file=src/test/resources/hosts (surefire's argLine) points the fixed hosts here.
		assertTrue(InetAddress.getByName("www.youtube.com").isLoopbackAddress());
		// Plain-HTTP requests that resolvers make to the fixed host names arrive here and see the
		// same `pages` map.
		serve(HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0));
		File ks = new File(Files.createTempDirectory("tls").toFile(), "k.p12");
		char[] pw = "secret".toCharArray();
		// keytool runs as a child process; the SAN entries make host-name checks pass for the
		// fixed hosts, and waitFor ensures the key store exists before it is loaded.
		new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA",
				"-alias", "t", "-dname", "CN=test", "-validity", "2", "-storetype", "PKCS12", "-keystore", ks.getPath(),
				"-storepass", "secret", "-ext", "SAN=dns:www.youtube.com,dns:www.kiss.com.tw,dns:www.raku.my,dns:www.dailymotion.com")
				.inheritIO().start().waitFor();
		KeyStore k = KeyStore.getInstance("PKCS12");
		k.load(new FileInputStream(ks), pw);
		// The one key store gives the server its key and the client its trust, so the self-signed
		// certificate is accepted.
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(k, pw);
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(k);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		s.setHttpsConfigurator(new HttpsConfigurator(ctx));
		serve(s);
		// From here on, HttpsURLConnection connections made with the default factory trust the
		// local HTTPS server.
		HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
	}

	@AfterClass
	public static void stop() {
		for (HttpServer s : servers)
			s.stop(0);
		HttpsURLConnection.setDefaultSSLSocketFactory(jdkTls);
	}

	/**
	 * Builds a throwaway station so that its type picks the reader, and runs that reader
	 * synchronously on the test thread.
	 */
	static Object call(String type, String url, String arg, Properties props) throws Exception {
		StationInfo st = new StationInfo("t", "Test");
		st.type = type;
		st.url = url;
		st.argument = arg;
		st.properties = props;
		return MetaReaderFactory.createReader(st).call();
	}

	/**
	 * Joining several URLs with spaces lets a multi-stream result be compared as one string.
	 */
	static String url(String type, String url, String arg, Properties props) throws Exception {
		return String.join(" ", ((StreamResolution) call(type, url, arg, props)).urls);
	}

	static String error(String type, String url, String arg, Properties props) {
		try {
			call(type, url, arg, props);
			return null;
		} catch (Exception e) {
			return e.getMessage();
		}
	}

	/**
	 * Properties.put takes any Object, which lets the json case nest a Properties under
	 * "fldPaths".
	 */
	static Properties props(Object... kv) {
		Properties p = new Properties();
		for (int i = 0; i < kv.length; i += 2)
			p.put(kv[i], kv[i + 1]);
		return p;
	}

	@Test
	public void requestUrlTypes() throws Exception {
		// Without a type, or with an unknown one, the station's own URL comes back unchanged.
		assertEquals("http://s/own", url(null, "http://s/own", null, null));
		assertEquals("http://s/own", url("nosuch", "http://s/own", null, null));

		page("/a.asx", "<ASX version=\"3.0\"><Entry><REF HREF=\"http://s/1\"/></Entry>\n<entry><ref href='http://s/2?a=1&amp;b=2'/></entry></ASX>");
		page("/empty.asx", "<asx><entry><title>x</title></entry></asx>");
		// Tags and attributes are matched in any case and with either quote style, and &amp; is
		// decoded; an ASX without refs fails.
		assertEquals("http://s/1 http://s/2?a=1&b=2", url("asx", base + "/a.asx", null, null));
		assertEquals("Failed", error("asx", base + "/empty.asx", null, null));

		page("/live/list.m3u8", "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=1\nlow.m3u8\n#EXT-X-STREAM-INF:BANDWIDTH=2\nhttp://s/high.m3u8\n");
		// With this prefix the first variant, "low.m3u8", is taken against the playlist's folder
		// /live/, and the station properties come back as request headers; without the prefix the
		// call fails with "E1".
		StreamResolution r = (StreamResolution) call("m3u8", "-2*" + base + "/live/list.m3u8", null, props("Referer", "r"));
		assertEquals(base + "/live/low.m3u8", r.urls[0]);
		assertEquals("r", r.headers.getProperty("Referer"));
		assertEquals("E1", error("m3u8", base + "/live/list.m3u8", null, null));

		page("/s.pls", "[playlist]\nFile1=http://s/1\nTitle1=x\nfile2=http://s/2\nFile4=http://s/4\n");
		page("/bad.pls", "[playlist]\nNumberOfEntries=0\n");
		StreamResolution pls = (StreamResolution) call("pls", null, base + "/s.pls", null);
		// Keys match in any case, yet File4, after the missing File3, is left out; the result also
		// carries a validity time in the future.
		assertEquals("http://s/1 http://s/2", String.join(" ", pls.urls));
		assertTrue(pls.validUntil > System.currentTimeMillis());
		assertEquals("Failed", error("pls", null, base + "/bad.pls", null));

		page("/tags", "<p>\n<stream>http://s/tag</stream></p>");
		assertEquals("http://s/tag", url("psr2", base + "/tags", null, props("begin", "<stream>", "end", "</stream>")));

		page("/json", "var x = {\"data\":{\"stream\":\"http://s/json\"}}");
		Properties json = props("url", base + "/json", "keyword", "=", "fldPaths", props("u", "data.stream"));
		assertEquals("http://s/json?t=1", url("json", "{u}?t=1", null, json));

		// psr1 reads an id from a page, fills it into its URL and hands that to the "yt" reader.
		page("/channel", "<div>\nvideo id=\"abc\" live</div>");
		page("/watch/abc", "<script>var p={\"hlsManifestUrl\":\"https:\\/\\/m.test\\/hls\\/abc.m3u8?a=1\\u0026b=2\",\"x\":1}</script>");
		Properties psr1 = props("url", base + "/channel", "keyword", "video", "begin", "id=\"", "end", "\"", "redirectTask", "yt");
		assertEquals("https://m.test/hls/abc.m3u8?a=1&b=2", url("psr1", base + "/watch/XXYYZZ", null, psr1));
		psr1.put("redirectTask", "zz");
		assertEquals("Invalid task id", error("psr1", base + "/watch/XXYYZZ", null, psr1));
		// The yt reader fails with "E" on a page that holds no manifest URL.
		assertEquals("E", error("yt", base + "/channel", null, null));

		// tw_hn keeps its strings hidden, so it stops at the URL they would make.
		assertTrue(error("tw_hn", null, "123", null).contains("Invalid url"));
	}

	@Test
	public void fixedHostTypes() throws Exception {
		// These types ignore the station URL and build a request from the argument to a fixed
		// host, which reaches the port 80 or 443 server.
		page("/pls/KABC.pls", "[playlist]\nFile1=http://s/stw\n");
		assertEquals("http://s/stw", url("stw", null, "KABC", null));
		// A player URL gives the same result, its mount parameter supplying the id.
		assertEquals("http://s/stw", url("stw", null, "http://x/player?mount=KABC&x=1", null));

		page("/api/radio/5/details", "{\"urls\":[{\"url\":\"http://s/raku\"}]}");
		assertEquals("http://s/raku", url("my_raku", null, "5", null));

		page("/player/streamer.php", "<video>\n<source  src=\"http://s/rtm.m3u8\" type=x>\n</video>");
		assertEquals("http://s/rtm.m3u8", url("my_rtm", null, "ch", null));
		page("/102/p1", "file: \"x\",\nsettings = {\n  file: \"http://s/p1.m3u8\",\n}");
		assertEquals("http://s/p1.m3u8", url("my_rtm1602", null, "p1", null));
		page("/102/f1", "jw({file=\"http://s/f1.m3u8\", x})");
		assertEquals("http://s/f1.m3u8", url("my_rtmtv1602", null, "f1", null));
		// The p1 page lacks the pattern this type reads, so it fails.
		assertEquals("Failed", error("my_rtmtv1602", null, "p1", null));

		page("/player.php", "<script>\nplayer.src = 'https://s/kiss/north.m3u8';\n</script>");
		assertEquals("https://s/kiss/north.m3u8", url("tw_kiss", null, "north", null));

		page("/watch", "{\"hlsManifestUrl\":\"https://s/yto.m3u8\"}");
		assertEquals("https://s/yto.m3u8", url("yto", null, "vid", null));

		page("/video/x1", "<html>\nwindow.__PLAYER_CONFIG__ = {\"context\":{},\"metadata\":{\"stream_chromecast_url\":\"" + base + "/dm/m?t=1\"}};\n</html>");
		pages.put("/dm/m", new String[] {"302", base + "/dm/hls/master.m3u8?t=2"});
		page("/dm/hls/master.m3u8", "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=1\nlow/index.m3u8\n");
		// After the 302, the relative variant is taken against the redirected address's folder
		// /dm/hls/, not against /dm/.
		assertEquals(base + "/dm/hls/low/index.m3u8", url("dm", null, "x1", null));

		page("/api/kp_cms/live_stream", "{\"real_service_url\":\"http://s/kapi\"}");
		page("/ipod/radio/getAudioPlaylist.php", "{\"playurl\":\"http://s/iapi\"}");
		page("/player/player_playlist.php", "var movieListHost = \"http://s\";\nvar movieListVstream = \"/kweb.m3u8\";\n");
		assertEquals("http://s/kapi", url("kr_kbs", null, "kapi_21", null));
		assertEquals("http://s/iapi", url("kr_kbs", null, "iapi_21", null));
		assertEquals("http://s/kweb.m3u8", url("kr_kbs", null, "kweb_21", null));
		// The part before the underscore chooses the source; an unknown one fails with "M1".
		assertEquals("M1", error("kr_kbs", null, "xx_21", null));
	}

	@Test
	public void httpClient() throws Exception {
		// redirects, absolute and relative, up to the limit of three
		pages.put("/r1", new String[] {"302", "/r2"});
		// "r3" is relative to /r2, giving /r3; the chain r1, r2, r3, ok makes three redirects, and
		// getRedirectUrl reports the final address.
		pages.put("/r2", new String[] {"301", "r3"});
		pages.put("/r3", new String[] {"303", base + "/ok"});
		// Starting at r0 adds a fourth redirect, which goes past the limit and raises
		// ProtocolException2.
		pages.put("/r0", new String[] {"302", "/r1"});
		page("/ok", "done");
		HttpFetcher2 f = new HttpFetcher2(base + "/r1");
		assertEquals("done", new String(f.fetch().readAllBytes()));
		assertEquals(base + "/ok", f.getRedirectUrl());
		assertNull(new HttpFetcher2(base + "/ok").getRedirectUrl());
		try {
			new HttpFetcher2(base + "/r0").fetch();
			fail();
		} catch (Exception e) {
			assertTrue(e instanceof ProtocolException2);
		}

		// 404 gives null, other errors raise NetException
		assertNull(new HttpFetcher2(base + "/missing").fetch());
		for (String code : new String[] {"403", "500"}) {
			pages.put("/e" + code, new String[] {code, "no"});
			try {
				new HttpFetcher2(base + "/e" + code).fetch();
				fail();
			} catch (Exception e) {
				assertTrue(e instanceof NetException && e.getMessage().contains(code));
			}
		}

		// POST sends its body
		page("/post", "posted");
		// A third argument is sent as the POST body, which the handler stores in `posted`.
		assertEquals("posted", new String(new HttpFetcher2(base + "/post", null, "a=1&b=2").fetch().readAllBytes()));
		assertEquals("a=1&b=2", posted);
	}
}
