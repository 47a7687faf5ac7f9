/*
 * Checks a grid tile's hit test, focus, dragging and timed animation. Each test builds the tile by
 * hand through the grid helper, with a 100 by 50 bitmap and a chosen top-left corner, and reads
 * the tile's fields directly rather than going through a view.
 */
package com.syvanex.gridpuzzle;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GridTest {

	/**
	 * The bitmap gives the tile its size, and mCurrPosition is its top-left corner, so a tile at
	 * (10, 20) covers x 10 to 109 and y 20 to 69.
	 */
	private static Grid grid(int x, int y) {
		Grid grid = new Grid();
		grid.mBitmap = Bitmap.createBitmap(100, 50, Bitmap.Config.RGB_565);
		grid.mCurrPosition = new Point(x, y);
		return grid;
	}

	@Test
	public void aHitCountsTheLeftAndTopEdgesOnlyAndFocusesTheTile() {
		Grid grid = grid(10, 20);
		assertTrue(grid.isContain(10, 20));
		// (109, 69) is the last pixel inside; one step further right (110) or down (70) is
		// outside, so the right and bottom edges are exclusive.
		assertTrue(grid.isContain(109, 69));
		assertFalse(grid.isContain(110, 20));
		assertFalse(grid.isContain(10, 70));

		assertFalse(grid.isFocused(5, 5));
		assertFalse(grid.mIsFocus);
		// A miss leaves mIsFocus false, and a hit sets it.
		assertTrue(grid.isFocused(50, 40));
		assertTrue(grid.mIsFocus);
	}

	@Test
	public void aDragMovesByThePointerDeltaAndMarksBothBoundsDirty() {
		Grid grid = grid(100, 100);
		grid.mDragStartPoint = new Point(100, 100);
		grid.translate(110, 95);
		assertEquals(new Point(110, 95), grid.mCurrPosition);
		// The old bounds (100,100)-(200,150) and the new ones (110,95)-(210,145) join into
		// (100,95)-(210,150), grown by 2 on every side.
		assertEquals(new Rect(98, 93, 212, 152), grid.mDirtyRect);
		// The centre is the corner plus half the bitmap: (110 + 50, 95 + 25).
		assertEquals(new Point(160, 120), grid.getCenterPoint());

		// A second call with the same pointer does not move the tile again, so each step is
		// measured from the last pointer position and not from the first press.
		grid.translate(110, 95);
		assertEquals(new Point(110, 95), grid.mCurrPosition);
	}

	@Test
	public void anAnimationStepsInProportionAndSnapsToItsEndOutsideItsTime() {
		Grid grid = grid(0, 0);
		grid.setAnim(new Point(0, 0), new Point(100, 40), 1000, 200);
		// At 1050, 50 of the 200 ms have passed, a quarter of the way from (0,0) to (100,40),
		// which gives (25,10); false means the animation is still running.
		assertFalse(grid.anim(1050));
		assertEquals(new Point(25, 10), grid.mCurrPosition);
		assertFalse(grid.mDirtyRect.isEmpty());

		// Past 1000 + 200 the tile snaps to its end, the call returns true and the dirty area is
		// cleared.
		assertTrue(grid.anim(1201));
		assertEquals(new Point(100, 40), grid.mCurrPosition);
		assertTrue(grid.mDirtyRect.isEmpty());

		grid.setAnim(new Point(100, 40), new Point(0, 0), 2000, 200);
		// A time before the start also counts as finished and jumps straight to the end point.
		assertTrue(grid.anim(1999));
		assertEquals(new Point(0, 0), grid.mCurrPosition);
	}
}
