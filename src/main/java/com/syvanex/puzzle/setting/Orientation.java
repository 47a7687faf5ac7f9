/*
 * Two distinct int codes for the layout orientation stored in LevelSetting.
 */
package com.syvanex.puzzle.setting;

public class Orientation {
	public static final int PORTRAIT = 100;
	public static final int LANDSCAPE = 200;
}
