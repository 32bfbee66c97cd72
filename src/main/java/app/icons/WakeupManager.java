/*
 * Schedules wakeup alarms and plays them. The schedule comes from preferences, or from older
 * per-key settings, and its records get channel sources from a cache. setSchedule recomputes the
 * current record, arms a system alarm for its time, saves, and notifies listeners. When fire()
 * runs with a pending time set, a WakeupTask thread takes a lock, resolves the station, waits for
 * network and asks the shared player to play. A player listener then fades the volume in with
 * VolumeFader and starts the sleep timer, or plays an alarm ringtone with a dialog on failure.
 * Dialogs are posted to the main activity's UI thread.
 */
package app.icons;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sqgy.bestradios.WakeupReceiver;
import com.sqgy.hongkongradio.R;
import com.wxyz.radio.mgr.RadioSvc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class WakeupManager implements WakeupController {

	/**
	 * Raises the player's fade level step by step on its own thread. It stops early when the
	 * volume level differs from playerLevel or the player goes inactive. start() prepares the
	 * player, begin() launches the ramp at most once, and stop() ends the loops at their next
	 * check.
	 */
	class VolumeFader implements Runnable {

		private int playerLevel;
		private int sleepTime;
		private boolean started = false;
		private boolean stopped = false;
		private boolean paused = false;

		VolumeFader(int playerLevel, int sleepTime) {
			this.playerLevel = playerLevel;
			this.sleepTime = sleepTime;
		}

		/**
		 * With playerLevel at zero or below there is no ramp: a player that is not playing is
		 * paused, and paused is recorded for stop(). Otherwise the level is set and playback
		 * starts at fade 0, so that begin() can raise it.
		 */
		public void start() {
			if (playerLevel <= 0) {

				if (!isPlaying()) {
					paused = true;
					playerPause();
				}

				return;
			}

			setPlayerLevel(playerLevel);
			
			playerStart();
			setFadeLevel(0);
		}

		/**
		 * The started flag keeps a second call from launching another ramp thread.
		 */
		public void begin() {
			if (!started) {
				started = true;
				new Thread(this).start();
			}
		}

		/**
		 * Only a player that start() paused is stopped here, and only if it is playing now.
		 */
		public void stop() {
			stopped = true;

			if (paused && isPlaying()) {
				playerStop();
			}
		}

		@Override
		public void run() {

			if (playerLevel <= 0) {
				return;
			}

			float max = levelForVolume(playerLevel);

			boolean jump = false;

			// The ramp has three stages: steps of 0.05 up to 0.2, then steps of 0.1 from 0.3 to 1,
			// then whole steps from 1 to max. Each step sleeps sleepTime ms, so with the 2000 ms
			// WakeupTask passes, reaching fade 1 takes over twenty seconds.
			for (float f = 0.05f; f <= 0.2f && !stopped; f += 0.05f) {
				setFadeLevel(f);

				try {
					Thread.sleep(sleepTime);
				} catch (Exception e) {
				}

				// If the level no longer equals playerLevel or the player is inactive, jump is set
				// so that the remaining stages are skipped.
				if (getVolumeLevel() != playerLevel || !isPlayerActive()) {
					jump = true;
					break;
				}
			}

			if (!jump) {
				for (float f = 0.3f; f <= 1 && !stopped; f += 0.1f) {
					setFadeLevel(f);

					try {
						Thread.sleep(sleepTime);
					} catch (Exception e) {
					}

					if (getVolumeLevel() != playerLevel || !isPlayerActive()) {
						jump = true;
						break;
					}
				}
			}

			if (!jump) {
				for (float f = 1; f <= max && !stopped; f += 1) {
					setFadeLevel(f);

					try {
						Thread.sleep(sleepTime);
					} catch (Exception e) {
					}

					if (getVolumeLevel() != playerLevel || !isPlayerActive()) {
						break;
					}
				}
			}

			if (isPlayerActive()) {
				playerStop();
			}
		}
	}

	/**
	 * Runs one firing of a record on a worker thread. started becomes true only when the player
	 * reports onStarted for this station, and onComplete uses it to decide whether the error
	 * ringtone plays.
	 */
	class WakeupTask implements Runnable {

		boolean started = false;
		private boolean playerReset = false;
		private WakeupRecord record;

		// volume to set on player
		private int volumeLevel;
		
		private VolumeFader fader;

		/**
		 * A level of -1 means the record holds a 0-100 volume instead. For example, volume 60 with
		 * a maximum level of 15 gives 15*60/100 = 9.
		 */
		public WakeupTask(WakeupRecord rec) {
			record = rec;

			volumeLevel = record.level;

			if (volumeLevel == -1) {
				volumeLevel = volumeToLevel(record.volume);
			}
		}

		/**
		 * Builds the dialog text: the title, " (rec)" for recordings, a newline and the
		 * zero-padded time. For example, hour 7 and minute 5 give "07:05".
		 */
		private String describe(StationInfo station) {
			String name = station.title;

			if (station.isRecording()) {
				name += " (rec)";
			}

			name += "\n";

			name += (record.hour < 10 ? "0" : "") + record.hour + ":"
					+ (record.minute < 10 ? "0" : "") + record.minute;

			return name;
		}

		@Override
		public void run() {

			// A second task started while one holds the lock returns here, before the try, so it
			// neither unlocks nor calls onWakeupEnd.
			if (!tryLock()) {
				return;
			}

			try {

				// ------- special ---------------

				if (record.channelKey != null && record.channelKey.startsWith("special_")) {
					// Strips the 8-character "special_" prefix. Special records only adjust the
					// level for one id and report analytics; they never start playback.
					String id = record.channelKey.substring(8);
					TraceLog.debug(TAG, "id = " + id);
					if (id.equals("fats")) {
						setPlayerLevel(this.volumeLevel);
					}
					Analytics.report();

					return;
				}

				// -------- dedicate channel ----------

				if (record.channel == null) {

					// A record without a channel source cannot be played, so the alarm ringtone
					// plays with an error text instead.
					Resources res = RadioSvc.getInstance().getResources();

					playRingtone(res.getString(R.string.err_wakeup)
							+ "\nChannel not found", volumeLevel);

					return;
				}

				StationInfo station = StationResolver.resolve(record.channel);
				String desc = describe(station);
				
				// Recordings skip the network wait. Streamed stations get about 30 s or a little
				// more for connectivity before the error ringtone plays.
				if (!station.isRecording()) {
					Resources res = RadioSvc.getInstance().getResources();
					RadioSvc.wifi.acquire();
					if (!checkNetwork(30)) {
						playRingtone(
								res.getString(R.string.err_internet) + "\n"
										+ desc, volumeLevel);
						return;
					}
				}

				PlayerService player = RadioSvc.player;
				// Any player state other than IDLE is reset before the new station is requested.
				if (player.getState() != PlayerService.IDLE) {
					playerReset = true;
					player.reset();
				}

				try {
					Thread.sleep(500);
				} catch (Exception ex) {
				}

				// Each callback first drops events whose current station id is not this station,
				// since the shared player may report for other plays.
				PlayerListener jobListener = new PlayerListener() {

					int errorCode = 0;
					
					long timerStamp = -1;

					@Override
					public void onComplete() {

						if (!currentStationId().equals(station.id))
							return;

						player.removeListener(this);

						// not well started, play ringtone...
						if (!started) {

							Resources res = RadioSvc.getInstance().getResources();
							// errorCode holds the last code from onError, so a NOT_FOUND error
							// selects the file-not-found text.
							String msg = (errorCode == PlayErrors.NOT_FOUND) ? res
									.getString(R.string.err_file_not_found)
									: res.getString(R.string.err_wakeup);
							playRingtone(msg + "\n" + desc, volumeLevel);
						}

						// Cancels the sleep timer only if its stamp is still the one onStarted
						// recorded, so a timer started afterwards by other code survives.
						if(RadioSvc.sleepTimer.getStamp() == timerStamp)
							RadioSvc.sleepTimer.cancel();
						
						if (fader != null)
							fader.stop();
						
						player.removeListener(this);
					}

					@Override
					public void onPrepared() {

						if (!currentStationId().equals(station.id))
							return;

						// Any running sleep timer is cancelled before the fade; onStarted may
						// start a new one for the record.
						cancelSleepTimer();

						// start() sets the level and fade 0 now; the ramp itself waits for begin()
						// in onStarted.
						fader = new VolumeFader(volumeLevel, 2000);
						fader.start();
						
						showWakeupDialog(desc, null);
					}

					@Override
					public void onStarted() {

						if (!currentStationId().equals(station.id))
							return;

						started = true;

						if (record.extraAction) {
							RadioSvc.jobs.runExtraAction();
						}

						if(record.timerMinutes > 0) {
							RadioSvc.sleepTimer.start(record.timerMinutes);
							timerStamp = RadioSvc.sleepTimer.getStamp();
						}

						// fader is created in onPrepared, so this relies on onPrepared having run
						// first for the same station.
						fader.begin();						
					}

					@Override
					public void onError(String msg, int errCode) {
						errorCode = errCode;
					}
				};

				player.addListener(jobListener);

				// On a non-null result the listener is detached at once, so none of its callbacks
				// act for this task.
				if (RadioSvc.jobs.play(station, -1, record.mode, false) != null) {
					player.removeListener(jobListener);
				}

			} finally {

				// The lock is released as soon as the play request is made, not when playback
				// ends, so a later fire can start a new task while this station plays.
				unlock();

				callback.onWakeupEnd();
			}
		}
	}

	/**
	 * Shows the edit dialog for the schedule. It works on a copy, so edits made in
	 * TimerContentView reach the manager only through confirm() on OK, and Cancel drops them.
	 */
	class TimerDialog {

		Activity activity;

		WakeupSchedule schedule;
		List<ChannelItem> channels;

		public TimerDialog(Activity activity, WakeupSchedule schedule, List<ChannelItem> channels) {

			this.activity = activity;
			this.schedule = schedule.copy();
			this.channels = channels;
		}

		public void show() {
			Resources res = activity.getResources();
			String minute = res.getString(R.string.timer_minute);

			AlertDialog.Builder builder = new AlertDialog.Builder(activity);

			// ========= view

			TimerContentView timerView = new TimerContentView(activity,
					schedule, channels);

			builder.setView(timerView);
			builder.setCancelable(false);
			builder.setTitle(res.getString(R.string.action_wakeup));

			// =============== buttons

			builder.setNegativeButton(R.string.str_cancel,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});

			builder.setPositiveButton(R.string.str_ok,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							confirm();
						}
					});

			builder.create().show();
		}

		private void confirm() {
			setSchedule(schedule);
		}
	}

	class WakeupScrollView extends ScrollView {

		protected WakeupScrollView() {
			super(null);
		}

	}



	private static final String TAG = "WakeupManager";

	/**
	 * Notified from setSchedule with the current record's time, or with -1 when no record is
	 * current.
	 */
	private List<WakeupListener> listeners = new LinkedList<>();
	private boolean cancelled = false;

	/**
	 * Set through setPendingTime. fire() starts a task only while this is not -1, then moves the
	 * value to triggerTime and resets it.
	 */
	private long pendingTime = -1;

	private long triggerTime = -1;

	/**
	 * Set when showTimer's permission dialog opens the exact-alarm settings. resumeAfterPermission
	 * reopens the timer only then, and each showTimer call clears the flag first.
	 */
	private boolean exactAlarmRequested = false;

	/**
	 * Inserts at the front an enabled record with channel key "special_" + category, level 0 and
	 * no sleep timer. It then attaches the record's placeholder channel and reschedules without
	 * replacing the schedule object.
	 */
	@Override
	public void addSpecialRecord(String category, int hour, int min) {

		WakeupRecord rec = new WakeupRecord();
		rec.channelKey = "special_" + category;
		rec.hour = hour;
		rec.minute = min;
		rec.enabled = true;
		rec.level = 0;
		rec.timerMinutes = 0;
		
		this.schedule.records.add(0, rec);

		addSpecialChannels(schedule);

		setSchedule(null);
	}

	@Override
	public void setPendingTime(long time) {
		pendingTime = time;
	}

	/**
	 * Order matters: cached sources are matched by key first, then special records get placeholder
	 * channels, which overwrite any cached match for a special_ key.
	 */
	public WakeupManager(PlayerCallback callback, PrefsStore prefs, CacheStore cache) {
		this.callback = callback;
		this.prefs = prefs;
		this.cache = cache;
		schedule = loadSchedule(prefs);
		loadChannelCache(schedule);
		addSpecialChannels(schedule);
	}

	private
	CacheStore cache;

	private PlayerCallback callback;

	private PrefsStore prefs;

	private WakeupSchedule schedule;

	/**
	 * Gives each record the first cached source whose key equals its channelKey. Records with no
	 * match keep their channel as it was, and a null cache leaves every record unchanged.
	 */
	private void loadChannelCache(
			WakeupSchedule schedule) {
		
		List list = cache.load("WakeupMgr");
		
		if (list == null) {
			
TraceLog.debug(TAG, "doLoadChnCacheData 1");
			
			return;
		}

TraceLog.debug(TAG, "doLoadChnCacheData 2 list.size=" + list.size());
		
		for (WakeupRecord rec : schedule.records) {
			
			for (ChannelSource s : (List<ChannelSource>) list) {
				if (s.getKey().equals(rec.channelKey)) {
					
					TraceLog.debug(TAG, "doLoadChnCacheData 3 " + s.getKey());
					
					rec.channel = s;
					break;
				}
			}
		}
	}
	
	/**
	 * Special records have no real station, so each gets a SpecialChannel whose id and name are
	 * its channelKey. WakeupTask returns before resolving these.
	 */
	private void addSpecialChannels(WakeupSchedule schedule) {
		for(WakeupRecord rec : schedule.records) {
			if(rec.channelKey != null && rec.channelKey.startsWith("special_")) {
				SpecialChannel chn = new SpecialChannel();
				chn.id = rec.channelKey;
				chn.name = rec.channelKey;
				rec.channel = chn;
			}
		}
		
	}

	/**
	 * Stores one source per key, taken from the first record that uses it, under the key
	 * loadChannelCache reads. Records without a channel are skipped.
	 */
	private void saveChannelCache(WakeupSchedule schedule) {
		Map<String, ChannelSource> map = new HashMap<>();

		for (WakeupRecord record : schedule.records) {
			ChannelSource s = record.channel;
			if (s != null && map.get(s.getKey()) == null) {
				map.put(s.getKey(), s);
			}
		}

		cache.save("WakeupMgr", map.values());
	}

	@Override
	public void addListener(WakeupListener l) {
		listeners.add(l);
	}

	/**
	 * Exact alarms need a permission check only from Android 12 (API 31); earlier versions always
	 * allow them.
	 */
	private boolean canScheduleExactAlarms() {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			Context c = RadioSvc.getContext();

			AlarmManager m = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);

			return m.canScheduleExactAlarms();

		} else {
			return true;
		}
	}

	// --------- 0-100 ---> 0-max ----------------------

	private int volumeToLevel(int vol) {

		// Integer arithmetic truncates: volume 50 with a maximum of 15 gives 750/100 = 7, volume 0
		// gives 0, and volume 100 gives the maximum.
		int max = RadioSvc.volumeCtl.getMaxLevel();

		return max * vol / 100;
	}

	private void cancelSleepTimer() {
		RadioSvc.sleepTimer.cancel();
	}

	/**
	 * Common path for every schedule change. A null argument keeps the current schedule and only
	 * recomputes, re-arms, saves and notifies. A non-null argument replaces the schedule and saves
	 * its channel sources first.
	 */
	private void setSchedule(WakeupSchedule schedule) {

		if (schedule != null) {
			this.schedule = schedule;
			saveChannelCache(schedule);
		}

		// update() runs before applySchedule, which may clear current when the alarm cannot be
		// armed, so listeners and the saved data both see that result.
		this.schedule.update();
		applySchedule(this.schedule, RadioSvc.getContext());

		saveSchedule(prefs, this.schedule);

		for (WakeupListener l : listeners) {
			l.onScheduleChanged(this.schedule.current == -1 ? -1
					: this.schedule.getCurrent().time);
		}

		if(this.schedule.needsRefresh())
			RadioSvc.jobs.refresh();
	}

	/**
	 * Re-arms from stored preferences for callers that have only a Context; it neither saves nor
	 * notifies listeners.
	 */
	static public void scheduleFromPrefs(PrefsStore prefs, Context context) {

		WakeupSchedule schedule = loadSchedule(prefs);

		schedule.update();
		applySchedule(schedule, context);
	}

	@Override
	public void removeListener(WakeupListener l) {
		listeners.remove(l);
	}

	WakeupScrollView scrollView = null;

	/**
	 * seconds is a deadline, checked only after a full round of three checks with 3 s
	 * pauses, so it can overrun by up to a round. With 30, rounds end at about 9, 18, 27 and 36 s
	 * plus probe time.
	 */
	private boolean checkNetwork(int seconds) {

		long deadline = System.currentTimeMillis() + seconds * 1000;

		while (true) {

			TraceLog.debug(TAG, "***** 1 " + new Date());

			if (NetworkChecker.getState(RadioSvc.getInstance()) == 2)
				return true;

			TraceLog.debug(TAG, "***** 2 " + new Date());
			sleepSeconds(3);

			if (NetworkChecker.isReachable("http://duckduckgo.com"))
				return true;

			TraceLog.debug(TAG, "***** 3 " + new Date());
			sleepSeconds(3);

			if (NetworkChecker.isReachable("http://www.dogpile.com"))
				return true;

			TraceLog.debug(TAG, "***** 4 " + new Date());
			sleepSeconds(3);

			if (System.currentTimeMillis() >= deadline)
				break;
		}

		return false;
	}

	/**
	 * Guards running; tryLock and unlock are its only writers.
	 */
	private Object lock = new Object();

	private boolean running = false;

	private AlertDialog dialog = null;

	private void sleepSeconds(int n) {
		try {
			Thread.sleep(n * 1000);
		} catch (Exception e) {
		}
	}

	// ------------ scheduling ----------------

	private static void applySchedule(WakeupSchedule schedule, Context context) {

		// Both request codes are cancelled first, so only the new time stays armed. A failed arm
		// clears current, which makes hasSchedule false.
		cancelAlarms(context);

		if (schedule.current != -1) {

			long tim = schedule.getCurrent().time;
			if (!armAlarm(tim, context)) {
				schedule.current = -1;
			}
		}
	}

	/**
	 * Reads the schedule document stored under wakeup32031; a parse failure is ignored and leaves
	 * the newly constructed schedule. Without that key, the older per-key settings become a single
	 * record, which is current when enabled.
	 */
	private static WakeupSchedule loadSchedule(PrefsStore prefs) {

		WakeupSchedule schedule = new WakeupSchedule();

		String s = prefs.get("wakeup32031", null);
		if (s != null) {
			try {
				ScheduleData data = (ScheduleData) ObjectReader
						.read(new ByteArrayInputStream(s.getBytes()));

				schedule.load(data);

			} catch (Exception e) {
			}
		} else {
			WakeupRecord rec = loadRecord(prefs);

			schedule.records.add(rec);

			schedule.current = rec.enabled ? 0 : -1;
		}

		return schedule;
	}

	/**
	 * Reads the older per-key settings with their defaults. wakeup9 holds one character per day,
	 * with 'y' meaning on, so it must be at least days.length long. The seven-character default
	 * therefore needs days.length of at most seven.
	 */
	private static WakeupRecord loadRecord(PrefsStore prefs) {
		WakeupRecord rec = new WakeupRecord();

		rec.enabled = prefs.get("wakeup1", false);

		rec.channelKey = prefs.get("wakeup2", null);

		rec.hour = prefs.get("wakeup3", 0);

		rec.minute = prefs.get("wakeup4", 0);

		rec.volume = prefs.get("wakeup5", 100);

		rec.timerMinutes = prefs.get("wakeup6", 5);

		rec.extraAction = prefs.get("wakeup7", false);

		rec.time = prefs.get("wakeup8", -1L);

		String s = prefs.get("wakeup9", "yyyyyyy");

		for (int i = 0; i < rec.days.length; i++) {
			rec.days[i] = s.charAt(i) == 'y';
		}

		return rec;
	}

	/**
	 * Writes the document as text under wakeup32031, the key loadSchedule reads. Any exception is
	 * swallowed, so a failed save leaves the earlier stored value.
	 */
	private static void saveSchedule(PrefsStore prefs, WakeupSchedule schedule) {
		try {
			ScheduleDocument doc = schedule.toDocument();
			ByteArrayOutputStream bs = new ByteArrayOutputStream();
			PrintStream ps = new PrintStream(bs);

			doc.write(ps);
			ps.flush();

			String s = bs.toString();
			prefs.put("wakeup32031", s);

		} catch (Exception e) {
		}
	}

	/**
	 * Two request codes give two separate PendingIntents, so two alarms can be armed and cancelAll
	 * cancels both.
	 */
	static private final int REQUEST_CODE_1 = 575757;

	static private final int REQUEST_CODE_2 = 585858;

	private static void cancelAlarms(Context context) {
		cancelAll(context);
	}

	private static PendingIntent buildAlarmIntent(Context context,
			int requestCode, long time, boolean cancel) {

		// Arming uses FLAG_CANCEL_CURRENT so the new time extra replaces any earlier one.
		// Cancelling only needs an intent matching the armed one, and PendingIntent matching
		// ignores extras, so time -1 still matches.
		int flags = cancel ? 0 : PendingIntent.FLAG_CANCEL_CURRENT;

		Intent intent = new Intent(context, WakeupReceiver.class);

		if (time >= 0) {
			intent.putExtra("time", time);
		}

		// Android 12 and later require a mutability flag, so FLAG_IMMUTABLE is added in both
		// cases.
		return PendingIntent.getBroadcast(context, requestCode, intent,
				PendingIntent.FLAG_IMMUTABLE | flags);
	}

	private static void cancelAll(Context context) {

		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		PendingIntent pi1 = buildAlarmIntent(context, REQUEST_CODE_1, -1, true);

		am.cancel(pi1);

		PendingIntent pi2 = buildAlarmIntent(context, REQUEST_CODE_2, -1, true);

		am.cancel(pi2);
	}

	private static boolean armAlarm(long time, Context context) {

		return setAlarm(time, context);
	}

	/**
	 * Returns false only when Android 12+ rejects the alarm clock with a SecurityException; every
	 * other branch reports true.
	 */
	private static boolean setAlarm(long time, Context context) {

		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		// Android 12+ arms only the alarm clock, on code 2. Android 6 to 11 arms an exact
		// idle-allowed alarm on code 1 and an alarm clock on code 2 for the same time, both aimed
		// at WakeupReceiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

			PendingIntent pi2 = buildAlarmIntent(context, REQUEST_CODE_2, time,
					false);

			AlarmManager.AlarmClockInfo info = new AlarmManager.AlarmClockInfo(time, pi2);

			try {
				am.setAlarmClock(info, pi2);
				return true;
			} catch (SecurityException e) {
				e.printStackTrace();
				return false;
			}

		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			PendingIntent pi1 = buildAlarmIntent(context, REQUEST_CODE_1, time,
					false);

			am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, pi1);

			PendingIntent pi2 = buildAlarmIntent(context, REQUEST_CODE_2, time,
					false);

			AlarmManager.AlarmClockInfo info = new AlarmManager.AlarmClockInfo(time, pi2);

			am.setAlarmClock(info, pi2);

		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			PendingIntent pi = buildAlarmIntent(context, REQUEST_CODE_1, time,
					false);

			AlarmManager.AlarmClockInfo info = new AlarmManager.AlarmClockInfo(time, pi);

			am.setAlarmClock(info, pi);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			am.setExact(AlarmManager.RTC_WAKEUP, time, buildAlarmIntent(
					context, REQUEST_CODE_1, time, false));
		} else {
			am.set(AlarmManager.RTC_WAKEUP, time, buildAlarmIntent(context,
					REQUEST_CODE_1, time, false));
		}

		return true;
	}

	// ------------------ firing ---------------------

	private boolean tryLock() {
		// Tests and sets running under the lock, so only one WakeupTask proceeds at a time.
		synchronized (lock) {

			if (running) {
				return false;
			}

			running = true;

			return true;
		}
	}

	/**
	 * Returns false when nothing held the lock.
	 */
	private boolean unlock() {

		synchronized (lock) {

			if (!running) {
				return false;
			}
			running = false;
			return true;
		}
	}

	/**
	 * Shows a one-button dialog on the main activity and does nothing when there is none. It is
	 * called from worker threads, so the work is posted with runOnUiThread. An earlier wakeup
	 * dialog is dismissed first so only the latest stays open, and onConfirm runs when OK is
	 * pressed.
	 */
	private void showWakeupDialog(String message, final Runnable onConfirm) {

		final Activity activity = RadioSvc.mainActivity;

		if (activity == null) {
			return;
		}

		Resources res = activity.getResources();

		final String title = res.getString(R.string.action_wakeup);
		final String ok = res.getString(R.string.str_ok);

		// ------------- build dialog

		final Runnable task = new Runnable() {

			@Override
			public void run() {
				try {
					if (dialog != null) {
						dialog.dismiss();
						dialog = null;
					}

					AlertDialog.Builder b = new AlertDialog.Builder(activity);

					b.setTitle(title);

					// -------------- build message

					TextView tv = new TextView(activity);
					tv.setText(message);
					tv.setTextSize(20);
					tv.setGravity(Gravity.CENTER_HORIZONTAL);

					b.setView(tv);

					b.setPositiveButton(ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									WakeupManager.this.dialog = null;
									if (onConfirm != null) {
										onConfirm.run();
									}
								}
							});

					dialog = b.create();

					dialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		if (RadioSvc.mainActivity != null) {
			try {
				RadioSvc.mainActivity.runOnUiThread(task);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * With vol above zero, the default alarm ringtone plays on the alarm stream at vol, and the
	 * dialog's OK stops it. With vol at zero or below, only the dialog shows.
	 */
	private void playRingtone(String message, int vol) {

		try {

			if (vol > 0) {

				Uri notification = RingtoneManager
						.getDefaultUri(RingtoneManager.TYPE_ALARM);

				final Ringtone r = RingtoneManager.getRingtone(RadioSvc.getInstance().getApplicationContext(),
						notification);

				setVolume(vol);

				r.setStreamType(AudioManager.STREAM_ALARM);

				r.play();

				showWakeupDialog(message, new Runnable() {

					@Override
					public void run() {
						r.stop();
					}
				});
			} else {
				showWakeupDialog(message, null);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the alarm stream's volume index directly, with no UI flags.
	 */
	private void setVolume(int vol) {
		AudioManager am = (AudioManager) RadioSvc.getContext().getSystemService(
				Context.AUDIO_SERVICE);

		am.setStreamVolume(AudioManager.STREAM_ALARM, vol, 0);
	}

	private int getVolumeLevel() {

		return RadioSvc.volumeCtl.getLevel();

	}

	private void setPlayerLevel(int level) {

		RadioSvc.volumeCtl.setLevel(level);

	}

	private void playerStart() {
		RadioSvc.volumeCtl.start();
	}

	private void playerPause() {
		RadioSvc.volumeCtl.pause();
	}

	private void playerStop() {
		RadioSvc.volumeCtl.stop();
	}

	private void setFadeLevel(float level) {
		RadioSvc.volumeCtl.setFadeLevel(level);
	}

	private float levelForVolume(int volume) {

		return RadioSvc.volumeCtl.levelForVolume(volume);
	}

	private boolean isPlayerActive() {
		return RadioSvc.volumeCtl.isActive();
	}

	private boolean isPlaying() {
		return RadioSvc.volumeCtl.isPlaying();
	}

	private String currentStationId() {
		return RadioSvc.player.getStation().id;
	}

	/**
	 * Time of the current record, or -1 when none is current.
	 */
	@Override
	public long getScheduledTime() {
		return (this.schedule.current == -1) ? -1
				: schedule.records.get(schedule.current).time;
	}

	@Override
	public boolean hasSchedule() {
		return this.schedule.current != -1;
	}

	@Override
	public boolean isRunning() {
		return running;
	}

	@Override
	public long getTriggerTime() {
		return triggerTime;
	}

	@Override
	public void showTimer(Activity activity) {

		// Cleared on every call so that only a fresh trip to the permission screen counts.
		exactAlarmRequested = false;
		
		boolean showingMessage = false;

		// On Android 12+ without exact-alarm permission, the timer dialog is not shown; a dialog
		// offers to open the permission screen instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			if (!canScheduleExactAlarms()) {

				Runnable task = new Runnable() {
					@Override
					public void run() {
						Intent settingsIntent = new Intent();
						settingsIntent.setAction(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
						activity.startActivity(settingsIntent);
						exactAlarmRequested = true;
					}
				};

				showWakeupDialog(
						activity.getResources().getString(R.string.msg_req_alarm_perm), task);


				showingMessage = true;
			}
		}

		if (!showingMessage) {
			List<ChannelItem> list = AppContext.getInstance().getChannelHistory().getItems();

			// An empty channel history gets the player's current station and mode, so the dialog
			// has at least one entry.
			if (list.size() == 0) {
				list.add(new ChannelItem(RadioSvc.player.getStation(), RadioSvc.player
						.getMode()));
			}

			// Passes the live schedule; TimerDialog makes its own copy.
			new TimerDialog(activity, schedule, list).show();
		}
	}

	@Override
	    public void resumeAfterPermission() {
		 // Reopens the timer flow only when showTimer sent the user to the permission screen.
		 if(exactAlarmRequested) {
			 
			 Activity activity = RadioSvc.mainActivity;
			 
			 if(activity != null) {
				 showTimer(activity);
			 }
			 
		 }
    }
	
	/**
	 * Called when the alarm goes off. Returns false without rescheduling when no record is
	 * current.
	 */
	@Override
	public boolean fire() {

		WakeupRecord rec = schedule.getCurrent();


		if (rec == null) {
			return false;
		}

		Calendar c = Calendar.getInstance();

		@SuppressWarnings("unused")
		int h = c.get(Calendar.HOUR_OF_DAY);
		@SuppressWarnings("unused")
		int m = c.get(Calendar.MINUTE);

		boolean result = false;

		// A task starts only when a pending time is set; otherwise fire just reschedules and
		// returns false. onWakeupStart is called before the thread starts.
		if(pendingTime != -1) {

			triggerTime = pendingTime;
			pendingTime = -1;

			callback.onWakeupStart();

			new Thread(new WakeupTask(rec)).start();

			result = true;
		}
		
		// Runs whether or not a task started, so the current record is always recomputed,
		// re-armed, saved and announced.
		setSchedule(null);

		return result;
	}

}
