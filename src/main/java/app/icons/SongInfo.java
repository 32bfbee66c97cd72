/*
 * Plain holder that metadata sources fill field by field.
 */
package app.icons;

/**
 * One song as a metadata source reports it. imgPath is the cover URL the source gives or the
 * search finds; coverPath is the downloaded file.
 */
public class SongInfo {
    public String artist;
    public String title;
    public String subtitle;
    public String details;
    public String imgPath;
    public String coverPath;
    public String lyricPath;

    /**
     * True when neither artist nor title is known.
     */
    public boolean isEmpty() {
        // Empty covers both null and ""; a song with only a subtitle or details still counts as
        // empty.
        return StringUtil.isEmpty(artist) && StringUtil.isEmpty(title);
    }
}
