/*
 * Splits a mask bitmap into connected regions of exactly opaque white pixels and cuts each region
 * out of a picture. segmentMaskedImage must run first: it cuts each row into white runs, joins
 * runs overlapping on neighbouring rows into numbered blocks, tries to fold blocks under
 * MIN_PIXELS into a block beside them, renumbers the rest from 0 and records which blocks face
 * each other along a row. The query and drawing methods read the lists this leaves, and the next
 * segmentMaskedImage call clears them through reset.
 */
package com.syvanex.tearheal;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Random;

public class TearSegmentation {
	private ArrayList<SegmentLine> mSegmentLines[];
	private ArrayList<SegmentLine> mSegmentBlocks[];
	/**
	 * Per block, the blocks it faces across non-white pixels within one row, each pair stored both
	 * ways.
	 */
	private ArrayList<Integer> mAdjacentBlocks[];
	
	private Random mRandom;
	private int mImageWidth;
	private int mImageHeight;
	
	/**
	 * First capacity of the block arrays. Seed indices are never reused, so seekNewBlockSeed
	 * doubles the arrays when a seed would go past their end.
	 */
	private final int MAXIM_BLOCK = 1500;
	/**
	 * mBlockNumber counts blocks; mBlockIndex is the next free slot and only grows until reset, so
	 * a slot emptied by a merge is never seeded again.
	 */
	private int mBlockNumber = 0;
	private int mBlockIndex = 0;
	private int mPixels[];
	private int MIN_PIXELS;
	private String TAG;
	public TearSegmentation() {
		MIN_PIXELS = 300;
		TAG = "TearSegmentation";
	}

	/**
	 * Zeroes both counters and clears earlier lists, which also empties any list a caller kept
	 * from getBlock or getBlocks.
	 */
	public void reset() {
		int i = 0;
		if (mSegmentLines != null) {
			for (i = 0; i < mSegmentLines.length; i ++) {
				if (mSegmentLines[i] != null) {
					mSegmentLines[i].clear();
				}
			}
		}
		
		if (mSegmentBlocks != null) {
			for (i = 0; i< MAXIM_BLOCK; i ++) {
				if (mSegmentBlocks[i] != null) {
					mSegmentBlocks[i].clear();
				}
			}
		}
		if (mAdjacentBlocks != null) {
			for (i = 0; i< MAXIM_BLOCK; i ++) {
				if (mAdjacentBlocks[i] != null) {
					mAdjacentBlocks[i].clear();
				}
			}
		}
		mBlockNumber = 0;
		mBlockIndex = 0;
	}

	private void setMaskPixels(int[] pixels) {
		mPixels = pixels;
	}
	
	private void setImageSize(int width, int height) {
		mImageWidth = width;
		mImageHeight = height;
		
		mSegmentLines = (ArrayList<SegmentLine>[]) new ArrayList[height];
		for (int i = 0; i < height; i ++) {
			mSegmentLines[i] = new ArrayList<SegmentLine>();
		}

		mSegmentBlocks = (ArrayList<SegmentLine>[]) new ArrayList[MAXIM_BLOCK];
		for (int i = 0; i < MAXIM_BLOCK; i ++) {
			mSegmentBlocks[i] = new ArrayList<SegmentLine>();
		}
		
		mAdjacentBlocks = (ArrayList<Integer>[]) new ArrayList[MAXIM_BLOCK];
		for (int i = 0; i < MAXIM_BLOCK; i ++) {
			mAdjacentBlocks[i] = new ArrayList<Integer>();
		}
		
	}
	
	public int getRandomColor() {
		if (mRandom == null) {
			mRandom = new Random();
		}
		// Each channel is nextInt(0x00ff), so 0 to 254.
		int color = Color.argb(0xff, mRandom.nextInt(0x00ff), mRandom.nextInt(0x00ff), mRandom.nextInt(0x00ff));
		return color;
	}
	
	private void addSegmentLine(int scanline, int from, int to, int fillColor) {
		// Drops zero-length runs, which occur when a row starts with a non-white pixel or two
		// non-white pixels touch.
		if (from != to) {
		    MyDbgLog(TAG, "add seg line " + scanline + " from-to " + from + ", " + to);
			mSegmentLines[scanline].add(new SegmentLine(scanline, from, to, fillColor));
			int sz = mSegmentLines[scanline].size();
			if (sz > 1) {
				SegmentLine s1 = mSegmentLines[scanline].get(sz - 2);
				SegmentLine s2 = mSegmentLines[scanline].get(sz - 1);
				if (s1.toX == s2.fromX) {
				}
			}
		}
	}
	
	/**
	 * Cuts one row into runs of exactly opaque white pixels. Width 6 with only pixel 2 non-white:
	 * x = 2 adds run 0 to 2, start becomes 3, and the tail adds 3 to 6.
	 */
	public void getAllSegmentedLines(int scanLine) {
		int start = 0;
		int end = 0;
		int x = 0;
		int lineFillColor = 0;
		int offset = scanLine * mImageWidth;
		for (x = 0; x < mImageWidth; x ++) {
			if (mPixels[offset + x] != 0xffffffff) {
				lineFillColor = 0;
				end = x;
				addSegmentLine(scanLine, start, end, lineFillColor);
				start = end + 1;
			}
		}
		// Skipped when the last pixel is non-white, since start then equals the width.
		if (start < mImageWidth) {
			addSegmentLine(scanLine, start, x, lineFillColor);
		}
	}

	/**
	 * Half-open runs overlap only if each starts before the other ends: 0 to 5 and 4 to 8 do, 0 to
	 * 5 and 5 to 8 do not.
	 */
	private boolean isAdjacent(SegmentLine seg1, SegmentLine seg2) {
		return ((seg1.fromX < seg2.toX) && (seg2.fromX < seg1.toX));
	}
	
	private void mergeBlock(int destBlock, int srcBlock) {
		ArrayList<SegmentLine> dst = mSegmentBlocks[destBlock];
		ArrayList<SegmentLine> src = mSegmentBlocks[srcBlock];
		MyDbgLog(TAG, "merge bock " + srcBlock + " -> " + destBlock);
		// With one shared list, clearing src would also empty dst.
		if (destBlock != srcBlock) {
			int num = src.size();
			for (int i = 0; i < num; i ++) {
				SegmentLine seg = src.get(i);
				seg.blockIndex = destBlock;
				dst.add(seg);
			}
			src.clear();
		}
	}
	
	private void seekNewBlockSeed(int scanLine) {
		Iterator<SegmentLine> itrLine = mSegmentLines[scanLine].iterator();
		while(itrLine.hasNext()) {
			SegmentLine curLine = itrLine.next();
			if (curLine.blockIndex == -1) {
				// Both block arrays double when full, for example from 1500 to 3000 slots, and the
				// new slots get empty lists.
				if (mBlockIndex == mSegmentBlocks.length) {
					mSegmentBlocks = Arrays.copyOf(mSegmentBlocks, mBlockIndex * 2);
					mAdjacentBlocks = Arrays.copyOf(mAdjacentBlocks, mBlockIndex * 2);
					for (int i = mBlockIndex; i < mSegmentBlocks.length; i ++) {
						mSegmentBlocks[i] = new ArrayList<SegmentLine>();
						mAdjacentBlocks[i] = new ArrayList<Integer>();
					}
				}
				curLine.blockIndex = mBlockIndex;
				mSegmentBlocks[mBlockIndex].add(curLine);
				mBlockIndex ++;
				mBlockNumber++;
				MyDbgLog(TAG, "seed new block " + (mBlockNumber - 1));
			}
		}
	}
	
	public boolean segmentMaskedImage(Bitmap maskBitmap) {
		int i = 0;
		if (maskBitmap != null) {
			int pixels[] = new int[maskBitmap.getWidth() * maskBitmap.getHeight()];
	        maskBitmap.getPixels(pixels, 0, maskBitmap.getWidth(), 0, 0, 
	        		maskBitmap.getWidth(), maskBitmap.getHeight());
			reset();
			setMaskPixels(pixels);
	        setImageSize(maskBitmap.getWidth(), maskBitmap.getHeight());
			for (i = 0; i < mImageHeight; i ++) {
				MyDbgLog(TAG, "-----");
				getAllSegmentedLines(i);
			}
			
			i = 0;
			while(i < mImageHeight - 1 && mSegmentLines[i].size() == 0) { //skip empty line
				i++;
			}
			//get the first block
			seekNewBlockSeed(i);
			// Each pass links row i + 1 to row i and then seeds what stays unlinked in row i + 1,
			// so every run of row i already has a block.
			for (; i < mImageHeight - 1; i ++) {
				Iterator<SegmentLine> itrLine = mSegmentLines[i].iterator();
				while(itrLine.hasNext()) {
					SegmentLine curLine = itrLine.next();
					Iterator<SegmentLine> itrLineNext = mSegmentLines[i+1].iterator();
					while(itrLineNext.hasNext()) {
						SegmentLine nextLine = itrLineNext.next();

						// Runs are in ascending fromX, so once one starts at or past curLine's end
						// no later one can overlap it.
						if (nextLine.fromX >= curLine.toX) {  //early leave for efficiency
							break;
						}

						if (isAdjacent(curLine, nextLine)) {
							if (nextLine.blockIndex == -1) {
								nextLine.blockIndex = curLine.blockIndex;
								mSegmentBlocks[curLine.blockIndex].add(nextLine);
							} else {   
								// Two blocks meet here, as the arms of a U shape do on its bottom
								// row; nextLine's block is folded into curLine's.
								mergeBlock(curLine.blockIndex, nextLine.blockIndex);
							}
						}
					}
				}
				seekNewBlockSeed(i + 1);
			}

			// Merging first leaves empty slots for compaction to remove, and adjacency is recorded
			// after so it uses the final block numbers.
			removeSmallBlocks();
			cleanEmptyBlocks();
			
			i = 0;
			while(i < mImageHeight - 1 && mSegmentLines[i].size() == 0) { //skip empty line
				i++;
			}
			for (; i < mImageHeight; i ++) {
				int size = mSegmentLines[i].size();
				for (int j = 0; j < size - 1; j ++) {
					SegmentLine current = mSegmentLines[i].get(j);
					SegmentLine next = mSegmentLines[i].get(j+1);
					if (current.blockIndex != next.blockIndex) {
						markAdjacentBlocks(current.blockIndex, next.blockIndex);
					}
				}
			}
		} else {
			return false;
		}
		
		return true;
	}

	/**
	 * Moves non-empty blocks down over empty slots and relabels their runs: sizes 3, 0, 2 become
	 * blocks 0 and 1, with mBlockNumber 2.
	 */
	private void cleanEmptyBlocks() {
		MyDbgLog(TAG, "clean empty blocks");
		int index = 0;
		int emptyNum = mBlockNumber;
		for (int i = 0; i < mBlockNumber; i ++) {
			if (!mSegmentBlocks[i].isEmpty()) {
				if (i != index) {
					MyDbgLog(TAG, "move block from " + i + " to " + index);
					mSegmentBlocks[index] = mSegmentBlocks[i];
				}
				Iterator<SegmentLine> itrLine = mSegmentBlocks[index].iterator();
				while(itrLine.hasNext()) {
					SegmentLine ln = itrLine.next();
					ln.blockIndex = index;
				}

				index ++;
			} else {
		    	MyDbgLog(TAG, i + " is empty block");
		    	emptyNum --;
			}
		}
		mBlockNumber = emptyNum;
	}

	/**
	 * A block whose run widths sum below MIN_PIXELS, such as runs 0 to 10 and 2 to 7 giving 15, is
	 * merged into the block of a run beside one of its runs in that row; with no such run it
	 * stays.
	 */
	private void removeSmallBlocks() {
	    for (int i = 0; i < mBlockNumber; i ++) {
	    	int pixelNum = 0;
	    	if (!mSegmentBlocks[i].isEmpty()) {
	        	Iterator<SegmentLine> itrLine = mSegmentBlocks[i].iterator();
	        	while(itrLine.hasNext()) {
	        	    SegmentLine ln = itrLine.next();
	        	    pixelNum += (ln.toX - ln.fromX);
	        	}
	        	if (pixelNum < MIN_PIXELS) {
	        		SegmentLine smallBlock, smallBlock2;
	        		if (mSegmentBlocks[i].size() == 1) {
	        			smallBlock = mSegmentBlocks[i].get(0);
	        		} else {
	        			smallBlock = mSegmentBlocks[i].get(1);
	        		}
	        		int sLine = smallBlock.scanline;
	        		MyDbgLog(TAG, smallBlock.blockIndex + " too few pixels, scan line " + sLine);
	    			for (int j = 0; j < mSegmentLines[sLine].size() - 1; j ++) {
		    			SegmentLine ln = mSegmentLines[sLine].get(j);
		    			SegmentLine ln2 = mSegmentLines[sLine].get(j + 1);
		    			// The tracked run's left neighbour is checked, then its right; a neighbour
		    			// in the same block becomes the tracked run, so the walk moves right until
		    			// another block turns up.
		    			if (ln == smallBlock || ln2 == smallBlock) {
		    				if (ln == smallBlock) {
		    					smallBlock2 = ln2;
		    					if (ln2.blockIndex != smallBlock.blockIndex) {
		    						mergeBlock(ln2.blockIndex, smallBlock.blockIndex);
		    						MyDbgLog(TAG, " merge to " + ln2.blockIndex);
		    						break;  // either previous or next block
		    					} else {
		    						smallBlock = smallBlock2;
		    					}
		    				} else if (ln2 == smallBlock) {
		    					smallBlock2 = ln2;
		    					if (ln.blockIndex != smallBlock.blockIndex) {
		    						mergeBlock(ln.blockIndex, smallBlock.blockIndex);
		    						MyDbgLog(TAG, " merge to " + ln.blockIndex);
		    						break;  // either previous or next block
		    					} else {
		    						smallBlock = smallBlock2;
		    					}
		    				}
		    			}
		    		}
	        	}

	    	}
	    }
	}
	
	private void countVisiblePixels() {
		int pixelNum = 0;
	    for (int i = 0; i < mBlockNumber; i ++) {
	    	if (!mSegmentBlocks[i].isEmpty()) {
	        	Iterator<SegmentLine> itrLine = mSegmentBlocks[i].iterator();
	        	while(itrLine.hasNext()) {
	        	    SegmentLine ln = itrLine.next();
	        	    pixelNum += (ln.toX - ln.fromX);
	        	}
	    	}
	    }
	}
	
	private void markAdjacentBlocks(int a, int b) {
		addAdjacentBlocks(a, b);
		addAdjacentBlocks(b, a);
	}
	
	private void addAdjacentBlocks(int a, int b) {
		boolean hasAdded = false;
		for (int j = 0; j < mAdjacentBlocks[a].size(); j ++) {
			// get(j) unboxes, so values are compared and each neighbour is listed once.
			if (mAdjacentBlocks[a].get(j) == b) {
				hasAdded = true;
				break;
			}
		}
		if (!hasAdded) {
			mAdjacentBlocks[a].add(new Integer(b));
			MyDbgLog(TAG, a + " is adjacent to " + b);
		}
	}
	
	private int getSegmentLineNum() {
		int lineNum = 0;
		for (int i = 0; i < mSegmentLines.length; i ++) {
			lineNum += mSegmentLines[i].size();
		}
		return lineNum;
	}
	
	public void fillBitmap(Canvas c) {
		MyDbgLog(TAG, "fill image with masked color");
		MyDbgLog(TAG, "total segs line " + getSegmentLineNum());
		Paint p = new Paint();
		
		int i, color;

	    // Each block gets one random colour and each run is drawn as a horizontal line on its scan
	    // line.
	    for (i = 0; i < mBlockNumber; i ++) {
	    	Iterator<SegmentLine> itrLine = mSegmentBlocks[i].iterator();
	    	color = getRandomColor();
	    	while(itrLine.hasNext()) {
	    	    SegmentLine ln = itrLine.next();
	    	    p.setColor(color);
	    	    c.drawLine(ln.fromX, ln.scanline, ln.toX, ln.scanline, p);
	    	}
		}
	}
	
	public ArrayList<SegmentLine>[] getBlocks() {
		return mSegmentBlocks;
	}
	
	public int getBlockNumber() {
		return mBlockNumber;
	}
	
	public ArrayList<SegmentLine> getBlock(int i) {
		return mSegmentBlocks[i];
	}
	
	public int[] getAdjacentBlockList(int i) {
		int size = 0;
		// After compaction the first run's blockIndex equals i; an empty block makes get(0) throw
		// IndexOutOfBoundsException.
		int blockId = mSegmentBlocks[i].get(0).blockIndex;
		size = mAdjacentBlocks[blockId].size();
		int[] list = new int[size];
		for (int j = 0; j < size; j ++) {
			list[j] = mAdjacentBlocks[blockId].get(j);
			MyDbgLog(TAG, i + " adjacen to " + list[j]);
		}
		return list;
	}
	
	/**
	 * Returns the pixel count and sets bound with right and bottom exclusive: runs 2 to 6 on row 4
	 * and 1 to 5 on row 5 give (1, 4, 6, 6) and 8 pixels; an empty block returns 0 and leaves
	 * bound as is.
	 */
	public int getBlockBound(int index, Rect bound) {
		final int MAX_DIST = 10000;
		final int MIN_DIST = -10000;
		int left = MAX_DIST;
		int right = MIN_DIST;

		int top = MAX_DIST * 10;
		int bottom = MIN_DIST;
		int numOfPixels = 0;
		Iterator<SegmentLine> itrLine;

		if (mSegmentBlocks[index].size() == 0) {
			return numOfPixels;
		}
    	itrLine = mSegmentBlocks[index].iterator();
    	while(itrLine.hasNext()) {
    	    SegmentLine ln = itrLine.next();
    	    left = Math.min(left, ln.fromX);
    	    right = Math.max(right, ln.toX );
    	    
    	    top = Math.min(top, ln.scanline);
    	    bottom = Math.max(bottom, ln.scanline);
    	    numOfPixels += (ln.toX - ln.fromX);
    	}
		bound.set(left, top, right, bottom + 1);
		return numOfPixels;
	}
	/**
	 * An empty bound is computed first. The new bitmap starts transparent, so only the block's
	 * runs, drawn opaque red, are opaque.
	 */
	public Bitmap getMaskImage(int index, Rect bound) {
		
		if (bound.isEmpty()) {
			getBlockBound(index, bound);
		}
		
		Bitmap b = Bitmap.createBitmap(bound.width(), bound.height(),  Bitmap.Config.ARGB_8888);
		
		Canvas c = new Canvas(b);
		
		int color = Color.argb(0xff, 0xff, 0, 0);
		
		Paint p = new Paint();
		p.setColor(color);
		Iterator<SegmentLine> itrLine;

	    	itrLine = mSegmentBlocks[index].iterator();
	    	while(itrLine.hasNext()) {
	    	    SegmentLine ln = itrLine.next();
	    	    // toX is exclusive, as is a hairline's end point, so the run ends at toX, shifted to
	    	    // bitmap coordinates.
	    	    c.drawLine(ln.fromX - bound.left, ln.scanline - bound.top, ln.toX - bound.left, ln.scanline - bound.top, p);
	    	}
		return b;
	}
	/**
	 * Draws the mask, then piece with SRC_IN, keeping piece's pixels only where the mask is
	 * opaque; shifting piece by the bound's corner puts that corner at the origin. Returns null
	 * for an empty bound.
	 */
	public Bitmap getSegmentedImage(Rect bound, Bitmap piece, Bitmap maskBitmap) {
		if (bound.isEmpty()) {
			return null;
		}
		Bitmap b = Bitmap.createBitmap(bound.width(), bound.height(),  Bitmap.Config.ARGB_8888);
		Paint p = new Paint();
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		Canvas c = new Canvas(b);
    	c.drawBitmap(maskBitmap , 0, 0, null);
    	c.drawBitmap(piece, -bound.left, -bound.top, p);
		return b;
	}
    public Bitmap getSegmentedImage(int index, Bitmap piece) {
		
		Bitmap raw = null;
		// Returns null for an empty block or bound; otherwise builds the mask from the block and
		// cuts as the other overload does.
		if (mSegmentBlocks[index].size() == 0) {
			return raw;
		}
		
		Rect bound = new Rect();
		getBlockBound(index, bound);
	
		if (bound.isEmpty()) {
			return raw;
		}

		Bitmap maskBitmap = getMaskImage(index, bound);
		if (maskBitmap == null) {
			return raw;
		}
		raw = Bitmap.createBitmap(bound.width(), bound.height(),  Bitmap.Config.ARGB_8888);
		Paint p = new Paint();
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		Canvas c = new Canvas(raw);

    	c.drawColor(0);
    	c.drawBitmap(maskBitmap , 0, 0, null);
    	c.drawBitmap(piece, -bound.left, -bound.top, p);
		return raw;
	}
    private void MyDbgLog(String tag, String msg) {
    }
}
