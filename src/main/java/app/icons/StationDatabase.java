/*
 * Caches one StationStore and one StationLog per uid in two separate maps; both lookups are
 * synchronized on the database, so callers on different threads asking for the same uid get the
 * same object.
 */
package app.icons;

import java.util.HashMap;
import java.util.Map;

/**
 * The station stores and logs, by uid. A store or log is made the first time its uid is asked
 * for and the same one is returned after that; a null uid finds nothing.
 */
public class StationDatabase
{
    private Map<String, StationStore> stores = new HashMap<String, StationStore>();
    private Map<String, StationLog> logs = new HashMap<String, StationLog>();

    public synchronized StationStore findStore(String uid) {
        if(uid == null) {
            return(null);
        }
        StationStore store = stores.get(uid);
        // A missing uid is created and stored here, and this class never removes an entry, so the
        // map only grows.
        if(store == null) {
            store = new StationStore(uid);
            stores.put(uid, store);
        }
        return(store);
    }

    public synchronized StationLog findLog(String uid) {
        if(uid == null) {
            return(null);
        }
        StationLog log = logs.get(uid);
        // Same create-on-miss rule as findStore, applied to the log map.
        if(log == null) {
            log = new StationLog(uid);
            logs.put(uid, log);
        }
        return(log);
    }
}
