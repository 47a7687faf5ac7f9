/*
 * Checks that a ScoreBoard written to a file reads back with the same entries, and how unlocking
 * and the last unlocked level behave. The helper builds a board with levels numbered from 1, one
 * per lock flag.
 */
package com.syvanex.puzzle.score;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ScoreBoardTest {

	/**
	 * A flag of 0 means unlocked and 1 locked, matching how the tests below read getLastUnlocked.
	 */
	private static ScoreBoard board(int... locks) {
		ScoreBoard board = new ScoreBoard();
		for (int i = 0; i < locks.length; i++) {
			ScoreItem item = new ScoreItem();
			item.mLevel = i + 1;
			item.mIsLocked = locks[i];
			board.addScoreItem(item);
		}
		return board;
	}

	@Test
	public void aSavedBoardLoadsBackWithItsRecords() {
		Context context = RuntimeEnvironment.getApplication();
		ScoreBoard board = board(0, 1);
		board.getScore(1).mMoves = 17;
		board.getScore(1).mScore = 42;
		board.getScore(1).mLevelName = "hello_kitty_1";
		board.getScore(1).mPlayer = "";
		// SaveScoreFile reports success with true, and the same name is then passed to loadScores.
		assertTrue(board.SaveScoreFile(context, "board.xml"));

		ScoreBoard loaded = new ScoreBoard();
		loaded.loadScores(context, "board.xml");
		assertEquals(2, loaded.getLevelNumber());
		assertEquals(17, loaded.getScore(1).mMoves);
		assertEquals(42, loaded.getScore(1).mScore);
		assertEquals("hello_kitty_1", loaded.getScore(1).mLevelName);
		assertEquals(0, loaded.getScore(1).mIsLocked);
		assertEquals(2, loaded.getScore(2).mLevel);
		assertEquals(1, loaded.getScore(2).mIsLocked);
		// A level whose score was never set loads back as NO_SCORE.
		assertEquals(ScoreItem.NO_SCORE, loaded.getScore(2).mScore);
	}

	@Test
	public void unlockingAndTheLastUnlockedLevel() {
		ScoreBoard board = board(0, 0, 1, 0);
		// With flags 0,0,1,0 the answer is 2: counting stops at the first locked level, even
		// though level 4 is open.
		assertEquals(2, board.getLastUnlocked());
		// Level 5 is past the four entries and changes nothing; opening level 3 then makes all
		// four open, so the answer becomes 4.
		board.unlockLevel(5);
		board.unlockLevel(3);
		assertEquals(4, board.getLastUnlocked());
		// When level 1 itself is locked the result is 0.
		assertEquals(0, board(1, 0).getLastUnlocked());
	}
}
