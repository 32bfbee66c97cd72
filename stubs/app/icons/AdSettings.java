// Stand-in for the ads module's AdSettings: the user's store and log ids and the records found for them.
package app.icons;

public class AdSettings
{
    public String storeId;
    public String logId;
    public StationStore store;
    public StationLog log;
}
