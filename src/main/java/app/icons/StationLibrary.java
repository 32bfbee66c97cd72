/*
 * Owns one StationGroups instance, created with the library and never replaced.
 */
package app.icons;

/**
 * The user's station groups.
 */
public class StationLibrary
{
    private StationGroups groups = new StationGroups();

    public StationGroups getGroups() {
        return(groups);
    }
}
