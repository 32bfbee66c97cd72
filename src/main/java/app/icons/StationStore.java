/*
 * Holds only the uid it was made for; StationDatabase keeps one per uid.
 */
package app.icons;

/**
 * A station store, named by its uid.
 */
public class StationStore
{
    public final String uid;

    public StationStore(String uid) {
        this.uid = uid;
    }
}
