/*
 * Builds every shared service once, in an order where each gets the parts it needs, and wires the
 * player to the resolver and to the now-playing service as listeners. It also creates the media
 * session, a Wi-Fi lock and the wakeup manager, whose callback holds a partial wake lock around a
 * wakeup. getInstance and getContext return the application and are null until onCreate has run.
 */
package com.wxyz.radio.mgr;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.session.MediaSession;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import java.io.File;
import java.util.UUID;

import app.icons.AppContext;
import app.icons.CacheStore;
import app.icons.ChannelResolver;
import app.icons.IconService;
import app.icons.NowPlayingService;
import app.icons.PlayerCallback;
import app.icons.PlayerJobs;
import app.icons.PlayerService;
import app.icons.PrefsStore;
import app.icons.RadioAds;
import app.icons.SleepTimer;
import app.icons.StationCatalog;
import app.icons.StationDatabase;
import app.icons.VolumeControl;
import app.icons.WakeupManager;

/**
 * The application: Android creates it first, and its onCreate creates the program's parts once
 * and publishes them in the static fields the code reads.
 */
public class RadioSvc extends Application {


	private static RadioSvc instance;

	public static Activity mainActivity;
	public static Activity currentActivity;

	public static PlayerService player;
	public static ChannelResolver channels;
	public static StationDatabase database;
	public static StationCatalog catalog;
	public static NowPlayingService nowPlaying;
	public static MediaSession session;
	public static WifiManager.WifiLock wifi;
	public static SleepTimer sleepTimer;
	public static PlayerJobs jobs;
	public static VolumeControl volumeCtl;
	public static WakeupManager wakeup;
	public static IconService icons;

	public static RadioSvc getInstance() {
		return instance;
	}

	public static Context getContext() {
		return instance;
	}

	/**
	 * An id made once for this installation and kept in the app's preferences.
	 */
	public static String getDefaultUserId() {
		// Kept under key "userId" in the "radio" preferences. This needs instance, so it works
		// only after onCreate; apply() writes in the background, but the next read in this process
		// already sees the new value.
		SharedPreferences prefs = instance.getSharedPreferences("radio", MODE_PRIVATE);
		String id = prefs.getString("userId", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString("userId", id).apply();
		}
		return id;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first so getContext and getDefaultUserId work for the parts built below.
		instance = this;

		new AppContext(this);
		database = new StationDatabase();
		channels = new ChannelResolver();
		catalog = new StationCatalog();
		// The player takes the resolver and then reports to it as a listener, so channels must
		// exist first.
		player = new PlayerService(channels);
		player.addListener(channels);

		session = new MediaSession(this, "radio");
		WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		wifi = wm.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "radio");
		// Not reference counted: one release frees the lock however many times it was acquired.
		wifi.setReferenceCounted(false);

		sleepTimer = new SleepTimer(player);
		jobs = new PlayerJobs();
		volumeCtl = new VolumeControl(this, player);

		nowPlaying = new NowPlayingService();
		// The now-playing service also follows the player's events.
		player.addListener(nowPlaying);
		icons = new IconService(new File(getCacheDir(), "icons"));

		// The CPU stays awake from the alarm until the wake-up has started its station or rung.
		final PowerManager.WakeLock wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
				.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "radio:wakeup");
		// The wake lock is also not reference counted, so onWakeupEnd frees it even after repeated
		// starts. The 120000 ms timeout frees it if onWakeupEnd never comes.
		wakeLock.setReferenceCounted(false);
		wakeup = new WakeupManager(new PlayerCallback() {
			public void onWakeupStart() {
				wakeLock.acquire(2 * 60 * 1000L);
			}

			public void onWakeupEnd() {
				wakeLock.release();
			}
		}, new PrefsStore(this), new CacheStore(this));

		// Last: the ads bridge registers with the parts above.
		RadioAds.init(this);
	}
}
