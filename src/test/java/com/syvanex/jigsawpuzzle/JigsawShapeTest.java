/*
 * Checks the cut lines JigsawShape produces for a 300 by 240 picture: how many paths each piece
 * count and shape gives, and that a cut runs across the whole picture at the grid line it belongs
 * to.
 */
package com.syvanex.jigsawpuzzle;

import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JigsawShapeTest {

	@Test
	public void curvedCutsRunBetweenTheRowsAndColumnsAcrossTheWholePicture() {
		// Nine pieces with curved edges give four cuts: two between rows and two between columns.
		ArrayList<Path> paths = JigsawShape.getPuzzleTearPaths(300, 240, 9, JigsawShape.CurveShape);
		assertEquals(4, paths.size());
		RectF bounds = new RectF();
		paths.get(0).computeBounds(bounds, true);
		assertEquals(0, bounds.left, 0.01);
		assertEquals(300, bounds.right, 0.01);
		// The first cut spans the full width and crosses y 80, a third of the 240 height.
		assertTrue(bounds.top < 80 && bounds.bottom > 80);
		paths.get(2).computeBounds(bounds, true);
		assertEquals(0, bounds.top, 0.01);
		assertEquals(240, bounds.bottom, 0.01);
		// The third cut spans the full height and crosses x 100, a third of the 300 width.
		assertTrue(bounds.left < 100 && bounds.right > 100);

		// Twenty pieces give seven cuts, and nine straight-edged pieces give the same four as
		// curved ones.
		assertEquals(3 + 4, JigsawShape.getPuzzleTearPaths(300, 240, 20, JigsawShape.CurveShape).size());
		assertEquals(2 + 2, JigsawShape.getPuzzleTearPaths(300, 240, 9, JigsawShape.RectangelShape).size());
		// A count of ten gives no cuts at all.
		assertEquals(0, JigsawShape.getPuzzleTearPaths(300, 240, 10, JigsawShape.CurveShape).size());
	}
}
