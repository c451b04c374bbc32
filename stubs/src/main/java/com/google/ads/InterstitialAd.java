// Stand-in for the old AdMob SDK (com.google.ads), which no registry serves. It asks no server:
// no ad is ever received, and show() presents nothing.
package com.google.ads;

import android.app.Activity;

public class InterstitialAd implements Ad {
	/**
	 * Ignores both arguments, which the SDK's constructor uses for its ad requests.
	 */
	public InterstitialAd(Activity activity, String adUnitId) {
	}

	public void loadAd(AdRequest request) {
	}

	/**
	 * Drops the listener, so none of its callbacks ever run here.
	 */
	public void setAdListener(AdListener listener) {
	}

	public void show() {
	}
}
