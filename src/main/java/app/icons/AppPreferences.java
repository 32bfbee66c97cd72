/*
 * Holds the user settings in a SettingsHolder that is created once per AppPreferences with default
 * values.
 */
package app.icons;

import java.util.Locale;

/**
 * The app's preferences; the user settings start with no store, log or user id, mode 0 and the
 * device's country as region.
 */
public class AppPreferences
{
    /**
     * The region comes from the default locale at the moment this object is made.
     */
    private SettingsHolder settings = new SettingsHolder(new UserSettings(null, null, null, 0, Locale.getDefault().getCountry()));

    public SettingsHolder getSettings() {
        return(settings);
    }
}
