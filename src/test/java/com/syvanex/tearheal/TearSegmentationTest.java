/*
 * Checks how TearSegmentation splits a white mask cut by one-pixel black lines into numbered
 * blocks, running under Robolectric with native graphics so that real pixels are drawn and read.
 * The tests cover block counts, pixel areas and bounds, side-by-side neighbours, merging of small
 * blocks, empty and speckled masks, and cutting each block's piece out of a picture. Each test
 * builds a fresh segmentation and calls segmentMaskedImage before any query.
 */
package com.syvanex.tearheal;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TearSegmentationTest {

	/** A white 100x100 mask cut by black lines at the given columns and rows. */
	static Bitmap mask(int[] columns, int[] rows) {
		Bitmap mask = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(mask);
		canvas.drawColor(Color.WHITE);
		Paint black = new Paint();
		black.setColor(Color.BLACK);
		for (int x : columns) {
			// A rect from x to x + 1 blackens exactly column x, so white pixels are block area and
			// black pixels are cuts.
			canvas.drawRect(x, 0, x + 1, 100, black);
		}
		for (int y : rows) {
			canvas.drawRect(0, y, 100, y + 1, black);
		}
		return mask;
	}

	@Test
	public void aCrossCutsFourBlocksWithTheirBoundsAndSideBySideNeighbours() {
		TearSegmentation segmentation = new TearSegmentation();
		segmentation.segmentMaskedImage(mask(new int[] { 50 }, new int[] { 50 }));
		assertEquals(4, segmentation.getBlockNumber());
		Rect bound = new Rect();
		// The cross at 50 leaves block 0 on columns and rows 0 to 49, so 50 * 50 = 2500 pixels,
		// and its bound ends exclusively at 50; block 3 starts past the cut at 51, so it is 49
		// pixels wide.
		assertEquals(50 * 50, segmentation.getBlockBound(0, bound));
		assertEquals(new Rect(0, 0, 50, 50), bound);
		assertEquals(49 * 49, segmentation.getBlockBound(3, bound));
		assertEquals(new Rect(51, 51, 100, 100), bound);
		// Only the block across the vertical cut is listed, not the one across the horizontal cut.
		assertArrayEquals(new int[] { 1 }, segmentation.getAdjacentBlockList(0));
		assertArrayEquals(new int[] { 2 }, segmentation.getAdjacentBlockList(3));
		// A null mask returns false.
		assertFalse(segmentation.segmentMaskedImage(null));
	}

	@Test
	public void aBlockUnderThreeHundredPixelsJoinsItsRowNeighbour() {
		TearSegmentation segmentation = new TearSegmentation();
		// A cut at column 2 leaves a 2 * 100 = 200 pixel strip, under 300, so it merges into its
		// neighbour; the black column is not counted in the 9900.
		segmentation.segmentMaskedImage(mask(new int[] { 2 }, new int[0]));
		assertEquals(1, segmentation.getBlockNumber());
		assertEquals(2 * 100 + 97 * 100, segmentation.getBlockBound(0, new Rect()));

		// At column 3 the strip is 300 pixels, not under the limit, so it stays a block of its
		// own.
		segmentation.segmentMaskedImage(mask(new int[] { 3 }, new int[0]));
		assertEquals(2, segmentation.getBlockNumber());
	}

	@Test
	public void aMaskWithNoWhiteOrWithMoreSpecksThanTheFirstCapacityIsSegmented() {
		TearSegmentation segmentation = new TearSegmentation();
		Bitmap specks = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		// An all-black mask still succeeds, with zero blocks.
		specks.eraseColor(Color.BLACK);
		assertTrue(segmentation.segmentMaskedImage(specks));
		assertEquals(0, segmentation.getBlockNumber());

		// White at even columns and rows gives 50 * 50 = 2500 single-pixel specks; the expected 50
		// matches one block per speck row.
		for (int y = 0; y < 100; y += 2) {
			for (int x = 0; x < 100; x += 2) {
				specks.setPixel(x, y, Color.WHITE);
			}
		}
		assertTrue(segmentation.segmentMaskedImage(specks));
		assertEquals(50, segmentation.getBlockNumber());
	}

	@Test
	public void aBlockCutsItsOwnPartOfThePicture() {
		TearSegmentation segmentation = new TearSegmentation();
		segmentation.segmentMaskedImage(mask(new int[] { 50 }, new int[] { 50 }));
		Bitmap picture = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.BLUE);
		Canvas green = new Canvas(picture);
		// The clip keeps the green to block 3's area, so the rest of the picture stays blue.
		green.clipRect(51, 51, 100, 100);
		green.drawColor(Color.GREEN);

		Bitmap piece = segmentation.getSegmentedImage(3, picture);
		// ORing with Color.BLACK sets alpha to full, so only the colour channels are compared;
		// piece pixel (0, 0) lands on the block's top-left corner.
		assertEquals(Color.GREEN, piece.getPixel(0, 0) | Color.BLACK);
		Rect bound = new Rect();
		segmentation.getBlockBound(3, bound);
		piece = segmentation.getSegmentedImage(bound, picture, segmentation.getMaskImage(3, bound));
		assertEquals(Color.GREEN, piece.getPixel(20, 20) | Color.BLACK);
	}
}
