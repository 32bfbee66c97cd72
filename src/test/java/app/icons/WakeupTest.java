/*
 * Drives the wake-up alarm end to end under Robolectric: the timer dialog is opened from
 * MainActivity, records are added through its views and OK is pressed. Each test then checks the
 * alarm in the shadow AlarmManager, the schedule in the prefs, and what firing plays or shows.
 * Sound comes from ShadowMediaPlayer and reachability from OfflineProbe, so nothing goes over the
 * network. Records to fire are either built through the dialog or written straight into the prefs
 * by store, and then read back by a fresh WakeupManager from manager(). fire and await link the
 * wakeup task to the main looper, with the shared ended flag marking the task's end.
 */
package app.icons;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.sqgy.bestradios.MainActivity;
import com.sqgy.hongkongradio.R;
import com.wxyz.radio.mgr.RadioSvc;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

// WakeupManager is instrumented so that its network wait runs on Robolectric's clock, which the
// shadow below moves on; the shadow also keeps the reachability probes off the internet.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = { "app.icons.WakeupManager", "app.icons.NetworkChecker" },
		shadows = WakeupTest.OfflineProbe.class)
public class WakeupTest {

	// Each probe answers unreachable and sets the clock 40 s past the current time, so every call
	// moves the wait on by that much with no real waiting.
	@Implements(NetworkChecker.class)
	public static class OfflineProbe {
		@Implementation
		protected static boolean isReachable(String url) {
			SystemClock.setCurrentTimeMillis(System.currentTimeMillis() + 40000);
			return false;
		}
	}

	private Context ctx;
	private AlarmManager am;
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	// Starts false in every test because JUnit makes a new instance per test method. It is
	// volatile so that await's polling sees the write the callback makes, whichever thread that
	// comes from.
	private volatile boolean ended;

	// Given to every WakeupManager that manager() builds; only the end of the wakeup task is
	// observed, and that is what fire waits for.
	private final PlayerCallback callback = new PlayerCallback() {
		public void onWakeupStart() {
		}

		public void onWakeupEnd() {
			ended = true;
		}
	};

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		// With the grant, the wake-up button opens the timer dialog; without it, the permission
		// message comes first, as the test that withdraws it shows.
		ShadowAlarmManager.setCanScheduleExactAlarms(true);
		// Every sound, stations and the alarm ringtone alike, plays for ten minutes; nothing is fetched.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		// setup() takes the activity through create, start and resume, so its views exist and take
		// clicks.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	private static StationInfo station(String id) {
		StationInfo s = new StationInfo(id, "Station " + id);
		s.url = "http://127.0.0.1/" + id; // played by ShadowMediaPlayer; nothing connects
		return s;
	}

	// Uses a fresh PrefsStore and CacheStore over the same context each time, so a second manager
	// reads what an earlier one saved.
	private WakeupManager manager() {
		return new WakeupManager(callback, new PrefsStore(ctx), new CacheStore(ctx));
	}

	private static void idle() {
		// Runs everything now queued on the main looper, including work posted there from other
		// threads.
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Polls up to 400 times with 50 ms sleeps, about 20 s in all, idling the main looper each
	// round so that callbacks posted by the wakeup task can run. A last idle and check then fail
	// the test if the condition never held.
	private static void await(BooleanSupplier cond) throws InterruptedException {
		for (int i = 0; i < 400 && !cond.getAsBoolean(); i++) {
			idle();
			Thread.sleep(50);
		}
		idle();
		assertTrue(cond.getAsBoolean());
	}

	// Collects depth first, includes v itself and follows child order, so get(0) is the first
	// match in layout order. For a view that is not a ViewGroup, the loop runs zero times.
	private static <T extends View> List<T> all(View v, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(v))
			found.add(type.cast(v));
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			found.addAll(all(((ViewGroup) v).getChildAt(i), type));
		return found;
	}

	/** Adds a record in the open timer dialog, sets its time and returns its item view. */
	private WakeupItemView addRecord(int hour, int minute) {
		// Needs the timer dialog to be the latest alert dialog; its view's first child is the
		// record list.
		TimerContentView view = (TimerContentView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		LinearLayout list = (LinearLayout) view.getChildAt(0);
		// The list's last child adds a record when clicked, and the new item lands just before it,
		// hence count - 2 below.
		list.getChildAt(list.getChildCount() - 1).performClick();
		WakeupItemView item = (WakeupItemView) list.getChildAt(list.getChildCount() - 2);
		TimePicker time = all(item, TimePicker.class).get(0);
		time.setCurrentHour(hour);
		time.setCurrentMinute(minute);
		return item;
	}

	private static void pressOk() {
		// The idle lets work that OK posts to the main looper finish before the caller checks the
		// button, alarm or prefs.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static String message() {
		// Valid only when the latest dialog's view is a TextView, as with the error and permission
		// messages; otherwise the cast throws.
		return ((TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getText().toString();
	}

	// Writes a schedule straight into the prefs under the key the first test checks, without
	// arming any alarm. update() runs first so that the record's time is computed before it is
	// serialized.
	private void store(WakeupRecord rec) throws Exception {
		WakeupSchedule s = new WakeupSchedule();
		s.records.add(rec);
		s.update();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		s.toDocument().write(new PrintStream(out));
		new PrefsStore(ctx).put("wakeup32031", out.toString());
	}

	// Enabled with days left unset; such a record is due every day, as the daily record in the
	// update test shows.
	private static WakeupRecord record(String key, int hour, int minute) {
		WakeupRecord rec = new WakeupRecord();
		rec.enabled = true;
		rec.channelKey = key;
		rec.hour = hour;
		rec.minute = minute;
		return rec;
	}

	/** Fires m as the alarm would and waits for the wakeup task to end. */
	private boolean fire(WakeupManager m) throws InterruptedException {
		// Stands in for the alarm delivering its trigger time. fire() uses up that pending time,
		// so a second fire() without a new one returns false.
		m.setPendingTime(System.currentTimeMillis());
		boolean started = m.fire();
		await(() -> ended);
		return started;
	}

	// Truncated to the whole minute because records keep only hour and minute, which makes times
	// compare exactly: at 07:12:45.300, inMinutes(5) is 07:17:00.000.
	private static Calendar inMinutes(int n) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MINUTE, n);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	@Test
	public void setThenFireThroughReceiverPlaysTheStationWithFade() throws Exception {
		StationInfo st = station("wake1");
		MediaPlayer[] media = new MediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((p, s) -> media[0] = p);
		// The dialog's new record takes its station from this history, which is why wake1 plays
		// below.
		AppContext.getInstance().getChannelHistory().add(st, 0);

		activity.wakeupButton.performClick();
		Calendar at = inMinutes(5);
		addRecord(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
		pressOk();

		// The trigger must equal the minute-aligned time, and a non-null alarm clock info means
		// the alarm was set as an alarm clock.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
		assertEquals(at.getTimeInMillis(), alarm.triggerAtTime);
		assertNotNull(alarm.getAlarmClockInfo());
		assertNotNull(new PrefsStore(ctx).get("wakeup32031", null));

		shadowOf(am).fireAlarm(alarm);
		// A left volume strictly between 0 and 1 means the fade has begun but not finished; this
		// wait also covers the player being created.
		await(() -> media[0] != null && shadowOf(media[0]).getLeftVolume() > 0
				&& shadowOf(media[0]).getLeftVolume() < 1);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(media[0]).getState());
		assertEquals("wake1", RadioSvc.player.getStation().id);
		// A positive stamp means the record's sleep timer started along with the station.
		assertTrue(RadioSvc.sleepTimer.getStamp() > 0);
		float first = shadowOf(media[0]).getLeftVolume();
		// A later, higher volume shows the fade still rising.
		await(() -> shadowOf(media[0]).getLeftVolume() > first);
		// The fade ends as the fader ends it; the station plays on at full gain.
		RadioSvc.volumeCtl.stop();
		assertEquals(PlayerService.PLAYING, RadioSvc.player.getState());
		assertEquals(1f, shadowOf(media[0]).getLeftVolume(), 0f);
		RadioSvc.player.stop();
	}

	@Test
	public void theButtonShowsTheArmedTime() {
		activity.wakeupButton.performClick();
		addRecord(6, 5);
		pressOk();
		// The armed hour and minute follow the label, zero-padded; with no record left, the label
		// stands alone.
		assertEquals("Wake-up timer 06:05", activity.wakeupButton.getText().toString());
		activity.wakeupButton.performClick();
		View dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		// Buttons are looked up anew after each delete, until no record item remains.
		while (!all(dialog, WakeupItemView.class).isEmpty())
			all(dialog, ImageButton.class).get(1).performClick(); // the first record's delete button
		pressOk();
		assertEquals("Wake-up timer", activity.wakeupButton.getText().toString());
	}

	@Test
	public void updateTakesTheNextTimeOnARecordsDaysAndTheEarliestRecord() {
		// Worked case at now + 2 min: daily (no days) gets that time, and later (only the weekday
		// two days on) gets it two days on. passed, a minute ago, rolls to tomorrow, while off and
		// noDay (all days false) get -1. The earliest, daily, becomes current.
		Calendar soon = inMinutes(2);
		Calendar past = inMinutes(-1);
		WakeupRecord daily = record("a", soon.get(Calendar.HOUR_OF_DAY), soon.get(Calendar.MINUTE));
		WakeupRecord later = record("b", daily.hour, daily.minute);
		Calendar inTwoDays = (Calendar) soon.clone();
		inTwoDays.add(Calendar.DAY_OF_MONTH, 2);
		later.days = new boolean[7];
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, so minus one gives a Sunday-first index into
		// days.
		later.days[inTwoDays.get(Calendar.DAY_OF_WEEK) - 1] = true;
		WakeupRecord passed = record("c", past.get(Calendar.HOUR_OF_DAY), past.get(Calendar.MINUTE));
		WakeupRecord off = record("d", daily.hour, daily.minute);
		off.enabled = false;
		WakeupRecord noDay = record("e", daily.hour, daily.minute);
		noDay.days = new boolean[7];

		WakeupSchedule s = new WakeupSchedule();
		s.records.addAll(List.of(passed, later, off, daily, noDay));
		s.update();

		assertEquals(soon.getTimeInMillis(), daily.time);
		assertEquals(inTwoDays.getTimeInMillis(), later.time);
		past.add(Calendar.DAY_OF_MONTH, 1);
		assertEquals(past.getTimeInMillis(), passed.time);
		assertEquals(-1, off.time);
		assertEquals(-1, noDay.time);
		assertSame(daily, s.getCurrent());
		// needsRefresh is true after the first update and false after a repeat update that found
		// nothing new.
		assertTrue(s.needsRefresh());

		s.update();
		assertFalse(s.needsRefresh());
		daily.enabled = false;
		s.update();
		// With daily off, passed (tomorrow, a minute before now's time) comes before later (two
		// days out).
		assertSame(passed, s.getCurrent());
	}

	@Test
	public void theScheduleAndItsStationsComeBackFromThePrefs() throws Exception {
		AppContext.getInstance().getChannelHistory().add(station("keep"), 0);
		WakeupManager m = manager();
		m.showTimer(activity);
		WakeupItemView item = addRecord(6, 45);
		// Unchecking index 1 clears Sunday, days[0], and leaves Monday on; index 8 is the extra
		// action.
		List<CheckBox> boxes = all(item, CheckBox.class); // on/off, Sunday to Saturday, extra
		List<SeekBar> bars = all(item, SeekBar.class); // volume, sleep timer
		boxes.get(1).setChecked(false);
		boxes.get(8).setChecked(true);
		bars.get(0).setProgress(40);
		bars.get(1).setProgress(15);
		pressOk();
		assertTrue(m.hasSchedule());

		// A new manager over the same prefs and cache must come up with the same alarm time and
		// station, name included.
		WakeupManager back = manager();
		assertEquals(m.getScheduledTime(), back.getScheduledTime());
		back.showTimer(activity);
		TimerContentView view = (TimerContentView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		// The single record sits at index 1, after the list's first child and before the add
		// button.
		WakeupRecord read = ((WakeupItemView) ((LinearLayout) view.getChildAt(0)).getChildAt(1)).getRec();
		assertEquals("6:45 40 15 true false true keep Station keep", read.hour + ":" + read.minute + " "
				+ read.volume + " " + read.timerMinutes + " " + read.extraAction + " " + read.days[0] + " "
				+ read.days[1] + " " + read.channel.getKey() + " " + read.channel.name);
	}

	@Test
	public void aMissingStationRingsWithTheMessage() throws Exception {
		// No station has the key gone, yet fire still returns true: the alarm rings at a nonzero
		// alarm-stream volume and the message names the missing channel.
		store(record("gone", 7, 0));
		WakeupManager m = manager();
		assertTrue(fire(m));
		assertEquals(ctx.getString(R.string.err_wakeup) + "\nChannel not found", message());
		AudioManager audio = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
		assertTrue(audio.getStreamVolume(AudioManager.STREAM_ALARM) > 0);
		assertFalse(m.fire()); // the pending time was used
	}

	@Test
	public void noNetworkRingsWithTheMessage() throws Exception {
		// Saved under the manager's cache key so the station is known. With no active network and
		// every probe offline, the message gives its name and the time 07:05.
		new CacheStore(ctx).save("WakeupMgr", Collections.singletonList(station("far")));
		store(record("far", 7, 5));
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		fire(manager());
		assertEquals(ctx.getString(R.string.err_internet) + "\nStation far\n07:05", message());
	}

	@Test
	public void aStreamThatIsNotFoundRingsWithTheMessage() throws Exception {
		StationInfo st = station("lost");
		// Preparing this URL throws, and the error can appear only after the wakeup task ends,
		// hence the extra await for the message view.
		ShadowMediaPlayer.addException(DataSource.toDataSource(st.url), new FileNotFoundException());
		AppContext.getInstance().getChannelHistory().add(st, 0);
		WakeupManager m = manager();
		m.showTimer(activity);
		addRecord(8, 30);
		pressOk();
		fire(m);
		await(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView() instanceof TextView);
		assertEquals(ctx.getString(R.string.err_file_not_found) + "\nStation lost\n08:30", message());
	}

	@Test
	public void aSpecialRecordSetsTheLevelAndReportsInsteadOfPlaying() throws Exception {
		// Analytics.reports is static, so it is cleared to count only this test's report.
		Analytics.reports.clear();
		WakeupManager m = manager();
		m.addSpecialRecord("fats", 7, 0);
		fire(m);
		assertEquals(1, Analytics.reports.size());
		assertEquals(0, ((AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void withoutTheExactAlarmGrantThePermissionMessageComesFirst() {
		// Without the grant, the button shows the permission message and OK opens the exact-alarm
		// settings screen. Once granted, the resume opens the timer dialog.
		ShadowAlarmManager.setCanScheduleExactAlarms(false);
		activity.wakeupButton.performClick();
		assertEquals(ctx.getString(R.string.msg_req_alarm_perm), message());
		pressOk();
		assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM,
				shadowOf(activity).getNextStartedActivity().getAction());

		ShadowAlarmManager.setCanScheduleExactAlarms(true);
		controller.pause().resume();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView() instanceof TimerContentView);
	}

	@Test
	public void bootRearmsTheStoredAlarm() throws Exception {
		Calendar at = inMinutes(30);
		store(record("gone", at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)));
		// store writes only the prefs, so no alarm exists until the boot broadcast; its receiver
		// arms the stored time and passes it as the time extra.
		assertNull(shadowOf(am).peekNextScheduledAlarm());
		ctx.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
		assertEquals(at.getTimeInMillis(), alarm.triggerAtTime);
		assertEquals(at.getTimeInMillis(), shadowOf(alarm.operation).getSavedIntent().getLongExtra("time", -1));
	}
}
