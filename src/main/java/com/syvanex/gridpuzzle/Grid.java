/*
 * Holds one puzzle piece: its bitmap, the spot where it belongs, where it is drawn now, and the
 * screen area that must be repainted after it moves. During a drag, translate is called with each
 * new touch point and moves the piece by the distance from mDragStartPoint, so that point must
 * first be set to the touch-down position. An automatic move is set up with setAnim and then
 * stepped by anim with the current time until anim returns true. Both kinds of move leave the area
 * to repaint in mDirtyRect.
 */
package com.syvanex.gridpuzzle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

public class Grid {
	public Bitmap mBitmap;
	public int mRightGrid;
	public int mCurrGrid;
	public Rect mBound;
	public int mZorder;
	
	//fixed and not moved
	Point  mRightPosition = new Point(0, 0);
	/**
	 * Top-left corner used by draw, the hit test, the centre point and the in-place check.
	 */
	Point  mCurrPosition  = new Point(0, 0);
	Point  mDragStartPoint = new Point(0, 0);
	Point  mDragToPoint = new Point(0, 0);
	
	public Rect mDirtyRect = new Rect();
	
	public boolean mIsFocus = false;
	
	public Point mAnimFromPoint = new Point();
	public Point mAnimToPoint = new Point();
	public long mAnimFromTime;
	public long mAnimToTime;
	public long mAnimDuration;

	private String TAG = "Grid";
	private void MyDbgLog(String tag, String msg) {
	}
	
	public void draw(Canvas canvas){
		canvas.drawBitmap(mBitmap, mCurrPosition.x, mCurrPosition.y, null);
	}
	
	/**
	 * Exact equality, so a piece one pixel off does not count as placed.
	 */
	public boolean isRightPositioned(){
		return (mRightPosition.x == mCurrPosition.x && 
			mRightPosition.y == mCurrPosition.y) ? true : false;
	}
	
	/**
	 * Only a hit sets mIsFocus; a miss leaves it unchanged.
	 */
	public boolean isFocused(int x, int y){
		boolean focus = isContain(x, y);
		if (focus) {
			mIsFocus = true;
		}
		return focus;
	}
	
	/**
	 * Right and bottom edges are exclusive: for a 100-wide piece at x=0, x=99 hits and x=100
	 * misses.
	 */
	public boolean isContain(int x, int y){
		return (x >= mCurrPosition.x && 
				x < mCurrPosition.x+mBitmap.getWidth() && 
				y >= mCurrPosition.y && 
				y < mCurrPosition.y + mBitmap.getHeight()) ? true : false;
	}
	
	public void translate(int x, int y){
		int fromLeft = mCurrPosition.x;
		int fromTop = mCurrPosition.y;

		// Example: with the start at (50,50), a touch at (60,45) moves the piece by (+10,-5) and
		// becomes the new start, so each call applies only the step since the previous call.
		mCurrPosition.x   += (x-mDragStartPoint.x);
		mCurrPosition.y   += (y-mDragStartPoint.y);
		mDragStartPoint.set(x, y);

		int toLeft = mCurrPosition.x;
		int toTop  = mCurrPosition.y;

		setDirtyRect(fromLeft, fromTop, toLeft, toTop);
	}

	/**
	 * Covers both the old and the new rectangles, so the spot the piece left is repainted along
	 * with the spot it entered.
	 */
	public void setDirtyRect(int fromLeft, int fromTop, int toLeft, int toTop){
		Rect rectSrc = new Rect(fromLeft, 
				  				fromTop, 
				  				fromLeft+mBitmap.getWidth(), 
				  				fromTop+mBitmap.getHeight());
		Rect rectDst = new Rect(toLeft,
				  				toTop,
				  				toLeft+mBitmap.getWidth(),
				  				toTop+mBitmap.getHeight());
		mDirtyRect.set(rectSrc);
		mDirtyRect.union(rectDst);
		
		// Example: a 100x100 piece moved from (0,0) to (10,0) gives the union (0,0,110,100), which
		// is widened to (-2,-2,112,102).
		mDirtyRect.left   -= 2;
		mDirtyRect.top    -= 2;
		mDirtyRect.right  += 2;
		mDirtyRect.bottom += 2;
	}
	
	public void loseFocus(){
	}
	
	public Point getCenterPoint(){
		Point p = new Point();
		p.x = mCurrPosition.x + mBitmap.getWidth()/2;
		p.y = mCurrPosition.y + mBitmap.getHeight()/2;
		
		return p;
	}
	
	public void setAnim(Point fromP, Point toP, long fromT, long duration){
		mAnimFromTime = fromT;
		mAnimDuration = duration;
		mAnimToTime = fromT + duration;
		
		mAnimFromPoint.set(fromP.x, fromP.y);
		mAnimToPoint.set(toP.x, toP.y);
	}
	
	public boolean anim(long currTime){
		// Any time outside the window, including one before the start, snaps the piece to the
		// target, clears the dirty rect and reports the animation as finished.
		if (currTime < mAnimFromTime || currTime > mAnimToTime){
			mCurrPosition.set(mAnimToPoint.x, mAnimToPoint.y);
			mDirtyRect.setEmpty();
			return true;
		}
		
		long elpase = currTime - mAnimFromTime;
		// Linear interpolation: with a 200 ms duration, 50 ms in gives a ratio of 0.25, so a move
		// from x=0 to x=100 places the piece at 25.
		float ratio = elpase*1.0f/mAnimDuration;
		
		if (ratio > 1)
			ratio = 1;

		int x = (int) ((mAnimToPoint.x - mAnimFromPoint.x)*ratio + mAnimFromPoint.x);
		int y = (int) ((mAnimToPoint.y - mAnimFromPoint.y)*ratio + mAnimFromPoint.y);

		int fromLeft = mCurrPosition.x;
		int fromTop = mCurrPosition.y;
		
		mCurrPosition.set(x, y);

		int toLeft = mCurrPosition.x;
		int toTop  = mCurrPosition.y;

		setDirtyRect(fromLeft, fromTop, toLeft, toTop);

		MyDbgLog(TAG, Integer.toString(mRightGrid)+" anim -> "+mCurrPosition.toString());

		// false means the animation is still running and anim should be called again.
		return false;
	}
}
