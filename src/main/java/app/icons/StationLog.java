/*
 * Holds only the uid it was made for; StationDatabase keeps one per uid.
 */
package app.icons;

/**
 * A station log, named by its uid.
 */
public class StationLog
{
    public final String uid;

    public StationLog(String uid) {
        this.uid = uid;
    }
}
