package app.icons;

public class ProxySource extends AbstractMetaSource {

    private HttpSource proxy;
    public ProxySource(HttpSource proxy) {
        // The name is "proxy-" followed by the wrapped source's class.
        super("proxy-" + proxy.getClass().toString());
        this.proxy = proxy;
    }

    @Override
    protected String fetchMeta(String metaType, String url, SongInfo songInfo) {
        try {
            TrackInfo tr = proxy.fetch().info;
            songInfo.artist = tr.artist;
            songInfo.title = tr.title;
            songInfo.imgPath = tr.imgPath;
            songInfo.lyricPath = tr.lyricPath;
        } catch (Exception eIO) {
            eIO.printStackTrace();
            // An exception with no message gives its name, so the failure is not taken for success.
            return eIO.getMessage() != null ? eIO.getMessage() : eIO.toString();
        }

        return null;
    }
}
