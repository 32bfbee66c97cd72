/*
 * An ordered list of ChannelSource groups that reports each insertion and removal to its
 * listeners, together with the item's position.
 */
package app.icons;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The station groups, in order; each add and remove is told to the ListObservers.
 */
public class StationGroups
{
    private List<ChannelSource> groups = new ArrayList<ChannelSource>();
    /**
     * Copy-on-write lets a listener be added while a notification loop is running.
     */
    private List<ListObserver> listeners = new CopyOnWriteArrayList<ListObserver>();

    public void addListener(ListObserver listener) {
        listeners.add(listener);
    }

    public void add(ChannelSource group) {
        groups.add(group);
        // The position of the group just appended, e.g. 3 after adding to a list of three.
        int index = groups.size() - 1;
        for(ListObserver l : listeners) {
            // Listeners receive the list after the change, so its size already includes the new
            // group.
            l.onItemInserted(groups, group, index);
        }
    }

    /**
     * A group that is not in the list is ignored.
     */
    public void remove(ChannelSource group) {
        // indexOf uses equals, so only the first matching group is removed.
        int index = groups.indexOf(group);
        if(index != -1) {
            groups.remove(index);
            for(ListObserver l : listeners) {
                // index is where the group was; the groups after it have already shifted down by
                // one.
                l.onItemRemoved(groups, group, index);
            }
        }
    }
}
