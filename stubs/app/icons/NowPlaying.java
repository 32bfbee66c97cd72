// Stand-in for the ads module's NowPlaying: what is on air now.
package app.icons;

public class NowPlaying
{
    public String key;
    public String title;
    public String subtitle;
    public String details;
}
