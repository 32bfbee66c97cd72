/*
 * Keeps one UserSettings value and calls the observers synchronously on set, in the order they
 * were added.
 */
package app.icons;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the current UserSettings; set() tells every ChangeObserver the new value and the flags of
 * what changed.
 */
public class SettingsHolder
{
    private volatile UserSettings value;
    /**
     * Copy-on-write lets an observer be added while set() is looping without a
     * ConcurrentModificationException; the loop sees the list as it was when it began.
     */
    private List<ChangeObserver<UserSettings>> observers = new CopyOnWriteArrayList<ChangeObserver<UserSettings>>();

    public SettingsHolder(UserSettings value) {
        this.value = value;
    }

    public void addObserver(ChangeObserver<UserSettings> observer) {
        observers.add(observer);
    }

    /**
     * Returns the current UserSettings.
     */
    public Object get() {
        return(value);
    }

    public void set(UserSettings value, long changeFlags) {
        // The value is stored before the observers run, so one that calls get() sees the new
        // settings.
        this.value = value;
        for(ChangeObserver<UserSettings> o : observers) {
            o.onChanged(value, changeFlags);
        }
    }
}
