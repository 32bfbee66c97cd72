/*
 * Handles the wakeup alarm broadcast and the boot broadcast. After a boot it arms the stored
 * wakeup again from preferences. For an alarm it hands the armed time to RadioSvc.wakeup and fires
 * it.
 */
package com.sqgy.bestradios;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.wxyz.radio.mgr.RadioSvc;

import app.icons.PrefsStore;
import app.icons.WakeupManager;

/**
 * Receives the wakeup alarm armed by WakeupManager, and the boot broadcast, after which the
 * stored alarm must be armed again.
 */
public class WakeupReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			// Alarms do not survive a reboot on Android, so the stored schedule is armed again;
			// nothing fires on this path.
			WakeupManager.scheduleFromPrefs(new PrefsStore(context), context);
			return;
		}

		// The alarm intent carries the time it was armed for.
		RadioSvc.wakeup.setPendingTime(intent.getLongExtra("time", System.currentTimeMillis()));
		RadioSvc.wakeup.fire();
	}
}
