// Stand-in for the ads module's AdProfile: mode, display mode, user id and regions.
package app.icons;

import java.util.HashMap;
import java.util.Map;

import app.RadioState.LogLevel;

public class AdProfile
{
    public LogLevel mode;
    public LogLevel displayMode;
    public String userId;
    public String region;
    public String homeRegion;
    private Map<String, String> regions = new HashMap<String, String>();
    private StateTracker.Host host;

    public AdProfile(StateTracker.Host host) {
        this.host = host;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setHomeRegion(String region) {
        this.homeRegion = region;
    }

    public Map<String, String> getRegions() {
        return(regions);
    }

    public String getRegionKey() {
        return("home");
    }
}
