/*
 * Stand-in for the AdMob ad view, which can't be had here. It shows no ad, fetches nothing and
 * never calls its listener.
 */
package com.admob.android.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdListener(AdListener listener) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// no ad, so it takes no room
		setMeasuredDimension(0, 0);
	}
}
