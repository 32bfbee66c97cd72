package app.icons;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.wxyz.radio.mgr.RadioSvc;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class NowPlayingTest {
    // The hosts the sources name (cover search, laylio, abc, sbs, kiss) resolve to this address
    // through -Djdk.net.hosts.file; an https server with a throwaway certificate answers there.
    static final Map<String, byte[]> pages = new ConcurrentHashMap<>();
    // Paths whose next answer breaks off after two bytes.
    static final java.util.Set<String> cutOnce = ConcurrentHashMap.newKeySet();
    static HttpServer http;
    static HttpsServer https;
    static String base;

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    AbstractMetaSource source;

    @BeforeClass
    public static void servers() throws Exception {
        for (String host : new String[] {"itunes.apple.com", "laylio.radioactive.sg", "music.abcradio.net.au", "www.sbs.com.au", "www.kiss.com.tw"})
            assertEquals("-Djdk.net.hosts.file must map " + host, "127.0.0.1", InetAddress.getByName(host).getHostAddress());
        HttpHandler h = ex -> {
            String path = ex.getRequestURI().getPath();
            byte[] body = pages.get(path);
            if (path.equals("/stream")) ex.getResponseHeaders().add("icy-metaint", "16");
            if (cutOnce.remove(path)) {
                ex.sendResponseHeaders(200, 0);
                ex.getResponseBody().write(body, 0, 2);
                ex.getResponseBody().flush();
                throw new java.io.IOException("cut");
            }
            ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) ex.getResponseBody().write(body);
            ex.close();
        };
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", h);
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort();

        File ks = new File(Files.createTempDirectory("np").toFile(), "k.p12");
        new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", ks.getPath(),
                "-storetype", "PKCS12", "-storepass", "secret", "-alias", "np", "-keyalg", "RSA", "-dname", "CN=np")
                .inheritIO().start().waitFor();
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(new FileInputStream(ks), "secret".toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(store, "secret".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
        tmf.init(store);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", h);
        https.start();
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
        HttpsURLConnection.setDefaultHostnameVerifier((host, session) -> true);

        page("/search", "{\"results\":[{\"artworkUrl100\":\"" + base + "/art/100x100bb.jpg\"}]}");
        page("/art/300x300bb.jpg", "found");
        page("/cover.jpg", "served");
    }

    @AfterClass
    public static void stopServers() {
        if (http != null) http.stop(0);
        if (https != null) https.stop(0);
    }

    static void page(String path, String body) {
        pages.put(path, body.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    // Polls once through the factory and gives the error, or null.
    String poll(String type, String target, String... params) throws Exception {
        Properties p = new Properties();
        for (int i = 0; i < params.length; i += 2) p.setProperty(params[i], params[i + 1]);
        MetaSourceFactory factory = new MetaSourceFactory(key -> new File(tmp.getRoot(), key));
        source = type.equals("h_json1") ? factory.createSource(type, p) : factory.createSource(type);
        source.init(type, target, p, 0, null, null, null, tmp.getRoot());
        return source.poll();
    }

    // Loads once; every song ends with a downloaded cover, served or searched.
    SongInfo load(String type, String target, String... params) throws Exception {
        assertNull(poll(type, target, params));
        return source.getResult();
    }

    static String song(SongInfo s) throws Exception {
        return s.artist + "|" + s.title + "|" + new String(Files.readAllBytes(new File(s.coverPath).toPath()), "UTF-8");
    }

    @Test
    public void sourcesOnTheStationServer() throws Exception {
        page("/sc", "<tr><td>Current Song:</td><td>Artist A - Song A</td></tr>");
        assertEquals("Artist A|Song A|found", song(load("shoutcast-UTF-8", base + "/sc")));
        page("/status.xsl", "<h3>Mount Point /live</h3><table><tr><td>Current Song:</td><td class=s>Artist B - Song B</td></tr>");
        assertEquals("Artist B|Song B|found", song(load("icecast2", base + "/live")));
        assertEquals("Artist B|Song B|found", song(load("ic2-ISO-8859-1", base + "/live")));
        pages.put("/stream", ("0123456789abcdef\u0002StreamTitle='Artist C - Song C';audio").getBytes("ISO-8859-1"));
        assertEquals("Artist C|Song C|found", song(load("ic", base + "/stream")));
        page("/psr", "<html>\n<np>Artist D - Song D</np>\n");
        assertEquals("Artist D|Song D|found", song(load("psr1", base + "/psr", "seq", "at", "begin", "<np>", "end", "</np>", "delim", " - ")));
        page("/stw", "<nowplaying-info-list><nowplaying-info><property name=\"track_artist_name\">Artist E</property>"
                + "<property name=\"cue_title\">Song E</property><property name=\"track_cover_url\">" + base + "/cover.jpg</property>"
                + "</nowplaying-info></nowplaying-info-list>");
        assertEquals("Artist E|Song E|served", song(load("stw", base + "/stw")));
        page("/text", "\nArtist F - Song F\n");
        assertEquals("Artist F|Song F|found", song(load("text", base + "/text")));
        page("/json", "{\"now\":{\"artist\":\"Artist G\",\"title\":\"Song G\",\"cover\":\"" + base + "/cover.jpg\"}}");
        assertEquals("Artist G|Song G|served", song(load("json", base + "/json", "artist", "now.artist", "title", "now.title", "cover", "now.cover")));
        page("/h", "cb({\"song\":{\"a\":\"Artist H\",\"t\":\"Song H\",\"img\":\"" + base + "/cover.jpg\"}})");
        assertEquals("Artist H|Song H|served", song(load("h_json1", null, "url", base + "/h", "trimHead", "cb(", "trimTail", ")",
                "artistPath", "song.a", "titlePath", "song.t", "imgPath", "song.img")));
        page("/nz", "{\"nowPlaying\":[{\"name\":\"Song I\",\"artist\":\"Artist I\",\"artwork\":\"" + base + "/cover[width].jpg\"}],"
                + "\"shows\":[{\"startTime\":\"2024-01-01T00:00:00\",\"endTime\":\"2024-01-01T24:00:00\",\"name\":\"All Day\"}]}");
        page("/cover300.jpg", "served");
        assertEquals("Artist I|Song I|served", song(load("nz_mw", base + "/nz")));
        assertEquals("All Day", source.getCurrentSlot().title);
        assertNull(load("", null));
        assertTrue(source instanceof NullMetaSource);
    }

    @Test
    public void sourcesOnFixedHosts() throws Exception {
        page("/api/playouthistory", "[{\"song\":{\"track\":\"Song M\",\"artist\":\"Artist M\"}}]");
        assertEquals("Artist M|Song M|found", song(load("ra2", "st1")));
        page("/api/v1/plays/jj/now.json", "{\"now\":{\"recording\":{\"title\":\"Song J\",\"artists\":[{\"name\":\"Artist J\"}],"
                + "\"releases\":[{\"artwork\":[{\"url\":\"" + base + "/cover.jpg\"}]}]}}}");
        assertEquals("Artist J|Song J|served", song(load("au_abc", "jj")));
        page("/guide/ajax_on_air_data/filtered_by_channel/channel/s1",
                "[{\"programs\":[{\"playtime\":0,\"title\":\"Song K\",\"artist\":\"Artist K\",\"image\":\"" + base + "/cover.jpg\"}]}]");
        assertEquals("Artist K|Song K|served", song(load("au_sbs", "s1")));
        page("/templates/header_songlist_json.php", "({\"now_playing\":\"Now\uFF1AArtist L-Song L\"}");
        assertEquals("Artist L|Song L|found", song(load("tw_kiss", "north")));
    }

    @Test
    public void entitiesInTheSongAreDecoded() throws Exception {
        page("/sc3", "<tr><td>Current Song:</td><td>R & B &quot;Q&quot; - Rock &apos;n&apos; Roll &#128512;</td></tr>");
        SongInfo s = load("sc", base + "/sc3");
        assertEquals("R & B \"Q\"|Rock 'n' Roll \uD83D\uDE00", s.artist + "|" + s.title);
    }

    @Test
    public void scrapedSectionRunsFromItsHeadToTheNextTail() throws Exception {
        String[] p = {"url", base + "/h3", "trimHead", "cb(", "trimTail", ")", "artistPath", "song.a", "titlePath", "song.t"};
        page("/h3", "/* ) */ cb({\"song\":{\"a\":\"Artist H\",\"t\":\"Song H\"}})");
        assertEquals("Artist H|Song H|found", song(load("h_json1", null, p)));
        page("/h3", "cb({\"song\":{\"a\":\"Artist H\",\"t\":\"Song H\"}}");
        assertEquals("Artist H|Song H|found", song(load("h_json1", null, p)));
    }

    @Test
    public void requestTimeoutBoundsEachTry() throws Exception {
        try (java.net.ServerSocket silent = new java.net.ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            HttpSource.Request req = new HttpSource.Request("http://127.0.0.1:" + silent.getLocalPort() + "/", null);
            req.timeout = 1;
            long start = System.nanoTime();
            try {
                new ScrapeSource(new Properties(), null).transport.send(req);
                fail();
            } catch (AppException e) {
                assertTrue(System.nanoTime() - start < TimeUnit.SECONDS.toNanos(10));
            }
        }
    }

    @Test
    public void failedFetchesAreReported() throws Exception {
        // The metadata host cannot be reached: its certificate is not trusted.
        javax.net.ssl.SSLSocketFactory trusted = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory((javax.net.ssl.SSLSocketFactory) javax.net.ssl.SSLSocketFactory.getDefault());
        try {
            assertEquals("Failed", poll("au_abc", "jj"));
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(trusted);
        }
        java.net.ServerSocket closed = new java.net.ServerSocket(0);
        closed.close();
        assertEquals("Failed", poll("psr1", "http://127.0.0.1:" + closed.getLocalPort() + "/np"));

        // A cover that breaks off is an error that the schedule loaded after it keeps, and it is
        // fetched whole the next time.
        page("/nz2", "{\"nowPlaying\":[{\"name\":\"Song O\",\"artist\":\"Artist O\",\"artwork\":\"" + base + "/o[width].jpg\"}],\"shows\":[]}");
        page("/o300.jpg", "whole");
        cutOnce.add("/o300.jpg");
        assertNotNull(poll("nz_mw", base + "/nz2"));
        assertNull(source.getResult().coverPath);
        assertEquals("Artist O|Song O|whole", song(load("nz_mw", base + "/nz2")));
    }

    static String show(String name, int iso, String start, String end) {
        return String.format("{\"name\":\"%s\",\"showtimes\":[{\"weekday_iso\":%d,\"start_time_utc\":\"%s\",\"end_time_utc\":\"%s\"}]}",
                name, iso, start, end);
    }

    @Test
    public void singaporeScheduleShiftsUtcAndOverflowsIntoTheNextDay() throws Exception {
        TimeZone sg = TimeZone.getTimeZone("Asia/Singapore");
        int t = new GregorianCalendar(sg).get(Calendar.DAY_OF_WEEK) - 1;
        int iso = t == 0 ? 7 : t;
        // UTC+8: yesterday 16:00-40:00 UTC is all of today; today 14:00-18:00 runs 22:00-02:00 and
        // overflows; today 20:00-23:00 starts past midnight and moves to tomorrow 04:00-07:00.
        page("/api/stations/st1/programmes", "[" + show("AllDay", iso == 1 ? 7 : iso - 1, "16:00", "40:00") + ","
                + show("Over", iso, "14:00", "18:00") + "," + show("Late", iso, "20:00", "23:00") + "]");
        page("/api/playouthistory", "[{\"song\":{\"track\":\"Song M\",\"artist\":\"Artist M\",\"coverUrl\":\"" + base + "/cover.jpg\"}}]");
        assertEquals("Artist M|Song M|served", song(load("ra2_all", "st1")));
        assertEquals("AllDay", source.getCurrentSlot().title);
        DaySchedule[] week = source.getDefaultSchedules();
        List<ProgrammeSlot> today = week[t].getSlots(), next = week[(t + 1) % 7].getSlots();
        assertEquals("Over\n22:00\n00:00", today.get(today.size() - 1).format(sg));
        assertEquals("Over\n00:00\n02:00", next.get(0).format(sg));
        assertEquals("Late\n04:00\n07:00", next.get(1).format(sg));
        assertEquals("Late\n20:00\n23:00", next.get(1).format(TimeZone.getTimeZone("UTC")));
    }

    @Test
    public void ownScheduleFallsBackToTheWeekday() throws Exception {
        Calendar day = new GregorianCalendar(TimeZone.getTimeZone("Asia/Taipei"));
        int today = day.get(Calendar.DAY_OF_WEEK);
        day.add(Calendar.DAY_OF_MONTH, -1);
        String yesterday = CalendarUtil.formatDate(day);
        day.add(Calendar.DAY_OF_MONTH, -6);
        String weekAgo = CalendarUtil.formatDate(day);
        File f = new File(tmp.getRoot(), "sch/abc/abc-1");
        f.getParentFile().mkdirs();
        try (PrintStream out = new PrintStream(new GZIPOutputStream(new FileOutputStream(f)), false, "UTF-8")) {
            out.print("{\"timeZone\":\"Asia/Taipei\",\"programmes\":[{\"id\":\"a\",\"title\":\"Yesterday\"},"
                    + "{\"id\":\"b\",\"title\":\"Weekly\",\"subtitle\":\"Host\"}],\"days\":["
                    + "{\"date\":\"" + yesterday + "\",\"slots\":[{\"start\":0,\"end\":2400,\"programme\":\"a\"}]},"
                    + "{\"date\":\"" + weekAgo + "\",\"slots\":[{\"start\":0,\"end\":2400,\"programme\":\"b\",\"repeat\":1}]}]}");
        }
        assertNull(load("ownsch", "abc-1"));
        // Today matches last week's same weekday; tomorrow takes the nearest earlier weekday (today).
        assertEquals("Weekly (重播)\nHost", source.getCurrentSlot().title);
        DaySchedule[] week = source.getDefaultSchedules();
        assertEquals("Weekly (重播)\nHost", week[today % 7].getSlots().get(0).title);
        assertEquals("Yesterday", week[(today + 5) % 7].getSlots().get(0).title);
    }

    @Test
    public void pageWithoutSongKeepsThePreviousSong() throws Exception {
        page("/sc2", "<tr><td>Current Song:</td><td>Artist A - Song A</td></tr>");
        SongInfo first = load("sc", base + "/sc2");
        page("/sc2", "<p>off air</p>");
        assertEquals("Cant detect 'Current Song:'", source.poll());
        assertSame(first, source.getResult());
        assertEquals("Cant detect 'Current Song:'", source.getLastError());
    }

    static String spec(String type, String url) {
        MetaSourceSpec s = StreamUrlResolver.resolveSource(type, url);
        return s == null ? null : s.type + " " + s.target;
    }

    @Test
    public void streamUrlResolverTypes() {
        assertEquals("shoutcast http://h.example:8000", spec("sc", "http://h.example:8000/live"));
        assertEquals("icecast2 http://h.example/live.mp3", spec("icecast2", "http://h.example/live.mp3"));
        assertEquals("radioactive http://meta.radioactive.sg/index.php?m=abc", spec("ra", "http://s.example/abc"));
        assertEquals("ra2 xyz", spec("ra2", "http://s.example/xyz.aac"));
        assertEquals("tw_hinet 42", spec("tw_hn", "http://h.example/p?x=1&id=42"));
        assertEquals("tw_hinet raw-id", spec("hinet", "raw-id"));
        assertNull(spec("tw_hn", "http://h.example/p"));
        assertNull(spec("sc", "not a url"));
        assertNull(spec("zz", "http://h.example/"));
        assertArrayEquals(new String[] {"ra2", "st9"}, StreamUrlResolver.detectRastreamSource("http://x.rastream.com/st9.aac"));
        assertNull(StreamUrlResolver.detectRastreamSource("http://h.example/a"));
    }

    // Plays the station and gives the first line that a now-playing listener put into got.
    static String playAndWait(StationInfo st, ArrayBlockingQueue<String> got) throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(st.url), new ShadowMediaPlayer.MediaInfo(3600000, 0));
        RadioSvc.jobs.play(st, -1, 0, false);
        String info = null;
        for (int i = 0; i < 2000 && info == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            info = got.poll(10, TimeUnit.MILLISECONDS);
        }
        return info;
    }

    @Test
    public void playingStationTellsListenersWhatItPlays() throws Exception {
        page("/np", "Artist N - Song N\n");
        StationInfo st = new StationInfo("st-n", "N");
        st.url = base + "/live.mp3";
        st.metaType = "text";
        st.metaTarget = base + "/np";
        ArrayBlockingQueue<String> got = new ArrayBlockingQueue<>(4);
        RadioSvc.nowPlaying.addListener((key, song, slot, today) -> got.offer(key + " " + song.artist + "|" + song.title));
        assertEquals("st-n Artist N|Song N", playAndWait(st, got));
        // Stopping the player ends the poller thread.
        RadioSvc.player.stop();
        BooleanSupplier polling = () -> Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("nowplaying"));
        for (int i = 0; i < 500 && polling.getAsBoolean(); i++) Thread.sleep(10);
        assertFalse(polling.getAsBoolean());
    }

    @Test
    public void pollerGoesOnAfterASourceFails() throws Exception {
        java.net.ServerSocket closed = new java.net.ServerSocket(0);
        closed.close();
        StationInfo st = new StationInfo("st-r", "R");
        st.url = base + "/live.mp3";
        st.metaType = "psr1"; // its fetch fails when the connection is refused
        st.metaTarget = "http://127.0.0.1:" + closed.getLocalPort() + "/np";
        ArrayBlockingQueue<String> got = new ArrayBlockingQueue<>(4);
        RadioSvc.nowPlaying.addListener((key, song, slot, today) -> got.offer(key + " " + song));
        assertEquals("st-r null", playAndWait(st, got));
        Thread.sleep(100);
        assertTrue(Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("nowplaying") && t.isAlive()));
        RadioSvc.player.stop();
    }
}
