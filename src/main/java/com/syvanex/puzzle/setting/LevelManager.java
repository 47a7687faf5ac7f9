/*
 * Loads the level definitions from an XML asset, pairs them with saved per-level scores and keeps
 * the two lists in step. loadLevelStatus is the entry point. It clears both lists and fills
 * mLevelSettingList from the asset, or with twenty built-in levels if loading fails. It then loads
 * scores from mScoreFile and runs sanityCheck to pad, rename, unlock and re-rate the score items.
 * Levels are numbered from 1, so level n is element n-1 of mLevelSettingList, and storeLevelStatus
 * writes the scores back to mScoreFile.
 */
package com.syvanex.puzzle.setting;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.syvanex.puzzle.score.ScoreBoard;
import com.syvanex.puzzle.score.ScoreItem;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LevelManager {
	private static final boolean DEBUG = true;
	
	/**
	 * Settings are kept in the order their Level elements appear in the asset, so a level's number
	 * comes from its position, not from its index attribute.
	 */
	public ArrayList<LevelSetting> mLevelSettingList = new ArrayList<LevelSetting>();
	public ScoreBoard mScoreBoard = new ScoreBoard();
	
	private int mTotalLevels;
	Context mContext;
	String mScoreFile, mSettingFile;
	private String TAG = "LevelManager";
	public LevelManager(Context context, String fileSetting, String fileScore) {
		mContext = context;
		mScoreFile = fileScore;
		mSettingFile = fileSetting;
	}
	
	public void storeLevelStatus() {
		mScoreBoard.SaveScoreFile(mContext, mScoreFile);
	}
	
	public void loadLevelStatus() {
		mLevelSettingList.clear();
		mScoreBoard.clear();
		boolean ret  = loadLevelSetting(mContext, mSettingFile);
		if (!ret) {
			loadDefaultLevelInfo();
		}
		mScoreBoard.loadScores(mContext, mScoreFile);
		// sanityCheck runs last because it reads the settings and the loaded scores together.
		sanityCheck();
	}
	
	public int getLastUnLockedLevel() {
		
		return mScoreBoard.getLastUnlocked();
	}
	
	private void sanityCheck() {
		// Pads the score board with locked items for levels it lacks. For example, with 3 stored
		// scores and 5 settings, items for levels 4 and 5 are added and named after their
		// settings.
		if (mScoreBoard.getLevelNumber() < mLevelSettingList.size()) {
			for (int i = mScoreBoard.getLevelNumber() + 1; i <= mLevelSettingList.size(); i ++) {
				ScoreItem item = new ScoreItem();
				item.mLevel = i;
				item.mLevelName = getLevelSetting(i).mLevelName;
				item.mIsLocked = 1;
				mScoreBoard.addScoreItem(item);
			}
		}
		
		// When a stored item's name differs from its setting's name, the item is treated as
		// belonging to another level and is reset with the current name.
		for (int level = 1; level <= mLevelSettingList.size(); level ++) {
			ScoreItem item = mScoreBoard.getScore(level);
			LevelSetting setting = getLevelSetting(level);
			if (item.mLevelName.compareTo(setting.mLevelName) != 0) {
				item.reset(setting.mLevelName);
			}
		}
		
		// Level 1 is made playable whatever the saved scores say.
		if (mScoreBoard.getScore(1).mIsLocked == 1)
			mScoreBoard.getScore(1).mIsLocked = 0;
		
		// Stars are recomputed from each level's highest WPM against the current par, so a changed
		// par takes effect on load.
		for (int level = 1; level <= getLevelCount(); level ++) {
			ScoreItem score = getLevelScore(level);
			int star = rateStar(level, score.mHighestWPM);
			score.mStarNumber = star;
		}
	}
	
	public int getLevelCount() {
		return mLevelSettingList.size();
	}

	/**
	 * Level numbers are 1-based, so level 0 or a level above getLevelCount throws
	 * IndexOutOfBoundsException.
	 */
	public LevelSetting getLevelSetting(int level) {
		return mLevelSettingList.get(level - 1);
	}

	public ScoreItem getLevelScore(int level) {
		return mScoreBoard.getScore(level);
	}

	public void unlockLevel(int level) {
		mScoreBoard.unlockLevel(level);
	}

	/**
	 * Fallback when the asset cannot be loaded: twenty levels named "Level 0" to "Level 19", each
	 * with par CPM 100 and par WPM 2, and no cut grid, so mRow and mColumn stay 0.
	 */
	public void loadDefaultLevelInfo() {
		for (int i = 0; i < 20; i++) {
			mLevelSettingList.add(new LevelSetting(i, new String("Level " + i),
					100, 2));
		}
	}

	/**
	 * Below par gives 0 stars; otherwise the result is one star plus one for every 3 WPM above
	 * par, capped at 5. With par 30, 37 WPM gives 7/3+1 = 3 stars, and 50 WPM gives 20/3+1 = 7,
	 * capped to 5.
	 */
	public int rateStar(int level, int wpm) {
		int parwpm = mLevelSettingList.get(level - 1).mParWPM;
		int star;
		if (wpm < parwpm) {
			star = 0;
		} else {
			star = (wpm - parwpm)/3 + 1;
			star = Math.min(5, star);
		}
		return star;
	}

	/**
	 * Each attribute of each Level element becomes a field through setAttribute. Returns true only
	 * when parsing finishes; any exception, including a non-integer attribute, is printed and
	 * gives false.
	 */
	public boolean loadLevelSetting(Context context, String filename) {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		InputStream ios = null;
		try {
			AssetManager assetManager = mContext.getAssets();
			ios = assetManager.open(filename);
			DocumentBuilder builder = factory.newDocumentBuilder();

			Document dom = builder.parse(ios);
			Element root = dom.getDocumentElement();
			// getElementsByTagName searches all descendants, so Level elements at any depth are
			// collected in document order.
			NodeList items = root.getElementsByTagName("Level");
			for (int i = 0; i < items.getLength(); i++) {
				LevelSetting setting = new LevelSetting();
				Node item = items.item(i);
				NamedNodeMap attrs = item.getAttributes();
				int attrNum = attrs.getLength();

				for (int j = 0; j < attrNum; j++) {
					Node attr = attrs.item(j);
					String name = attr.getNodeName();
					String value = attr.getNodeValue();
					setting.setAttribute(name, value);
				}
				mLevelSettingList.add(setting);
			}

			dump();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (ios != null) ios.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	public void printNodeInfo(Node node) {
		Log.d(TAG,
				new StringBuilder(String.valueOf(node.getNodeName())).append(
						":").append(node.getNodeValue()).toString());
	}

	/**
	 * Logs the node and then, recursively, every descendant depth-first; for an element it also
	 * logs each attribute's name and value.
	 */
	public void printNode(Node node) {
		short nodeType = node.getNodeType();
		switch (nodeType) {
		case Node.TEXT_NODE: {
			Log.d(TAG, "=====text node begin=====");
			printNodeInfo(node);
			Log.d(TAG, "=====text node end=====");
			break;

		}

		case Node.ELEMENT_NODE: {
			Log.d(TAG, "=====element node begin=====");

			Log.d(TAG, "=====element node end=====");

			NamedNodeMap attrs = node.getAttributes();
			int attrNum = attrs.getLength();
			for (short i = 0; i < attrNum; i++) {
				Node attr = attrs.item(i);
				Log.d(TAG, "=====attr node begin=====");
				printNodeInfo(attr);
				Log.d(TAG, "=====attr node end=====");
			}
			break;
		}

		case Node.PROCESSING_INSTRUCTION_NODE: {
			Log.d(TAG, "=====instruciton node begin=====");
			Log.d(TAG, "=====instruction node end=====");
			break;
		}

		default:
			break;

		}

		for (Node child = node.getFirstChild(); child != null; child = child
				.getNextSibling()) {
			printNode(child);
		}
	}

	/**
	 * Formats each setting's index, name and cut grid as columns x rows and passes the text to
	 * MyDbgLog.
	 */
	private void dump() {
		for (LevelSetting setting : mLevelSettingList) {
			String string = "Level " + setting.mLevelIndex + "\n" +
				"\tname: " + setting.mLevelName + "\n" +
				"   cut: " + setting.mColumn + "x" + setting.mRow + "\n";
			MyDbgLog(TAG, string);
		}
	}

	private void MyDbgLog(String tag, String string) {
	}
}
