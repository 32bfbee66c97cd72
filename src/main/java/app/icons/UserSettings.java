/*
 * Immutable bundle of five values, set once in the constructor and read back through getters;
 * nothing here checks or changes them. In the tests an instance goes to the settings holder
 * together with flag bits, and the store, log and user ids each produce their own event.
 */
package app.icons;

/**
 * The user's settings: the chosen station store and log, the user id, the mode index into
 * app.RadioState.LogLevel and the region (a country code).
 */
public class UserSettings
{
    private String storeId;
    private String logId;
    private String userId;
    private int modeIndex;
    private String region;

    public UserSettings(String storeId, String logId, String userId, int modeIndex, String region) {
        this.storeId = storeId;
        this.logId = logId;
        this.userId = userId;
        this.modeIndex = modeIndex;
        this.region = region;
    }

    public String getStoreId() {
        return(storeId);
    }

    public String getLogId() {
        return(logId);
    }

    /**
     * Null until the user has an id of its own.
     */
    public String getUserId() {
        return(userId);
    }

    public int getModeIndex() {
        return(modeIndex);
    }

    public String getRegion() {
        return(region);
    }
}
