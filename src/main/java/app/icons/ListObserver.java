/*
 * Callbacks for changes to a list: one item inserted or removed at an index, the whole list
 * cleared, or the groups reset.
 */
package app.icons;

import java.util.List;

/**
 * Told about changes of an observed list; each call passes the list after the change.
 */
public interface ListObserver
{
    void onItemInserted(List list, Object newItem, int index);

    void onItemRemoved(List list, Object oldItem, int index);

    void onItemsCleared(List list);

    void onGroupsReset(List groups);
}
