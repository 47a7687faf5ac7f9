/*
 * Groups puzzle pieces that move, draw, hit-test and lock as one unit. Each piece added through
 * addPiece or addBunch gets a back-reference to this bunch, and then the pixel total and bounding
 * box are recomputed from the pieces' current positions. When a locked bunch is drawn or
 * hit-tested, its pieces are not offered for dragging. mBound is only kept current by setBound and
 * by the checked offsetTo, so callers that move pieces in other ways must call setBound again.
 */
package com.syvanex.tearheal;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import java.util.ArrayList;

public class BunchPieces {
	public int mZorder;
	public ArrayList<ImagePiece> mPieces = new ArrayList<ImagePiece>();
	public boolean mIsLocked = false;
	public int mVisiblePixels = 0;
	/**
	 * Union of every piece's bound, each shifted to that piece's current mX and mY, in the same
	 * coordinates as the pieces.
	 */
	public Rect mBound = new Rect();
	
	/**
	 * Scratch rectangles reused on every call; hasFocus overwrites region and the checked offsetTo
	 * overwrites inter.
	 */
	Rect region = new Rect();
	Rect inter = new Rect();
	private String TAG = "Bunch";
	
	public void draw(Canvas canvas) {
		for(int i = 0; i < mPieces.size(); i++) {
			ImagePiece p = mPieces.get(i);
			p.draw(canvas, this.mIsLocked);
		}	
	}
	/**
	 * The back-reference is what lets JigsawPuzzleManager find a piece's bunch when testing
	 * adjacency.
	 */
	public void addPiece(ImagePiece piece) {
		mPieces.add(piece);
		piece.mBunch = this;
		
		countVisiblePixels();
		setBound();
	}
	
	public void countVisiblePixels() {
		int cnt = 0;
		for(int i = 0; i < mPieces.size(); i++) {
			ImagePiece piece = mPieces.get(i);
			cnt += piece.mVisiblePixelsCount;
		}
		mVisiblePixels = cnt;
	}
	
	public void setBound() {
		// Android's Rect.union sets an empty rectangle to its argument, so the first piece seeds
		// the box and the rest widen it.
		mBound.setEmpty();
		Rect rect = new Rect();
		for(int i = 0; i < mPieces.size(); i++) {
			ImagePiece piece = mPieces.get(i);
			rect.set(piece.mBound);
			rect.offsetTo(piece.mX, piece.mY);
			mBound.union(rect);
		}
	}
	
	/**
	 * Each incoming piece is repositioned from this bunch's first piece, so merged pieces take
	 * their exact original spacing. For example, first piece at (100,50) with origin (40,20) and
	 * incoming origin (60,20) gives (100-40+60, 50-20+20) = (120,50). This bunch must hold at
	 * least one piece.
	 */
	public void addBunch(BunchPieces bunch) {
		ImagePiece fromP = mPieces.get(0);
		for(int i = 0; i < bunch.mPieces.size(); i++) {
			ImagePiece p = bunch.mPieces.get(i);
			p.mBunch = this;
			p.calibratePosition(fromP);
			mPieces.add(p);
		}
		countVisiblePixels();
		setBound();
	}
	
	public void removePiece(ImagePiece piece) {
	}
	
	public void lock() { mIsLocked = true; }
	public void unLock() { mIsLocked = false; }

	
	/**
	 * Returns true only when (x,y) lands on a non-transparent pixel of some piece. For a piece at
	 * (120,50), a touch at (130,60) reads bitmap pixel (10,10). A locked bunch never reports
	 * focus.
	 */
	public boolean hasFocus(int x, int y) {
		if(!mIsLocked) {
			
			for(int i = 0; i < mPieces.size(); i++) {
				ImagePiece piece = mPieces.get(i);
				region.set(piece.mBound);
				region.offsetTo(piece.mX, piece.mY);
				
				if(region.contains(x, y)) {
					int pixel = piece.mBitmap.getPixel(x - piece.mX, y - piece.mY);
					if(pixel != Color.TRANSPARENT)  {
						MyDbgLog(TAG, "focus on piece " + piece.mBlockIndex + " pixels " + mVisiblePixels);
						return true;
					}
				}
			}
			return false;
		}
		return false;
	}
	
	/**
	 * Hit-test on each piece's box widened by loosenBound on all four sides, ignoring
	 * transparency; a locked bunch still returns false.
	 */
	public boolean hasFocus(int x, int y, int loosenBound) {
		if(!mIsLocked) {
			
			for(int i = 0; i < mPieces.size(); i++) {
				ImagePiece piece = mPieces.get(i);
				region.set(piece.mBound);
				region.offsetTo(piece.mX, piece.mY);
				region.left -= loosenBound;
				region.right += loosenBound;
				region.top -= loosenBound;
				region.bottom += loosenBound;
				if(region.contains(x, y)) {
						MyDbgLog(TAG, "focus on piece " + piece.mBlockIndex + " with loosen bound  " + loosenBound);
						return true;
				}
			}
			return false;
		}
		return false;
	}
	
	public void setPosition(int x, int y) {
		
	}
	
	/**
	 * Shifts piece positions only; mBound is left as it was.
	 */
	public void offsetTo(int dx, int dy) { 
		for(int i = 0; i < mPieces.size(); i++) {
			ImagePiece piece = mPieces.get(i);
			piece.mX += dx;
			piece.mY += dy;
		}
	}
	
	/**
	 * Accepts the move only if the shifted box still overlaps inside by at least 10 pixels on each
	 * axis. With inside (0,0,480,800), a shifted left edge of 475 fails 475 <= 470, so nothing
	 * moves and false is returned.
	 */
	public boolean offsetTo(int dx, int dy, Rect inside) {
		inter.set(mBound);
		inter.offset(dx, dy);
		
		MyDbgLog(TAG, "drag inter " + inter.toString());
		MyDbgLog(TAG, "inside rect " + inside.toString());
		
		// the moved bunch has to overlap the inside rect by at least the threshold
		int threashold = 10;
		if(inter.left <= inside.right - threashold && inter.right >= inside.left + threashold && 
		   inter.bottom >= inside.top + threashold && inter.top <= inside.bottom - threashold) {
			
			mBound.offset(dx, dy);
			
			for(int i = 0; i < mPieces.size(); i++) {
				ImagePiece piece = mPieces.get(i);
				piece.mX += dx;
				piece.mY += dy;
			}
			
			return true;
		}
		
		return false;
	}
	
	public ImagePiece getFirstPiece() {
		return mPieces.isEmpty() ? null : mPieces.get(0);
	}
	/**
	 * Snaps every piece back to its origin.
	 */
	public void calibrateToOriginalPosition() {
		for(int i = 0; i < mPieces.size(); i++) {
			ImagePiece piece = mPieces.get(i);
			piece.mX = piece.mOrigX;
			piece.mY = piece.mOrigY;
		}
	}
	
	private void MyDbgLog(String tag, String msg) {
	}
}
