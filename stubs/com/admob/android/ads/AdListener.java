/*
 * Stand-in for the AdMob ad listener type that AdView.setAdListener takes.
 */
package com.admob.android.ads;

public interface AdListener {
	void onReceiveAd(AdView ad);

	void onFailedToReceiveAd(AdView ad);
}
