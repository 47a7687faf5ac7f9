package com.syvanex.admob;

import com.admob.android.ads.AdListener;
import com.admob.android.ads.AdView;

/**
 * Listens to the AdMob view; mHasNewAds turns true once an ad has arrived.
 */
public class AdmobAdsListener implements AdListener {
	public boolean mHasNewAds = false;

	public void onReceiveAd(AdView ad) {
		mHasNewAds = true;
	}

	public void onFailedToReceiveAd(AdView ad) {
	}
}
