/*
 * Checks the jigsaw manager on a blue 100 x 100 picture that a mask cuts into two pieces, and
 * asserts how presses, drags, gluing and locking behave. Before each test both bunches sit at
 * their original spots, and the tests read mZOrderList directly, so they rely on its order.
 */
package com.syvanex.tearheal;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JigsawPuzzleManagerTest {
	private JigsawPuzzleManager mManager;
	private BunchPieces mLeft;
	private BunchPieces mRight;

	/** Two pieces side by side, each moved to (x, y) plus its own offset. */
	@Before
	public void cutTwoPieces() {
		Bitmap picture = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.BLUE);
		mManager = new JigsawPuzzleManager();
		mManager.createPuzzle(picture, TearSegmentationTest.mask(new int[] { 50 }, new int[0]));
		mManager.shufflePieces();
		assertEquals(2, mManager.getPuzzlePiecesNumber());
		mLeft = mManager.mZOrderList.get(0);
		mRight = mManager.mZOrderList.get(1);
		place(mLeft, 0, 0);
		place(mRight, 0, 0);
	}

	private static void place(BunchPieces bunch, int dx, int dy) {
		ImagePiece piece = bunch.getFirstPiece();
		// Shifts by the gap between where the first piece is and where it belongs, so the bunch
		// lands at its original spot plus (dx, dy); e.g. mX 30, mOrigX 0 and dx 20 give a shift of
		// -10.
		bunch.offsetTo(piece.mOrigX + dx - piece.mX, piece.mOrigY + dy - piece.mY);
		bunch.setBound();
	}

	@Test
	public void aPressFindsTheTopPieceUnderTheFingerOrOneCloseBy() {
		assertEquals(1, mManager.getFocusPiece(60, 10));
		assertEquals(0, mManager.getFocusPiece(10, 10));
		mManager.bringToFront(0);
		assertSame(mLeft, mManager.mZOrderList.get(1));
		assertEquals(1, mManager.getFocusPiece(10, 99));
		// A press at x -20 still finds the left piece and one at -40 finds none.
		assertEquals(1, mManager.getFocusPiece(-20, 10));
		assertEquals(-1, mManager.getFocusPiece(-40, 10));
	}

	@Test
	public void aDragMovesThePieceOnlyWhileItStillOverlapsTheBoard() {
		Rect board = new Rect(0, 0, 100, 100);
		assertTrue(mRight.offsetTo(-30, 20, board));
		// The right piece starts at 51, so a shift of -30 leaves it at 21.
		assertEquals(21, mRight.getFirstPiece().mX);
		// A shift of 70 from 21 would put the piece at 91; the move is expected to be refused and
		// the piece left at 21.
		assertFalse(mRight.offsetTo(70, 0, board));
		assertEquals(21, mRight.getFirstPiece().mX);
	}

	@Test
	public void neighboursGlueUnderSixPixelsOffAndLockUnderFivePixelsFromHome() {
		place(mLeft, 20, 30);
		place(mRight, 26, 30);
		assertNull(mManager.glueBunch(mRight));
		// Off by 5 and 4 pixels, the right piece glues, where a 6-pixel gap did not.
		place(mRight, 25, 34);
		assertSame(mRight, mManager.glueBunch(mRight));
		assertEquals(1, mManager.mZOrderList.size());
		assertEquals(mRight.getFirstPiece().mX - 51, mLeft.getFirstPiece().mX);
		assertEquals(mRight.getFirstPiece().mY, mLeft.getFirstPiece().mY);

		place(mRight, 5, 0);
		assertFalse(mManager.lockBunch(mRight));
		assertFalse(mManager.isAllSet());
		place(mRight, 4, -4);
		assertTrue(mManager.lockBunch(mRight));
		assertEquals(0, mLeft.getFirstPiece().mX);
		assertEquals(-1, mManager.getFocusPiece(10, 10));
		assertTrue(mManager.isAllSet());
	}
}
