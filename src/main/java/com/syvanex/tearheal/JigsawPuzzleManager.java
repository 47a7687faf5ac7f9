/*
 * Cuts an image into pieces and runs the puzzle state. createPuzzle segments a mask with
 * TearSegmentation and copies each non-empty block of the raw bitmap into its own ImagePiece.
 * shufflePieces scatters the pieces and wraps each one in its own BunchPieces in mZOrderList. It
 * does nothing until createPuzzle has produced pieces. In mZOrderList, later entries are drawn
 * later and so appear on top. The focus, reordering, glue and lock methods all work on that list,
 * and isAllSet reports when every bunch is locked.
 */
package com.syvanex.tearheal;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public class JigsawPuzzleManager {
	private TearSegmentation mTearSegmentator = new TearSegmentation();
	
	private ArrayList<ImagePiece> mImagePieces;
	public ArrayList<BunchPieces> mZOrderList = new ArrayList<BunchPieces>();
	private String TAG = "TearHeal";
	/**
	 * A relative offset must be under 6 pixels off its original for two pieces to count as joined.
	 */
	private static final int TOLERANCE = 6;
	/**
	 * Incremented once per successful merge in glueBunch.
	 */
	private int mGluedPieceCnt = 0;

	private int mWidth;
	private int mHeight;
	
	
	
	public int getPuzzlePiecesNumber() {
		
		return mImagePieces == null ? 0 : mImagePieces.size();
	}

	
	
	public void createPuzzle(Bitmap rawBitmap, Bitmap maskBitmap) {
		
		// Segmentation must run before the block count and block bounds are read. If it finds no
		// blocks, the list is left empty and the image size is not recorded.
		mTearSegmentator.segmentMaskedImage(maskBitmap);
		
		mImagePieces = new ArrayList<ImagePiece>();
		
		int blockCount = mTearSegmentator.getBlockNumber();
		
		MyDbgLog(TAG, "block number " + blockCount);
		
		if(blockCount == 0) {
		
			return;
		}
		
		int[] rawPixels = new int[rawBitmap.getWidth() * rawBitmap.getHeight()];
		
		rawBitmap.getPixels(rawPixels, 0, rawBitmap.getWidth(), 0, 0, rawBitmap.getWidth(),     
				rawBitmap.getHeight());     
		
		mWidth = rawBitmap.getWidth();
		mHeight = rawBitmap.getHeight();
		
		for(int i = 0; i< blockCount; i++) {
			
			Rect bound = new Rect();
			
			// extra pixels around the block for the rows and columns copied past each segment
			int border = 2;
			// Blocks with zero pixels are skipped. After a skip, positions in mImagePieces no
			// longer equal block indices.
			int pixelCount = mTearSegmentator.getBlockBound(i,  bound);
			
			if(pixelCount == 0) {
				MyDbgLog(TAG, i + " block has zero pixels");
				continue;
			}
			
			// For a 10x8 bound, w=12 and h=10. The two spare rows and columns absorb the pixels
			// copied beyond each segment.
			int w = bound.width() + border;
			int h = bound.height() + border;
			
			int pixels[] = new int[w * h];
			for(int pxi = 0; pxi < w * h; pxi++) {
				pixels[pxi] = 0;
			}
			
			
			// for each block segment copy its scanline and the two lines below it
			for(SegmentLine seg : mTearSegmentator.getBlock(i)) {
				
				int scanline = seg.scanline;
				
				// Source index is row-major into the raw image; destination index is row-major
				// into the w-wide piece buffer, relative to bound's corner.
				int segRawPixel = seg.fromX + rawBitmap.getWidth() * scanline;
				int segDstPixel = (seg.fromX - bound.left) + w * (scanline - bound.top);
				// Copies up to two pixels past toX, clipped at the image's right edge. For
				// fromX=5, toX=9 and width 100, this gives min(100,11)-5 = 6 pixels.
				int segDstPixelEnd = Math.min(rawBitmap.getWidth(), seg.toX + border) - seg.fromX;
				
				for(int pxi = 0; pxi < segDstPixelEnd; pxi++){
					pixels[segDstPixel + pxi] = rawPixels[segRawPixel + pxi];
				}
						
				// The same span is copied again on the next two rows when they exist inside the
				// image.
				scanline++;
				
				if(scanline < rawBitmap.getHeight()) {
				
					segRawPixel += rawBitmap.getWidth();
					segDstPixel += w;
					segDstPixelEnd = Math.min(rawBitmap.getWidth(), seg.toX + border) - seg.fromX;
			
					for(int pxi = 0; pxi < segDstPixelEnd; pxi++){
						pixels[segDstPixel + pxi] = rawPixels[segRawPixel + pxi];
					}
				
				}
				
				scanline++;

				if(scanline < rawBitmap.getHeight()) {
				
					segRawPixel += rawBitmap.getWidth();
					segDstPixel += w;
					segDstPixelEnd = Math.min(rawBitmap.getWidth(), seg.toX + border) - seg.fromX;

					for(int pxi = 0; pxi < segDstPixelEnd; pxi++){
						pixels[segDstPixel + pxi] = rawPixels[segRawPixel + pxi];
					}
				}
				
			}
			
		
			
			generateEdge(pixels, bound.width(), bound.height());
			
			Bitmap image = Bitmap.createBitmap(pixels,
					w,
					h,
					Bitmap.Config.ARGB_8888);
			
			if(image != null ) {
				ImagePiece piece = new ImagePiece();
				piece.mBound = bound;
				piece.mBitmap = image;
				piece.mBlockIndex = i;
				piece.mVisiblePixelsCount = pixelCount;
				piece.mZorder = 0;
				
				// The home position is the block's top-left in the image, and the piece starts
				// there until shuffled.
				piece.mOrigX = bound.left;
				piece.mOrigY = bound.top;
				
				piece.mX = piece.mOrigX;
				piece.mY = piece.mOrigY;
				
				// The adjacency ids are later used as indices into mImagePieces.
				piece.mAdjacentBlockList = mTearSegmentator.getAdjacentBlockList(i);
				
				mImagePieces.add(piece);

				MyDbgLog(TAG, "add piece " + piece.mBound.toString());
			}

			
		}
	}
	

	private void generateEdge(int[] pixels, int w, int h) {
	}
	
	private void MyDbgLog(String tag, String msg) {
	}


	public void shufflePieces() {
		
		if(mImagePieces == null || mImagePieces.size() == 0) {
			return;
		}
		
		
		Random random = new Random();
		
		//shuffle the pieces and put them in the z-order list
		for(ImagePiece piece : mImagePieces) {
			
			// Chooses a position in [0, image size minus piece size). A piece as large as the
			// image on an axis keeps its current coordinate.
			if(mWidth - piece.mBound.width() > 0) {
				piece.mX = random.nextInt(mWidth - piece.mBound.width());
			}
			
			if(mHeight - piece.mBound.height() > 0) {
				piece.mY = random.nextInt(mHeight - piece.mBound.height());
			}
		}
		
		// Rebuilding starts from an empty list, so each piece ends up alone in a fresh bunch at
		// the index of its list position.
		mZOrderList.clear();
		
		for(ImagePiece piece: mImagePieces) {
			BunchPieces bunch = new BunchPieces();
			bunch.addPiece(piece);
			mZOrderList.add(bunch);
		}
		
	}	
	
	public void draw(Canvas canvas) {
		
		for(int i = 0; i < mZOrderList.size(); i++) {
			
			BunchPieces bunch = mZOrderList.get(i);
			bunch.draw(canvas);
		}
	}
	
	/**
	 * Draws every bunch except the topmost; drawFrontPuzzle draws only that one. Together they
	 * equal draw, and drawFrontPuzzle expects a non-empty list.
	 */
	public void drawUnderlying(Canvas canvas) {
		
		for(int i = 0; i < mZOrderList.size() - 1; i++) {
			
			BunchPieces bunch = mZOrderList.get(i);
			bunch.draw(canvas);
		}
	}

	public void drawFrontPuzzle(Canvas canvas) {
		
		BunchPieces bunch = mZOrderList.get(mZOrderList.size() - 1);
		bunch.draw(canvas);
	}
	
	
	// a bunch is adjacent to another bunch if any piece in the bunch is adjacent to a piece in another group
	public boolean isAdjacentBunches(BunchPieces from, BunchPieces to) {

		// The first pieces must already sit at their original relative offset. Only then is a
		// neighbour of from that belongs to to searched for.
		if(isAdjacentPieces(from.getFirstPiece(), to.getFirstPiece())) {
			
			for(ImagePiece piece : from.mPieces) {
				
				for(int i = 0; i < piece.mAdjacentBlockList.length; i++) {
					
					int id = piece.mAdjacentBlockList[i];
					ImagePiece glueTo = mImagePieces.get(id);
					
					MyDbgLog(TAG, "piece  " + piece.mBlockIndex + "connect " + id);
					
					if(glueTo.mBunch == to) {
						return true;
					}
				}
				
			}
		}

		return false;
	}

	private boolean isAdjacentPieces(ImagePiece src, ImagePiece glueTo) {

		// Compares the current offset between the pieces with their original offset. For src
		// (100,50) with origin (40,20) and glueTo (70,30) with origin (10,0), both offsets are
		// (30,20), so the test passes.
		if( Math.abs((src.mX - glueTo.mX) - (src.mOrigX - glueTo.mOrigX)) < TOLERANCE 
		&& Math.abs((src.mY - glueTo.mY) - (src.mOrigY - glueTo.mOrigY)) < TOLERANCE) {
			
			MyDbgLog(TAG, src.mBlockIndex + " is glued to " + glueTo.mBlockIndex);
			return true;
		}
		
		return false;
	}


	
	// check every adjacent piece against the glue tolerance
	public void gluePiece(ImagePiece src) {
		
		for(int i = 0; i < src.mAdjacentBlockList.length; i++) {
			int to = src.mAdjacentBlockList[i];
			
			MyDbgLog(TAG, src.mBlockIndex + " try glue to " + to);

			ImagePiece glueTo = mImagePieces.get(to);
			
			// Only logs the result; no position or bunch changes here.
			if( Math.abs((src.mX - glueTo.mX) - (src.mOrigX - glueTo.mOrigX)) < TOLERANCE 
			&& Math.abs((src.mY - glueTo.mY) - (src.mOrigY - glueTo.mOrigY)) < TOLERANCE) {
				
				MyDbgLog(TAG, src.mBlockIndex + " is glued to " + glueTo.mBlockIndex);
			}
			
		}
	}
	

	// merges src with the first adjacent bunch and returns the merged bunch, or null
	public BunchPieces glueBunch(BunchPieces src) {
		BunchPieces dst = null;

		for(BunchPieces to : mZOrderList) {

				// The first adjacent bunch wins. A locked target absorbs src so the locked
				// positions stay put; otherwise src absorbs it. Returns null when nothing is
				// adjacent.
				if(src == to) {
					continue;
				}
				
				if(isAdjacentBunches(src, to)) {
					
			 		if(to.mIsLocked) {
						dst = to;
						to.addBunch(src);
						mZOrderList.remove(src);
					} else {
						dst = src;
						src.addBunch(to);
						mZOrderList.remove(to);
					}
					
					mGluedPieceCnt++;
					// Leaving the loop right after removing from mZOrderList keeps the for-each
					// from stepping over the changed list.
					break;
				}

		}
		
		return dst;
	}

	public boolean lockBunch(BunchPieces p) {
		
		if(p == null) {
			return false;
		}
		
		// The bunch must hold a piece. Success snaps every piece home and moves the bunch to index
		// 0, the bottom of the draw order.
		ImagePiece piece = p.getFirstPiece();
		if(piece.IsCanLock()) {
			p.lock();
			p.calibrateToOriginalPosition();
			mZOrderList.remove(p);
			mZOrderList.add(0, p);
			return true;
		} 
 
		return false;
	}

	
	/**
	 * Returns an index into mZOrderList, not a block index, or -1. Topmost bunches are tried first
	 * with exact pixel hits. Then the whole list is tried again with margins of 5, 10, 15, 20 and
	 * 25 pixels.
	 */
	public int getFocusPiece(int x, int y){

		if(mImagePieces == null || mImagePieces.size() == 0) {
			return -1;
		}
		
		int cnt = mZOrderList.size();
		for(int i = cnt - 1; i >= 0; i--) {
			
			BunchPieces bunch = mZOrderList.get(i);
			
			
			if(bunch.hasFocus(x, y)) {
				return i;
			}
		}
		
		for(int loosenBound = 5; loosenBound < 30; loosenBound += 5 ) {
	
			for(int i = cnt - 1; i >= 0; i--) {
				
				BunchPieces bunch = mZOrderList.get(i);
				
				if(bunch.hasFocus(x, y, loosenBound)) {
					return i;
				}
			}
		}
		
		//if no focus return -1
		return -1;
	}


	/**
	 * Moving the entry to the end makes it drawn last and tested first for focus.
	 */
	public void bringToFront(int index) {
		if(index <0 || index >= mZOrderList.size()) {
			
			Log.w(TAG, "index our of range " + index);
			return;
		}
		
		BunchPieces bunch = mZOrderList.get(index);
		mZOrderList.remove(index);
		
		mZOrderList.add(bunch);

	}
	


	public void bringToBack(int index) {
		if(index <0 || index >= mZOrderList.size()) {
			
			Log.w(TAG, "index our of range " + index);
			return;
		}
		
		BunchPieces bunch = mZOrderList.get(index);
		mZOrderList.remove(index);
		
		mZOrderList.add(0, bunch);

	}


	/**
	 * Also true for an empty list.
	 */
	public boolean isAllSet() {
		
		for(BunchPieces p : mZOrderList) {
			if(p != null && !p.mIsLocked) {
				return false;
			}
		}
		
		return true;
		
	}




	/**
	 * Frees and clears each piece's bitmap; the pieces stay in both lists.
	 */
	public void recycle() {
		
		if(mImagePieces != null) {
			
			MyDbgLog(TAG, "OnDestroy");

			for(ImagePiece piece : mImagePieces) {
					
				if(piece.mBitmap != null) {
					piece.mBitmap.recycle();
					piece.mBitmap = null;
				} 
			}
		} 
		
	}
	
	private void drawAllSplittedPieces() {
	}

}
