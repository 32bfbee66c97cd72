/*
 * Maps a metaType string to the metadata source that handles it. The one-argument createSource
 * tests prefixes and exact names in a fixed order, so that order decides which source wins when
 * prefixes overlap; for several families the text after the first '-' goes to the source's
 * constructor as a key. It returns a NullMetaSource for null or empty input and null for an
 * unknown type. The two-argument form knows only "h_json1", wrapping a ScrapeSource in a
 * ProxySource, and returns null otherwise.
 */
package app.icons;

import java.io.File;
import java.util.Properties;

public class MetaSourceFactory {
    public interface FileLocator {
        public File locateFile(String key);
    }
    /**
     * Used only for "ownsch", adapted to LocalScheduleSource's own locator interface.
     */
    private FileLocator locator;
    public MetaSourceFactory(FileLocator locator) {
        this.locator = locator;
    }
    public AbstractMetaSource createSource(String metaType, Properties metaParams) {
        if (metaType.equals("h_json1")) {
            ScrapeSource source = new ScrapeSource(metaParams, null);
            return new ProxySource(source);
        }
        return null;
    }

    public AbstractMetaSource createSource(String metaType) {
        AbstractMetaSource retVal = null;

        TraceLog.debug("Util_Meta", "metaType=="+metaType);

        if (metaType==null || metaType.equals("")) {
            retVal = new NullMetaSource();
        } else if (metaType.startsWith("shoutcast")||metaType.startsWith("sc")) {
            // Everything after the first '-' is the key, e.g. "sc-foo" passes "foo"; without a
            // dash the no-argument constructor is used.
            int pos = metaType.indexOf('-');
            if (pos != -1) {
                pos++;
                String key = metaType.substring(pos);
                retVal = new HtmlMetaScraper(key);
            } else {
                retVal = new HtmlMetaScraper();
            }

        } else if (metaType.startsWith("icecast2")||metaType.startsWith("ic2")) {
            // e.g. "ic2-ISO-8859-1" passes "ISO-8859-1", which IcecastSource uses as the page
            // charset.
            int pos = metaType.indexOf('-');
            AbstractMetaSource s;
            if (pos != -1) {
                pos++;
                String key = metaType.substring(pos);
                s = new IcecastSource(key);
            } else {
                s = new IcecastSource();
            }

            TraceLog.print("return="+s);
            retVal = s;

        } else if (metaType.equals("icecast")||metaType.startsWith("ic")) {
            // Reached by "icecast" and by any other "ic" prefix not taken above, so the
            // icecast2/ic2 branch must stay first.
            retVal = new PlainIcecastSource();

        } else if (metaType.startsWith("psr1")) {
            retVal = new DelimitedTextSource();
        } else if (metaType.startsWith("ra2_all")) {
            // Checked before the plain "ra2" branch, which would otherwise catch every "ra2_all"
            // type as well.
            int pos = metaType.indexOf('-');
            if (pos!=-1) {
                pos++;
                String key = metaType.substring(pos);
                retVal = new SingaporeScheduleSource(key);
            } else {
                retVal = new SingaporeScheduleSource();
            }
        } else if (metaType.startsWith("ra2")) {
            // e.g. "ra2-abc" passes "abc" to PlayoutHistorySource.
            int pos = metaType.indexOf('-');
            if (pos!=-1) {
                pos++;
                String key = metaType.substring(pos);
                retVal = new PlayoutHistorySource(key);
            } else {
                retVal = new PlayoutHistorySource();
            }
        } else if (metaType.equals("stw")) {
            retVal = new XmlMetaParser();
        } else if (metaType.equals("text")) {
            retVal = new PlainTextMetaReader();
        } else if (metaType.equals("au_abc")) {
            retVal = new AbcRadioSource();
        } else if (metaType.equals("au_sbs")) {
            retVal = new SbsSource();
        } else if (metaType.equals("tw_kiss")) {
            retVal = new KissSongListFetcher();
        } else if (metaType.equals("nz_mw")) {
            retVal = new NowPlayingSource();
        } else if (metaType.equals("ownsch")) {
            // Adapts this factory's locator to the interface LocalScheduleSource expects, calling
            // it each time a file is needed.
            retVal = new LocalScheduleSource(new LocalScheduleSource.FileLocator() {
                public File locate(String key) {
                    return locator.locateFile(key);
                }
            });
        } else if (metaType.equals("json")) {
            retVal = new ConfiguredStreamSource();
        }

        // Null for any metaType matching no branch.
        return retVal;
    }
}
