/*
 * Base class for metadata sources: subclasses override fetchMeta, and optionally loadSchedule and
 * finish, and load() drives them in a fixed order. load() fetches into a fresh SongInfo, cuts
 * artist and title to 60 characters, searches the iTunes API for cover art when no image was
 * given, keeps the cover as a file in coverDir named after its URL, and publishes the song as
 * result. It then reloads the schedule once the cached one has expired, calls finish, closes the
 * shared connection and reports the first error. The connection field holds whatever
 * openConnectionWithHeaders last connected, so load() and disconnect() close only that one.
 */
package app.icons;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public abstract class AbstractMetaSource extends BaseMetaSource {
    private static final String TAG = "AbstractMetaSource";

    /**
     * Set by init; subclasses read it through getUrl, and some use it as a station key rather than
     * a full URL.
     */
    String url;
    String metaType;
    Properties params;

    SongInfo songInfo;
    DaySchedule schedule;
    DaySchedule[] schedules;
    File coverDir;

    /**
     * Stays null until a load() whose fetch succeeds with a non-empty song, and is not cleared
     * when a later load fails.
     */
    SongInfo result = null;
    DaySchedule nextSchedule = null;
    DaySchedule[] defaultSchedules;
    ProgrammeSlot currentSlot = null;

    /**
     * Shared with subclasses; each successful connect overwrites it and a failed connect sets it
     * to null.
     */
    HttpURLConnection connection;
    /**
     * Enabled by default; readPreferences can switch it off from the params.
     */
    protected boolean searchCoverArt = true;

    /**
     * Added to every request made through openConnection; "Connection: close" asks the server not
     * to keep the socket open after the reply.
     */
    private static HashMap<String,String> DEFAULT_HEADERS = new HashMap<String,String>();
    static {
        DEFAULT_HEADERS.put("Connection","close");
    }

    /**
     * Delegates to whatever default verifier HttpsURLConnection has at the moment of each check.
     */
    static final HostnameVerifier HOSTNAME_VERIFIER = new HostnameVerifier() {
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };

    public AbstractMetaSource(String className) {
        super(className);
    }

    /**
     * Must run before load(); only stores the references, and timeZone is not kept.
     */
    public void init(String metaType,
         String url,
         Properties params,
         int timeZone,
         SongInfo songInfo,
         DaySchedule localSchedule,
         DaySchedule[] defaultSchedules,
         File coverDir) {
        this.url = url;
        this.metaType = metaType;
        this.params = params;

        this.songInfo = songInfo;
        this.schedule = localSchedule;
        this.schedules = defaultSchedules;
        this.coverDir = coverDir;
    }

    public String getUrl() {
        return url;
    }

    public Properties getParams() {
        return params;
    }

    public SongInfo getResult() {
        return result;
    }

    public DaySchedule getNextSchedule() {
        return nextSchedule;
    }

    public DaySchedule[] getDefaultSchedules() {
        return defaultSchedules;
    }

    public ProgrammeSlot getCurrentSlot() {
        return currentSlot;
    }

    /**
     * The default hooks return null, which load() reads as no error; subclasses override the ones
     * they need.
     */
    protected String fetchMeta(String metaType, String url, SongInfo songInfo) {
        return null;
    }

    protected String loadSchedule() {
        return null;
    }

    protected String finish() {
        return null;
    }

    @Override
    protected String load() {
        TraceLog.debug(TAG, "-> load meta cls="+className+" url="+url);
        String errMsg = null;

        // A new SongInfo on each call, so nothing from an earlier load leaks in; the songInfo
        // field set by init is not used here.
        final SongInfo songInfo = new SongInfo();

        {
            errMsg = fetchMeta(metaType,url, songInfo);
            // Post-processing and publishing run only when the fetch reported no error and filled
            // something; otherwise result keeps its previous value.
            if (errMsg == null && !songInfo.isEmpty()) {
                if (songInfo.artist !=null) {
                    // Cut to 60 characters, e.g. a 75-character title keeps its first 60.
                    songInfo.artist = truncate(songInfo.artist, 60);
                }
                if (songInfo.title !=null) {
                    songInfo.title = truncate(songInfo.title,60);
                }
                // An empty image path becomes null so that the cover search below gets a chance to
                // run.
                if (StringUtil.isEmpty(songInfo.imgPath)) {
                    songInfo.imgPath = null;
                }

                TraceLog.debug(TAG,"artist="+songInfo.artist+" title="+songInfo.title +" cover="+songInfo.imgPath+" searchCoverArt="+searchCoverArt);

                if (searchCoverArt && songInfo.imgPath==null) {
                    searchCoverArt(songInfo);
                }

                if (songInfo.imgPath != null) {
                    String filename = toFileName(songInfo.imgPath);
                    File coverFile = new File(coverDir, filename);

                    if (coverFile.exists()) {
                        TraceLog.debug(TAG, "cover art exist");
                        songInfo.coverPath = coverFile.getAbsolutePath();

                        // touch
                        coverFile.setLastModified(System.currentTimeMillis());
                        // deleteOnExit means cached covers are removed when the JVM exits
                        // normally, so the cache lasts one run.
                        coverFile.deleteOnExit();

                    } else {
                        TraceLog.debug(TAG, "cover art loading");
                        // If the download fails, errMsg is set and later returned, while result is
                        // still published below without a coverPath.
                        errMsg = loadSongImage(metaType, songInfo.imgPath, songInfo, coverFile);
                        if (errMsg==null) {
                            songInfo.coverPath = coverFile.getAbsolutePath();
                        }

                        try {
                            // Pruning is called only after a fresh download; its errors are logged
                            // and do not change errMsg.
                            FileUtils.prune(coverDir, 25);
                        } catch (Exception eIO) {
                            eIO.printStackTrace();
                        }
                    }
                }

                result = songInfo;
            }
        }

        // validUntil is compared with currentTimeMillis, so the schedule is reloaded when absent
        // or when that instant has passed.
        if (schedule != null && schedule.validUntil > System.currentTimeMillis()) {
            TraceLog.debug(TAG, "sched exist");

        } else {
            TraceLog.debug(TAG, "sched loading...");
            // A schedule that loads must not wipe out the error of the song fetch.
            String schedErr = loadSchedule();
            TraceLog.debug(TAG, "load schd err="+schedErr);
            if (errMsg == null) {
                errMsg = schedErr;
            }
        }

        // finish's return value is ignored.
        finish();

        if (connection!=null) {
            try {
                // Draining the stream before disconnect is best effort; any exception, such as
                // when the connect had failed or the stream is closed, is ignored.
                InputStream in = connection.getInputStream();
                in.close();
            } catch (Exception e) { }
            connection.disconnect();
        }

        if (errMsg != null) {
            super.reportError(errMsg);
        }

        return errMsg;
    }

    @Override
    protected void disconnect() {
        // Closes only the connection currently held in the shared field.
        closeConnection(connection);
    }

    protected void setSearchCoverArt(boolean enabled) {
        this.searchCoverArt = enabled;
    }

    protected void readPreferences() {
        Properties prop = getParams();
        if (prop != null) {
            String tmp;
            boolean p;
            // A missing key keeps the search on; any value other than "y" or "Y" turns it off, and
            // null params leave the flag as it is.
            tmp = prop.getProperty("searchCoverArt", "y");
            p = (tmp.toLowerCase().equals("y"));
            setSearchCoverArt(p);
        }
    }

    private void searchCoverArt(SongInfo songInfo) {
        TraceLog.debug(TAG, "doSearchCoverArt...");

        try {
            // Routing the search through openConnection gives it the same timeouts and headers,
            // but also replaces the shared connection field.
            CoverArtSearcher searcher = new CoverArtSearcher(new CoverArtSearcher.ConnectionFactory() {
                @Override
                public HttpURLConnection open(String url) {
                    return openConnection(url, false);
                }
            });

            // If the search throws, imgPath keeps its previous value because the assignment never
            // happens.
            songInfo.imgPath = searcher.findCoverArtUrl(songInfo.artist, songInfo.title);
            TraceLog.debug(TAG, "search cover art result="+songInfo.imgPath);

        } catch (Exception eIO) {
            eIO.printStackTrace();
        }
    }

    /**
     * Streams the image into coverFile and returns null on success or an error text on failure.
     */
    protected String loadSongImage(String metaType, String imgPath, SongInfo songInfo, File coverFile) {
        TraceLog.debug(TAG, "doLoadSongImage "+coverFile);

        String errMsg = null;
        connection = openConnection(imgPath, false);
        // download song image from network
        try {
            InputStream in = connection.getInputStream();
            InputStream bin = new BufferedInputStream(in);
            OutputStream out = new FileOutputStream(coverFile);
            StreamUtils.copy(bin, out);

        } catch (Exception eIO) {
            eIO.printStackTrace();
            // A partial file would later pass for the cached cover.
            coverFile.delete();
            // Falls back to toString so an exception without a message still counts as an error
            // rather than success.
            errMsg = eIO.getMessage() != null ? eIO.getMessage() : eIO.toString();
        }

        return errMsg;
    }

    protected HttpURLConnection openConnection(String url, boolean useBrowserUserAgent) {
        return openConnectionWithHeaders(url, useBrowserUserAgent,DEFAULT_HEADERS);
    }

    /**
     * Returns a connected GET connection, or null after reporting an error for a malformed URL, a
     * failed open or a failed connect, so every caller must expect null.
     */
    protected HttpURLConnection openConnectionWithHeaders(String url, boolean useBrowserUserAgent, Map<String,String> headers) {
        HttpURLConnection conn = null;
        URL objURL = null;

        try {
            objURL = new URL(url);
        } catch (MalformedURLException eIO) {
            super.reportError("Invalid URL: "+url);
            return null;
        }

        try {
            String prot = objURL.getProtocol();
            prot = prot.toLowerCase();

            // for https, certificate and host name checks use the platform defaults
            if (prot.equals("https")) {
                HttpsURLConnection conns = (HttpsURLConnection) objURL.openConnection();
                conn = conns;
                conns.setHostnameVerifier(HOSTNAME_VERIFIER);

            } else {
                conn = (HttpURLConnection) objURL.openConnection();
            }

            // Timeouts are in milliseconds: 10 seconds to read and 15 seconds to connect.
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);

            if (useBrowserUserAgent) {
                // A fixed desktop browser User-Agent is sent only when the caller asks for it.
                conn.setRequestProperty( "User-Agent","Mozilla/5.0 (X11; Ubuntu; Linux x86_64; rv:38.0) Gecko/20100101 Firefox/38.0");
            }

            // set headers
            if (headers!=null && headers.size()>0) {
                // Headers are applied after the User-Agent, so a "User-Agent" key in the map would
                // replace it.
                Iterator<String> it = headers.keySet().iterator();
                while (it.hasNext()) {
                    String k = it.next();
                    String v = headers.get(k);
                    conn.setRequestProperty(k, v);
                }
            }

            // Starts the query
            try {
                conn.connect();
                // Only a successful connect stores the connection in the shared field.
                connection = conn;
                return conn;
            } catch (IOException eIO) {
                connection = null;
                eIO.printStackTrace();
                conn.disconnect();
                super.reportError("Cant connect to URL");
                return null;
            }

        } catch (IOException eIO) {
            eIO.printStackTrace();
            if (conn!=null) {
                conn.disconnect();
            }
            super.reportError("Cant open URL");
            return null;

        }
    }

    protected void closeConnection(HttpURLConnection conn) {
        if (conn != null) {
            try {
                conn.disconnect();
            } catch (Exception eIO) {
                eIO.printStackTrace();
            }
        }
    }


    private String toFileName(String s) {
        return s.replace('/','_');
    }

    /**
     * Null-safe, and strings up to maxLen are returned unchanged.
     */
    private String truncate(String value, int maxLen) {
        return (value!=null && value.length()>maxLen)?value.substring(0,maxLen):value;
    }


}
