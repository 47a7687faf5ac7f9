/*
 * Keeps one ScoreItem per level in a list, where level n is stored at index n-1. It saves the list
 * as XML to app-private storage and reads it back. writeXml turns the list into an XML string, and
 * SaveScoreFile writes that string to a file. loadScores parses the file and appends one ScoreItem
 * per Item element, through ScoreItem.setElement, without clearing the list first. Callers must
 * call clear before reloading, or duplicate levels result.
 */
package com.syvanex.puzzle.score;

import android.content.Context;
import android.util.Xml;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

public class ScoreBoard {
 
	public ArrayList<ScoreItem> mScoreList = new ArrayList<ScoreItem>() ;
	private String TAG = "Score" ;
	
	/**
	 * Level 1 maps to index 0. A level outside 1..size throws IndexOutOfBoundsException.
	 */
	public ScoreItem getScore(int level) {
		return mScoreList.get(level-1) ;
	}

	public int getLevelNumber() {
		return mScoreList.size() ;
	}

	public void addScoreItem(ScoreItem item) {
		mScoreList.add(item) ;
		dump() ;
	}

	public void clear() {
		mScoreList.clear() ;
	}

	public void unlockLevel(int level) {
		// A level above the list size is ignored, and the list is not extended.
		if ( level <= mScoreList.size() ) {
			mScoreList.get(level-1).mIsLocked = 0 ;
		}
		
		dump() ;
	}

	/**
	 * Counts the unlocked items before the first locked one. For locks [0,0,1,0] it returns 2. If
	 * every item is unlocked it returns the list size, and if the first item is locked or the list
	 * is empty it returns 0.
	 */
	public int getLastUnlocked() {
		int level = 1 ;
		for (ScoreItem item : mScoreList) {
			if ( item.mIsLocked == 1) {
				return level-1 ;
			}
			
			++level ;
		}
		
		return mScoreList.size() ;
	}

	/**
	 * MODE_PRIVATE replaces any existing file with the same name. Only IO failures return false; a
	 * serializer failure in writeXml escapes as a RuntimeException.
	 */
	public boolean SaveScoreFile(Context context, String filename) {
		try {
			OutputStream fileOS = context.openFileOutput(filename, Context.MODE_PRIVATE) ;
 
			//create a string that is ready to write to the file 
			OutputStreamWriter outWriter = new OutputStreamWriter(fileOS); 
			String xmlConf = writeXml(mScoreList) ;
			outWriter.write(xmlConf); 
			// Closing the writer flushes its buffered characters into fileOS.
			outWriter.close(); 

			//clean up
			fileOS.close();			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false ;
		} catch (IOException e) {
			e.printStackTrace();
			return false ;
		}
		return true ;
	}

    /**
     * Writes a ScoreBoard root with a number attribute, then one Item per score with nine child
     * elements in fixed order. mHighestCPM, mHighestWPM and mStarNumber are not written, so after
     * a reload they come back as 0.
     */
    private String writeXml(ArrayList<ScoreItem> scores){
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
        	serializer.setOutput(writer);
        	serializer.startDocument("UTF-8", true);
        	
        	serializer.startTag("", ScoreItem.SCOREBOARD);
        	serializer.attribute("", "number", String.valueOf(scores.size()));
            for (ScoreItem item : scores) {
            	serializer.startTag("", ScoreItem.ITEM);
 
            	serializer.startTag("", ScoreItem.GAME);
                serializer.text(item.mGameName);
            	serializer.endTag("", ScoreItem.GAME);
            	
            	serializer.startTag("", ScoreItem.PLAYER);
                serializer.text(item.mPlayer);
                serializer.endTag("", ScoreItem.PLAYER);
                
                serializer.startTag("", ScoreItem.LEVEL);
                serializer.text(String.valueOf(item.mLevel));
            	serializer.endTag("", ScoreItem.LEVEL);
            	
            	serializer.startTag("", ScoreItem.LEVELNAME);
                serializer.text(item.mLevelName);
            	serializer.endTag("", ScoreItem.LEVELNAME);
            	
                serializer.startTag("", ScoreItem.SCORE);
                serializer.text(String.valueOf(item.mScore));
            	serializer.endTag("", ScoreItem.SCORE);
            	
                serializer.startTag("", ScoreItem.TIME);
                serializer.text(item.mTime);
            	serializer.endTag("", ScoreItem.TIME);

                serializer.startTag("", ScoreItem.UPLOADED);
                serializer.text(String.valueOf(item.mUploaded));
            	serializer.endTag("", ScoreItem.UPLOADED);
            	
                serializer.startTag("", ScoreItem.MOVES);
                serializer.text(String.valueOf(item.mMoves));
            	serializer.endTag("", ScoreItem.MOVES);
            	
                serializer.startTag("", ScoreItem.LOCK);
                serializer.text(String.valueOf(item.mIsLocked));
            	serializer.endTag("", ScoreItem.LOCK);
            	
            	serializer.endTag("", ScoreItem.ITEM);
            }
            serializer.endTag("", ScoreItem.SCOREBOARD);
            serializer.endDocument();
            return writer.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        } 
    }
   
    /**
     * Any failure, including a missing file or bad XML, is printed and swallowed. If setElement
     * throws partway through, the items added before the failure stay in the list.
     */
    public void loadScores(Context context, String filename) {
        DocumentBuilderFactory factory = 
        	DocumentBuilderFactory.newInstance();

        FileInputStream fileIS = null;
        try {
			fileIS = context.openFileInput(filename) ;
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document dom = builder.parse(fileIS);

			Element root = dom.getDocumentElement();
			NodeList nodeItemList = 
				root.getElementsByTagName(ScoreItem.ITEM);
			for( int i=0; i<nodeItemList.getLength(); ++i ) {
				ScoreItem item = new ScoreItem() ;

				Node node_item = nodeItemList.item(i);
				NodeList nodeList = node_item.getChildNodes();
				// Child nodes also include whitespace text nodes. Their name is "#text", which
				// matches no key, so setElement ignores them.
				for( int j=0; j<nodeList.getLength(); ++j ) {
					Node node = nodeList.item(j) ;
					String name = node.getNodeName() ;
					// An element with empty text has no child, so its text content is read.
					String value = node.getTextContent() ;
					item.setElement(name, value) ;
				}
				mScoreList.add(item) ;
			}
			dump() ;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			try {
				if (fileIS != null) fileIS.close() ;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds one "level; lock" line per item for the debug log, which has an empty body here.
	 */
	void dump() {
		String str = "" ;
		for(ScoreItem item : mScoreList) {
			str += item.mLevel + "; lock " + item.mIsLocked + "\n" ;
		}
		MyDbgLog(TAG, str) ; 
	}

	private void MyDbgLog(String tag, String msg) {
	}

}
