/*
 * Holds one level's settings, filled either from constructor arguments or attribute by attribute
 * by the XML loader through setAttribute. Fields not named in the XML keep their defaults: an
 * instruction text, empty picture names, 10000 for mTextLifeMills and landscape orientation.
 */
package com.syvanex.puzzle.setting;

public class LevelSetting {
	public int mLevelIndex;
	public String mLevelName;
	public String mInstruction = "Type text as quick as possible";
	public String mPosterName = "";
	public String mLablePicName = "";
	public String mReportLabelName = "";
	public int mParWPM;
	public int mParCPM;
	public int mParScore;
	public int mParTime;
	public int mTextLifeMills = 10000;
	public int mGameDurationSec;
	public int mRow;
	public int mColumn;
	public int mOritentation = Orientation.LANDSCAPE;
	public String mComplexity;

	public LevelSetting() {
	}

	public LevelSetting(int index, String name, int parCPM, int parWPM) {
		mLevelIndex = index;
		mLevelName = new String(name);
		mParCPM = parCPM;
		mParWPM = parWPM;
	}

	/**
	 * Matches attribute names case-insensitively and routes each to its setter, ignoring any name
	 * not listed. The numeric setters use Integer.parseInt, so a value that is not an integer
	 * throws NumberFormatException to the caller.
	 */
	public void setAttribute(String name, String value) {
		if (name.equalsIgnoreCase("index")) {
			setIndex(value);
		} else if (name.equalsIgnoreCase("name")) {
			setName(value);
		} else if (name.equalsIgnoreCase("instruction")) {
			setInstruction(value);
		} else if (name.equalsIgnoreCase("par_cpm")) {
			setParCPM(value);
		} else if (name.equalsIgnoreCase("par_wpm")) {
			setParWPM(value);
		} else if (name.equalsIgnoreCase("word_life")) {
			setTextLifeMills(value);
		} else if (name.equalsIgnoreCase("par_time")) {
			setParTime(value);
		} else if (name.equalsIgnoreCase("poster")) {
			setPosterName(value);
		} else if (name.equalsIgnoreCase("level_page")) {
			setLabelPic(value);
		} else if (name.equalsIgnoreCase("dialog_title")) {
			setReportTitle(value);
		} else if (name.equalsIgnoreCase("game_life")) {
			setGameDuration(value);
		} else if (name.equalsIgnoreCase("cut")) {
			setGameCutGrid(value);
		} else if (name.equalsIgnoreCase("orientation")) {
			setOrientation(value);
		}
	}

	/**
	 * Only "portrait", in any letter case, selects portrait; any other value gives landscape.
	 */
	private void setOrientation(String value) {
		if (value.equalsIgnoreCase("portrait")) {
			mOritentation = Orientation.PORTRAIT;
		} else {
			mOritentation = Orientation.LANDSCAPE;
		}
	}

	/**
	 * Parses a columns-by-rows string: " 4X3 " is lower-cased and trimmed to "4x3", giving column
	 * 4 and row 3. A value without an x splits into one part and throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private void setGameCutGrid(String value) {
		String[] cut = value.toLowerCase().trim().split("x");

		mColumn = Integer.parseInt(cut[0]);
		mRow = Integer.parseInt(cut[1]);
	}

	public void setIndex(String index) {
		mLevelIndex = Integer.parseInt(index);
	}

	public void setName(String name) {
		mLevelName = name;
	}

	public void setInstruction(String inst) {
		mInstruction = inst;
	}

	public void setParCPM(String cpm) {
		mParCPM = Integer.parseInt(cpm);
	}

	public void setParWPM(String wpm) {
		mParWPM = Integer.parseInt(wpm);
	}

	public void setParScore(String score) {
		mParScore = Integer.parseInt(score);
	}

	public void setParTime(String time) {
		mParTime = Integer.parseInt(time);
	}

	public void setTextLifeMills(String time) {
		mTextLifeMills = Integer.parseInt(time);
	}

	public void setPosterName(String name) {
		mPosterName = name;
	}

	public void setLabelPic(String name) {
		mLablePicName = name;
	}

	public void setReportTitle(String name) {
		mReportLabelName = name;
	}

	public void setGameDuration(String value) {
		mGameDurationSec = Integer.parseInt(value);
	}
}
