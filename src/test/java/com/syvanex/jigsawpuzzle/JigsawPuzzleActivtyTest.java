/*
 * Drives the jigsaw game activity end to end, from its built-in start through size choice,
 * dragging, peeks, reshuffle and saved scores. start() launches the activity with built-in extras
 * and captures the drawing surface. choose() presses a size button and then re-reads the puzzle
 * manager, because each choice builds a new one. click() runs pending main-looper work, so the
 * assertions see the result of each press.
 */
package com.syvanex.jigsawpuzzle;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Looper;
import android.widget.TextView;

import com.syvanex.Play;
import com.syvanex.SurfaceShadow;
import com.syvanex.gridpuzzle.GridPuzzleView;
import com.syvanex.puzzle.score.ScoreBoard;
import com.syvanex.tearheal.BunchPieces;
import com.syvanex.tearheal.ImagePiece;
import com.syvanex.tearheal.JigsawPuzzleManager;
import com.syvanex.tearheal.kitty.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = SurfaceShadow.class)
public class JigsawPuzzleActivtyTest {
	/**
	 * Kept so a test can move the activity through its lifecycle, for example pause it so that it
	 * writes its scores.
	 */
	private ActivityController<JigsawPuzzleActivty> mController;
	private JigsawPuzzleActivty mGame;
	private GridPuzzleView mView;
	/**
	 * The bitmap the game view draws into, read by the colour checks.
	 */
	private Bitmap mSurface;
	/**
	 * Replaced on every choose(), so it always points at the puzzle of the last chosen size.
	 */
	private JigsawPuzzleManager mManager;

	private void start() {
		// build_in true with level_index -1 is the same extra pair the type selector sends for a
		// built-in start.
		Intent intent = new Intent().putExtra("build_in", true).putExtra("level_index", -1)
				.putExtra("photo_name", "no");
		mController = Robolectric.buildActivity(JigsawPuzzleActivty.class, intent).setup();
		mGame = mController.get();
		mView = (GridPuzzleView) mGame.findViewById(R.id.grid_puzzle_view);
		mSurface = SurfaceShadow.create(mView);
	}

	private void start(int size) {
		start();
		choose(size);
	}

	private void choose(int size) {
		// Indexed by the side length, so slots 0 to 2 are filler and only 3, 4 and 5 map to
		// buttons.
		int[] buttons = { 0, 0, 0, R.id.grid_puzzle_3x3, R.id.grid_puzzle_4x4, R.id.grid_puzzle_5x5 };
		click(buttons[size]);
		mManager = Play.field(mGame, "mPuzzleManager");
	}

	private void click(int id) {
		mGame.findViewById(id).performClick();
		// Clicks may post work to the main thread, and idling the looper runs it before the test
		// looks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String moves() {
		return ((TextView) mGame.findViewById(R.id.grid_puzzle_moves)).getText().toString();
	}

	private List<Point> positions() {
		List<Point> positions = new ArrayList<Point>();
		// Records each bunch by its first piece's spot, in z-order, so two snapshots compare equal
		// only if nothing moved.
		for (BunchPieces bunch : mManager.mZOrderList) {
			positions.add(new Point(bunch.getFirstPiece().mX, bunch.getFirstPiece().mY));
		}
		return positions;
	}

	@Test
	public void aSolvedJigsawRevealsThePictureAndKeepsItsOwnRecords() throws Exception {
		start();
		// Steps through levels with the next-level button until the game sits on level 1.
		while (Play.<Integer>field(mGame, "mLevelIndex") != 1) {
			click(R.id.grid_puzzle_next_level);
		}
		choose(3);
		assertEquals("Jigsaw Puzzle", ((TextView) mGame.findViewById(R.id.grid_puzzle_title)).getText());
		assertEquals(9, mManager.getPuzzlePiecesNumber());

		int drops = 0;
		while (!mManager.isAllSet()) {
			// The last entry of mZOrderList is the bunch drawn on top, so its visible point is
			// never covered by another piece.
			BunchPieces top = mManager.mZOrderList.get(mManager.mZOrderList.size() - 1);
			ImagePiece piece = top.getFirstPiece();
			Point at = Play.visiblePoint(piece);
			// The drag distance is the piece's home position minus its current one, which drops it
			// exactly home.
			Play.drag(mView, at.x, at.y, piece.mOrigX - piece.mX, piece.mOrigY - piece.mY);
			assertTrue(top.mIsLocked || piece.mBunch.mIsLocked);
			// Every drag must lock a bunch, so nine pieces can need at most nine drops, and a
			// bunch that fails to lock ends the loop instead of spinning forever.
			assertTrue(++drops <= 9);
		}
		assertEquals("Moves: " + drops, moves());
		// Waits for the celebration thread so the surface shows its final frame before the colour
		// is sampled.
		Play.finish((Thread) Play.field(mGame, "mAnimationCheerThread"), 400);
		assertEquals(Play.LEVEL_COLORS[0], Play.center(mSurface));
		assertEquals("Level 1 - New High Score",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		// Pausing makes the activity write its scores, which are then read back from the jigsaw
		// score file.
		mController.pause();
		ScoreBoard saved = new ScoreBoard();
		saved.loadScores(mGame, "jigsawpuzzle_score.xml");
		assertEquals(drops, saved.getScore(1).mMoves);
		// Solving level 1 unlocked level 2 and left level 3 locked.
		assertEquals(0, saved.getScore(2).mIsLocked);
		assertEquals(1, saved.getScore(3).mIsLocked);
		// The grid puzzle's own score file must not appear, since this game keeps its records
		// apart.
		assertFalse(new File(mGame.getFilesDir(), "gridpuzzle_score.xml").exists());
	}

	@Test
	public void reshuffleScattersThePiecesAgainAndResetsTheGame() throws Exception {
		start(3);
		click(R.id.grid_puzzle_peek);
		// A 3x3 puzzle allows two peeks.
		assertEquals("1 of 2 Peek", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		BunchPieces top = mManager.mZOrderList.get(mManager.mZOrderList.size() - 1);
		Point at = Play.visiblePoint(top.getFirstPiece());
		// A small drag that does not reach home still counts as one move.
		Play.drag(mView, at.x, at.y, 3, 3);
		assertEquals("Moves: 1", moves());

		List<Point> before = positions();
		click(R.id.grid_puzzle_reshuffle);
		// Reshuffling moves the pieces and sets the move counter back to zero.
		assertNotEquals(before, positions());
		assertEquals("Moves: 0", moves());
		for (int peek = 1; peek <= 2; peek++) {
			click(R.id.grid_puzzle_peek);
		}
		// The third press after the reshuffle must show the no-peek toast.
		click(R.id.grid_puzzle_peek);
		assertEquals("No more peek left", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void peeksGrowWithThePuzzleSize() {
		start(4);
		assertEquals(16, mManager.getPuzzlePiecesNumber());
		click(R.id.grid_puzzle_peek);
		// The peek allowance grows with the size: two for 3x3, three for 4x4 and four for 5x5.
		assertEquals("1 of 3 Peek", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// Starts a fresh activity, so the 5x5 peeks are not reduced by the one already used at
		// 4x4.
		start(5);
		assertEquals(25, mManager.getPuzzlePiecesNumber());
		click(R.id.grid_puzzle_peek);
		assertEquals("1 of 4 Peek", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}
}
