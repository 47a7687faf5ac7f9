/*
 * Surface view for the grid puzzle that tells the activity through a handler message when its
 * drawing surface is ready and what size it is.
 */
package com.syvanex.gridpuzzle;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Records its size once the surface exists and reports that with PUZZLE_VIEW_CREATED on mHandler.
 */
public class GridPuzzleView extends SurfaceView implements SurfaceHolder.Callback {

	public SurfaceHolder mHolder;

	/**
	 * Must be assigned before the surface is created, because notifySurfaceCreated uses it with no
	 * null check.
	 */
	public Handler mHandler; 
	
	public int mWidth;
	public int mHeight;

	public GridPuzzleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	    mHolder = getHolder();
        mHolder.addCallback(this);
	}

	public GridPuzzleView(Context context, AttributeSet attrs) {
		super(context, attrs);
        mHolder = getHolder();
        mHolder.addCallback(this);
	}


	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// These values are recorded only when the surface is created; surfaceChanged leaves them
		// as they were.
		mWidth = getWidth();
		mHeight = getHeight();
		notifySurfaceCreated();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		
	}
	
	private void notifySurfaceCreated() {
		mHandler.sendEmptyMessage(GridPuzzleActivity.PUZZLE_VIEW_CREATED);
	}

}
