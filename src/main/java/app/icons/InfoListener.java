/*
 * Declares a single callback that receives four pieces of now-playing information at once.
 */
package app.icons;

/**
 * Told what the playing station plays: its key, the song, the programme on air and today's
 * schedule. Each may be null.
 */
public interface InfoListener {
    void onInfo(String stationKey, SongInfo song, ProgrammeSlot slot, DaySchedule programmesToday);
}
