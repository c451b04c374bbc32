/*
 * Settings screen for the wallpaper: it loads preferences from XML into a named store, adds a
 * layout whose buttons open store and web pages, and requests an interstitial ad at creation. When
 * the ad arrives, the listener sets hasAd. The back key shows the ad only when it is loaded and at
 * least five minutes have passed since the last showing in this process.
 */
package com.brineria.wallpaper.passage.free;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.ImageView;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;

public class WallpaperSettings extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener, AdListener {
	/**
	 * Elapsed-realtime time of the last interstitial shown; being static, the five-minute spacing
	 * spans every instance of this screen in the process.
	 */
	static long lastAdShown = 0;
	InterstitialAd interstitial;
	boolean hasAd = false;
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Any other reader of these values must open preferences under this same name.
		getPreferenceManager().setSharedPreferencesName("wallpapersettings");
		addPreferencesFromResource(R.xml.wallpaper_settings);
		getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		Preference allApps = findPreference("allApps");
		allApps.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
		         @Override
		public boolean onPreferenceClick(Preference preference) {
			 Uri uri = Uri.parse("market://search?q=pub:\"Sample Publisher\"");
			 Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
				return true;
				}
		});
		ButtonPreference bestApps = (ButtonPreference)findPreference("bestApps");
		// Hands the preference a reference to this activity.
		bestApps.parentSettings = this;
		setContentView(R.layout.additional_preferences);
		ImageView twitter = findViewById(R.id.twitterButton);
		twitter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("http://www.twitter.com/SampleStudio");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			}
		});
		ImageView fb = findViewById(R.id.facebookButton);
		fb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("http://www.facebook.com/SampleStudio");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			}
		});
		interstitial = new InterstitialAd(this,"ca-app-pub-0000000000000000/0000000000");
		AdRequest adRequest = new AdRequest();
		interstitial.loadAd(adRequest);
		interstitial.setAdListener(this);
	}
	@Override
	public void onSharedPreferenceChanged(
			SharedPreferences sharedPreferences, String key) {
	}
	@Override
	public void onBackPressed() {
		// show the interstitial at most once every five minutes
		if(SystemClock.elapsedRealtime()-lastAdShown > 1000* 60 * 5 && hasAd){
		lastAdShown = SystemClock.elapsedRealtime();
		interstitial.show();
		}
		super.onBackPressed();
		finish();
	}	
	/**
	 * The single View parameter matches the signature that a layout's onClick attribute calls.
	 */
	public void showContent(View view) {
        Uri uri = Uri.parse("market://details?id=com.brineria.wallpaper.passage");
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(it);
	}
	@Override
	public void onDismissScreen(Ad ad) {
	}
	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
	}
	@Override
	public void onLeaveApplication(Ad ad) {
	}
	@Override
	public void onPresentScreen(Ad ad) {
	}
	@Override
	public void onReceiveAd(Ad ad) {
		// A reference comparison, so only this screen's interstitial sets the flag, which then
		// stays true after showing.
		if(ad==interstitial)
			hasAd  = true;
	}	
}
