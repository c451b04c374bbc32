/*
 * Checks the settings activity under Robolectric: its checkbox defaults and list rows, the store
 * and social links it opens, and when back shows the interstitial. Every test opens the activity
 * through open(), and setUp clears the static lastAdShown so one test's ad time can't hold back
 * the next. The ad tests first move the clock six minutes so that, from lastAdShown 0, more than
 * five minutes have passed.
 */
package com.brineria.wallpaper.passage.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.widget.ListView;

import com.google.ads.InterstitialAd;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WallpaperSettingsTest {
	@Before
	public void setUp() {
		WallpaperSettings.lastAdShown = 0;
	}

	WallpaperSettings open() {
		WallpaperSettings settings = Robolectric.buildActivity(WallpaperSettings.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return settings;
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so each call yields the next one, and
	 * the link checks must run in click order.
	 */
	String nextStarted(WallpaperSettings settings) {
		Intent intent = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getDataString();
	}

	@Test
	public void opensWithTheSettingsThatTheWallpaperReads() {
		WallpaperSettings settings = open();
		for(String key : new String[] {"prefTap", "prefMoon", "prefTopClouds", "prefBottomClouds"})
			assertTrue(key, ((CheckBoxPreference) settings.findPreference(key)).isChecked());
		assertTrue(settings.findPreference("bestApps") instanceof ButtonPreference);
		ListView list = settings.getListView();
		assertEquals(6, list.getAdapter().getCount());
		assertTrue(settings.findViewById(R.id.twitterButton).isShown() && settings.findViewById(R.id.facebookButton).isShown());

		// Row 1 is prefMoon: clicking it turns its default true to false in the wallpapersettings
		// file, which the wallpaper also reads.
		shadowOf(list).performItemClick(1);
		assertFalse(settings.getSharedPreferences("wallpapersettings", Context.MODE_PRIVATE).getBoolean("prefMoon", true));
	}

	@Test
	public void linksOpenTheStoreAndTheSocialPages() {
		WallpaperSettings settings = open();
		ListView list = settings.getListView();
		shadowOf(list).performItemClick(4);
		assertEquals("market://search?q=pub:\"Sample Publisher\"", nextStarted(settings));
		// Row 5 is clicked on the view the adapter builds, which fires a listener set on that view
		// rather than the list's item click.
		list.getAdapter().getView(5, null, list).performClick();
		assertEquals("market://details?id=com.brineria.wallpaper.passage", nextStarted(settings));
		settings.findViewById(R.id.twitterButton).performClick();
		assertEquals("http://www.twitter.com/SampleStudio", nextStarted(settings));
		settings.findViewById(R.id.facebookButton).performClick();
		assertEquals("http://www.facebook.com/SampleStudio", nextStarted(settings));
	}

	@Test
	public void backShowsAReceivedAdAndCloses() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
		WallpaperSettings settings = open();
		// Hands the activity its own interstitial, as the SDK would; the stub never calls
		// onReceiveAd itself.
		settings.onReceiveAd(settings.interstitial);
		settings.onBackPressed();
		assertEquals(SystemClock.elapsedRealtime(), WallpaperSettings.lastAdShown);
		assertTrue(settings.isFinishing());
	}

	@Test
	public void adNeedsItsOwnReceivedAdAndFiveMinutesSinceTheLast() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
		WallpaperSettings settings = open();
		// An ad other than settings.interstitial doesn't count, so back closes the screen without
		// showing one and lastAdShown stays 0.
		settings.onReceiveAd(new InterstitialAd(settings, "other"));
		settings.onBackPressed();
		assertEquals(0, WallpaperSettings.lastAdShown);
		assertTrue(settings.isFinishing());

		// Marks an ad as shown just now: after four minutes it is still too soon, and after two
		// more (six in all) the next ad is shown.
		long shown = WallpaperSettings.lastAdShown = SystemClock.elapsedRealtime();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
		settings = open();
		settings.onReceiveAd(settings.interstitial);
		settings.onBackPressed();
		assertEquals(shown, WallpaperSettings.lastAdShown);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
		settings = open();
		settings.onReceiveAd(settings.interstitial);
		settings.onBackPressed();
		assertEquals(SystemClock.elapsedRealtime(), WallpaperSettings.lastAdShown);
	}
}
