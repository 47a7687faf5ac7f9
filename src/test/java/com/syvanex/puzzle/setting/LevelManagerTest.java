/*
 * Checks LevelManager's loading of level settings from an asset, with twenty defaults when the
 * asset is missing, and how saved scores are matched to levels. It also checks case-insensitive
 * attribute parsing and the star rating.
 */
package com.syvanex.puzzle.setting;

import android.content.Context;

import com.syvanex.puzzle.score.ScoreBoard;
import com.syvanex.puzzle.score.ScoreItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LevelManagerTest {
	private final Context mContext = RuntimeEnvironment.getApplication();

	/**
	 * Each manager reads scores from scores.xml, so a score file saved earlier in a test is picked
	 * up here.
	 */
	private LevelManager load(String settingFile) {
		LevelManager manager = new LevelManager(mContext, settingFile, "scores.xml");
		manager.loadLevelStatus();
		return manager;
	}

	@Test
	public void levelsComeFromTheSettingsAssetAndDefaultToTwentyWithoutIt() {
		LevelManager manager = load("gridpuzzle_setting.xml");
		// The settings asset defines five levels.
		assertEquals(5, manager.getLevelCount());
		// no score file yet: only level 1 is open
		for (int level = 1; level <= 5; level++) {
			assertEquals(level == 1 ? 0 : 1, manager.getLevelScore(level).mIsLocked);
		}
		assertEquals("hello_kitty_3", manager.getLevelSetting(3).mLevelName);
		assertEquals(3, manager.getLevelSetting(3).mLevelIndex);
		// The third level's name, index and portrait orientation all come from the asset.
		assertEquals(Orientation.PORTRAIT, manager.getLevelSetting(3).mOritentation);

		manager = load("missing.xml");
		assertEquals(20, manager.getLevelCount());
		// Without the asset there are twenty levels, and level 20's default name reads Level 19.
		assertEquals("Level 19", manager.getLevelSetting(20).mLevelName);
	}

	@Test
	public void attributesAreReadWhateverTheirCase() {
		LevelSetting setting = new LevelSetting();
		// Both the key and the value are case-insensitive: CUT with 4X3 gives four columns and
		// three rows.
		setting.setAttribute("CUT", "4X3");
		setting.setAttribute("par_wpm", "30");
		// An unknown key is ignored without an error.
		setting.setAttribute("unknown", "x");
		assertEquals(4, setting.mColumn);
		assertEquals(3, setting.mRow);
		assertEquals(30, setting.mParWPM);
		setting.setAttribute("orientation", "Portrait");
		assertEquals(Orientation.PORTRAIT, setting.mOritentation);
		setting.setAttribute("orientation", "upright");
		// Any orientation value other than portrait falls back to LANDSCAPE.
		assertEquals(Orientation.LANDSCAPE, setting.mOritentation);
	}

	@Test
	public void starsCountEachThreeWordsAMinuteOverParUpToFive() {
		LevelManager manager = load("missing.xml");
		int par = manager.getLevelSetting(1).mParWPM;
		// The rating is 0 below par and 1 at par, plus one star for each 3 WPM above par, capped
		// at 5: par + 6 gives 1 + 2 = 3.
		assertEquals(0, manager.rateStar(1, par - 1));
		assertEquals(1, manager.rateStar(1, par));
		assertEquals(3, manager.rateStar(1, par + 6));
		assertEquals(5, manager.rateStar(1, par + 100));
	}

	@Test
	public void savedScoresAreMatchedToTheLevels() {
		ScoreBoard saved = new ScoreBoard();
		String[] names = { "hello_kitty_1", "renamed", "hello_kitty_3" };
		for (int level = 1; level <= 3; level++) {
			ScoreItem item = new ScoreItem();
			item.mLevel = level;
			item.mLevelName = names[level - 1];
			item.mScore = 40 + level;
			saved.addScoreItem(item);
		}
		// Saves scores for three levels under the names the levels are matched by; the second
		// entry's name matches no level.
		saved.SaveScoreFile(mContext, "scores.xml");

		LevelManager manager = load("gridpuzzle_setting.xml");
		assertEquals(0, manager.getLevelScore(1).mIsLocked);
		assertEquals(41, manager.getLevelScore(1).mScore);
		assertEquals("hello_kitty_2", manager.getLevelScore(2).mLevelName);
		// The renamed entry is not applied: level 2 keeps its name from the settings and has no
		// score.
		assertEquals(ScoreItem.NO_SCORE, manager.getLevelScore(2).mScore);
		assertEquals(1, manager.getLevelScore(3).mIsLocked);
		// Level 3's name matches, so its score is kept even though the level is still locked.
		assertEquals(43, manager.getLevelScore(3).mScore);
		// Level 5 had no saved entry at all and gets NO_SCORE.
		assertEquals(ScoreItem.NO_SCORE, manager.getLevelScore(5).mScore);
		assertEquals(2, manager.getLastUnLockedLevel());
	}
}
