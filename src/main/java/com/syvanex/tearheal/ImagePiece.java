/*
 * One piece of the image: a bitmap drawn at (mX,mY), with its home position kept in mOrigX and
 * mOrigY.
 */
package com.syvanex.tearheal;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class ImagePiece {
	public int mX;
	public int mY;	
	public int mOrigX;
	public int mOrigY;
	public int mBlockIndex;
	public int mZorder;
	public int mVisiblePixelsCount;
	public int[] mAdjacentBlockList;
	public BunchPieces mBunch;
	int 	TOLERANCE = 5;
		
	public Rect mBound;
	public Bitmap mBitmap;
	private Paint mPaint;
	
	public void draw(Canvas canvas, boolean isLocked) {
		canvas.drawBitmap(mBitmap, mX, mY, null);
	}
	
	/**
	 * Places this piece at its original offset from p. Both pieces use the same origin frame.
	 */
	public void calibratePosition(ImagePiece p) {
		mX = p.mX - p.mOrigX + mOrigX;
		mY = p.mY - p.mOrigY + mOrigY;
	}
	
	/**
	 * True when the piece is less than 5 pixels from home on both axes.
	 */
	public boolean IsCanLock() {
		return Math.abs(mX - mOrigX) < TOLERANCE && Math.abs(mY - mOrigY) < TOLERANCE;
	}
}
