/*
 * Stand-in for the Mobclix ad view, which can't be had here. It shows no ad.
 */
package com.mobclix.android.sdk;

import android.content.Context;
import android.view.View;

public class MobclixAdView extends View {
	public MobclixAdView(Context context) {
		super(context);
	}
}
