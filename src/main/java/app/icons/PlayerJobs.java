/*
 * Entry points that route screen and wake-up actions to RadioSvc's shared player, its channel list
 * and its context.
 */
package app.icons;

import android.content.Context;
import android.content.Intent;

import com.wxyz.radio.mgr.RadioSvc;

/**
 * The player's jobs as the screens and the wake-up call them.
 */
public class PlayerJobs {

	/**
	 * Plays the station from stream index (-1 for the first) in mode, and puts it first in the
	 * channel history. Without restart, a station that already plays goes on playing. Returns
	 * null when the play was requested, otherwise why it was not.
	 */
	public String play(StationInfo station, int index, int mode, boolean restart) {
		if (station == null)
			return "no station";
		PlayerService player = RadioSvc.player;
		// PAUSED also counts as not idle, so a paused play of the same station id answers "already
		// playing" and stays paused.
		if (!restart && player.getState() != PlayerService.IDLE && station.id.equals(player.getCurrent().id))
			return "already playing";
		// The history is updated before playback is requested, and play returns at once, so a
		// later playback failure still leaves the entry.
		AppContext.getInstance().getChannelHistory().add(station, mode);
		player.play(station, index, mode);
		return null;
	}

	/**
	 * Reloads the station list.
	 */
	public void refresh() {
		RadioSvc.channels.reload();
	}

	/**
	 * The wake-up's extra action: brings the app's screen to the front.
	 */
	public void runExtraAction() {
		Context c = RadioSvc.getContext();
		// Null when the package has no launcher entry, in which case nothing happens.
		Intent intent = c.getPackageManager().getLaunchIntentForPackage(c.getPackageName());
		if (intent != null) {
			// Starting an activity from a non-activity Context requires FLAG_ACTIVITY_NEW_TASK.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			c.startActivity(intent);
		}
	}
}
