/*
 * Sorts the device screen into one of six numbered size classes, using the display metrics of the
 * application context. Each isX test compares the longer side against a fixed pixel count; the
 * WQVGA test also checks the shorter side. getResolution tries the tests in a fixed order and
 * falls back to XVGA for any size that matches none of them. The returned number indexes
 * resolutionInfo, and the class name found there is logged.
 */
package com.syvanex.gridpuzzle;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;

public class Resolution {
	
    public static final int QVGA = 1;
    public static final int WQVGA = 2;
    public static final int HVGA = 3;
	public static final int WVGA = 4;
	public static final int FWVGA= 5;
	public static final int XVGA = 6;

    /**
     * Index 0 is an empty placeholder, so each constant's value indexes its own name directly.
     */
    public static final String[] resolutionInfo = {"",//0
    	                             "QVGA", //1
    	                             "WQVGA",//2
    	                             "HVGA", //3
    	                             "WVGA", //4
    	                             "FWVGA",//5
    	                             "XVGA"};//6

    public final static int width(Context context){
        DisplayMetrics metrics = context.getApplicationContext().getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }
    
    
    public final static int height(Context context){
        DisplayMetrics metrics = context.getApplicationContext().getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    
    //Scaling
    public static final float scaleDensity(Context context){
        DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
        return dm.scaledDensity;
        
    }
    
    
    /**
     * Uses the longer side, so the result is the same in either orientation.
     */
    public final static boolean isWVGA(Context context){
        DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
        
        int windowWidth = dm.widthPixels;
        int windowHeight= dm.heightPixels;

        return Math.max(windowWidth, windowHeight) == 800 ? true : false;
    }
    
    public final static boolean isHVGA(Context context){
        DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
        
        int windowWidth = dm.widthPixels;
        int windowHeight = dm.heightPixels;
        
        return Math.max(windowWidth, windowHeight) == 480 ? true:false;
    }
    
    public final static boolean isQVGA(Context context){
        DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();

        int windowWidth = dm.widthPixels;
        int windowHeight = dm.heightPixels;
        
        return Math.max(windowWidth, windowHeight) == 320 ? true:false;
    }
    
    public final static boolean isWQVGA(Context context){
        DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();

        int windowWidth = dm.widthPixels;
        int windowHeight = dm.heightPixels;

        // Matches 240x400 or 272x480 in either orientation; 320x480 fails because its shorter side
        // is neither 240 nor 272.
        return Math.min(windowWidth, windowHeight) == 240 && Math.max(windowWidth, windowHeight) == 400 
        		|| Math.min(windowWidth, windowHeight) == 272 && Math.max(windowWidth, windowHeight) == 480;
    }
    
    public final static boolean isFWVGA(Context context){
    	DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();

        int windowWidth = dm.widthPixels;
        int windowHeight = dm.heightPixels;

        return Math.max(windowWidth, windowHeight) == 854 ? true:false;
    }
    
    
    public static final int getResolution(Context context){
    	int resolution = 0;

        // Order matters: a 272x480 screen also passes isHVGA, so it is classed as WQVGA only
        // because that test comes first; 480x800 fails the first three tests and becomes WVGA.
        if(isQVGA(context)){
            resolution = QVGA;
        }else if(isWQVGA(context)){
            resolution = WQVGA;
        }else if(isHVGA(context)){
            resolution = HVGA;
        }else if(isWVGA(context)){
        	resolution = WVGA;
        }else if(isFWVGA(context)){
            resolution = FWVGA;
    	}
        else{
        	// Any size not matched above, such as 720x1280, is classed as XVGA.
        	resolution = XVGA;
        }
        
        // resolution is always one of the constants 1 to 6 here, so the lookup stays within the
        // array.
        Log.i("Resolution", resolutionInfo[resolution]);
        return resolution;
    }
}
