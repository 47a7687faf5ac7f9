/*
 * Holds one level's record. Every field starts at its default and is overwritten only by the
 * setters. setElement maps an XML element name, compared case-insensitively, to the setter that
 * parses that field. ScoreBoard writes and reads these element names through the tag constants
 * defined here.
 */
package com.syvanex.puzzle.score;

import android.util.Log;

public class ScoreItem {
	public static final String SCOREBOARD = "ScoreBoard" ;
	
	public static final String ITEM = "Item" ;
	public static final String GAME = "Game" ;
	public static final String PLAYER = "Player" ;
	public static final String LEVEL = "Level" ;
	public static final String LEVELNAME = "LevelName" ;
	public static final String SCORE = "Score" ;
	public static final String TIME = "Time" ;
	public static final String UPLOADED = "Uploaded" ;
	public static final String MOVES = "Moves" ;

	public String 	mGameName = "Puzzle-XMas";
	public String	mPlayer = "Player";
	public int		mLevel; 
	/**
	 * mScore of a level with no finished game yet.
	 */
	public static final int NO_SCORE = 9999999;
	public int      mScore = NO_SCORE;
	public String   mTime = "time";
	public boolean  mUploaded = false;
	
	public static final String LOCK = "Locked" ;
	/**
	 * New items start locked.
	 */
	public int		mIsLocked = 1; 
	// 0 - unlocked
	// 1 - locked

	public int mMoves = 66666;
	
	public String mLevelName = "level?";
	
	public static final String HCPM = "HighestCPM" ;
	public static final String HWPM = "HighestWPM" ;
	public int mHighestWPM;	// wpm, words per minute
	public int mHighestCPM;	// cpm, characters per minute
	
	public static final String STAR = "StarNumber" ;
	public int mStarNumber;	// number of stars
	
	/**
	 * A name matching no constant is ignored. The numeric setters throw NumberFormatException on
	 * text that is not an integer, including empty text.
	 */
	public void setElement(String name, String value) {
		if( name.equalsIgnoreCase(GAME)) {
			setGame(value);
		}
		
		else if( name.equalsIgnoreCase(PLAYER)) {
			setPlayer(value);
		}
		
		else if( name.equalsIgnoreCase(LEVEL)) {
			setLevel(value);
		}
		
		else if( name.equalsIgnoreCase(SCORE)) {
			setScore(value);
		}
		
		else if( name.equalsIgnoreCase(TIME)) {
			setTime(value);
		}
		
		else if( name.equalsIgnoreCase(UPLOADED)) {
			setUploaded(value);
		}
		
		else if( name.equalsIgnoreCase(LOCK)) {
			setLock(value);
		}
		
		else if( name.equalsIgnoreCase(HCPM)) {
			setHCPM(value);
		}
		
		else if( name.equalsIgnoreCase(HWPM)) {
			setHWPM(value);
		}
		
		else if( name.equalsIgnoreCase(STAR)) {
			setStarNumber(value);
		}
		
		else if( name.equalsIgnoreCase(LEVELNAME)) {
			setLevelName(value);
		}
		
		else if( name.equalsIgnoreCase(MOVES)) {
			setMoves(value);
		}
	}
	
    public void setMoves(String value) {
		mMoves = Integer.parseInt( value ) ;
	}

	public void setGame(String game) {
		 mGameName = game;
	}
	
    public void setPlayer(String player)
    {
    	mPlayer = player;
    }
    
    public void setScore(String score)
    {
    	mScore = Integer.parseInt( score ) ;
    }
    
    public void setLevel(String level)
    {
    	mLevel = Integer.parseInt( level ) ;	
    }
    
    public void setTime(String time)
    {
    	mTime = time;	
    }
    
    public void setUploaded(String upload)
    {
    	// Boolean.parseBoolean gives true only for "true", in any letter case. Any other text,
    	// including null, gives false.
    	mUploaded = Boolean.parseBoolean(upload);	
    }
    
    public void setLock(String lock)
    {
    	mIsLocked = Integer.parseInt( lock ) ;
    }
    
    public void setHCPM(String hcpm)
    {
    	mHighestCPM = Integer.parseInt( hcpm ) ;
    }

    public void setHWPM(String hwpm)
    {
    	mHighestWPM = Integer.parseInt( hwpm ) ;
    }
    
    public void setStarNumber(String star)
    {
    	mStarNumber = Integer.parseInt( star ) ;
    }
    
    public void setLevelName(String name)
    {
    	mLevelName = name;
    }

    // unlocks the level and clears its results; mScore goes back to NO_SCORE, so any finished
    // game's time is kept as the best
	public void reset(String levelname) {
		Log.d("Score", "reset");
		mLevelName = levelname;
		mIsLocked = 0;
		mHighestWPM = 0;
		mHighestCPM = 0;
		mStarNumber = 0;
		mUploaded = false;
		// mLevel, mMoves, mTime, mGameName and mPlayer are left as they were.
		mScore = NO_SCORE;
	}
}
