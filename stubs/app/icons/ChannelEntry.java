// Stand-in for the ads module's ChannelEntry: one station as the module lists it.
package app.icons;

public class ChannelEntry
{
    public String uid;
    public String title;
    public String subtitle;
    public String details;
    public String group;
    public String logo;
    public Object data;
}
