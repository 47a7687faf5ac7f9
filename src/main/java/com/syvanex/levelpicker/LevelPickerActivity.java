/*
 * Runs a full-screen level picker: it reads the names of a setting file and a score file from the
 * launching Intent and builds a LevelManager from them. Both the Gallery adapter and the selection
 * handler query that manager. The Gallery shows one thumbnail per level. Selecting an item stores
 * its position and shows a larger image in the ImageSwitcher, or an icon if the level is locked.
 * Tapping the switcher returns the chosen level to the caller and closes the activity. Gallery
 * positions are 0-based and LevelManager levels are 1-based, so every lookup passes position+1.
 */
package com.syvanex.levelpicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.syvanex.puzzle.setting.LevelManager;
import com.syvanex.tearheal.kitty.R;

public class LevelPickerActivity
                extends Activity 
                implements AdapterView.OnItemSelectedListener, 
                           ViewSwitcher.ViewFactory,
                           View.OnClickListener
{
    private String TAG = "LevelPicker" ;
	private ImageSwitcher mSwitcher;
    private Activity mActivity;
    private int mSelectPos;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	MyDbgLog(TAG, "onCreate"); 
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this call and
        // the fullscreen flag come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        					WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.level_picker);
        mActivity = this;
        
        Intent intent = getIntent() ;
        mSettingFile = intent.getStringExtra("setting_file");
        mScoreFile = intent.getStringExtra("score_file");
        // The adapter set on the Gallery below reads the level count and lock state from this
        // manager, so the manager must be built and loaded before the Gallery gets its adapter.
        mLevelManager = new LevelManager(this, mSettingFile, mScoreFile) ;
        mLevelManager.loadLevelStatus() ;
        
        mSwitcher = (ImageSwitcher) findViewById(R.id.switcher);
        // The ImageSwitcher creates its child views through makeView, so the factory must be set
        // before any image is shown.
        mSwitcher.setFactory(this);
        mSwitcher.setInAnimation(AnimationUtils.loadAnimation(this,
                android.R.anim.fade_in));
        mSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this,
                android.R.anim.fade_out));

        Gallery g = (Gallery) findViewById(R.id.gallery);
        g.setAdapter(new ImageAdapter(this));
        g.setOnItemSelectedListener(this);
        
        mSwitcher.setOnClickListener(this);
    }
	 
    /**
     * Called when the Gallery's selected item changes. The stored position is what
     * returnWithSelectedImage later reports.
     */
    public void onItemSelected(AdapterView parent, View v, int position, long id) {
    	mSelectPos = position ;
    	// A value of 1 marks a locked level. For example, position 0 queries level 1, and if that
    	// level is locked the app icon is shown instead of the level's image.
    	if ( mLevelManager.getLevelScore(position+1).mIsLocked == 1) {
    		mSwitcher.setImageResource(R.drawable.icon);
    	}
    	else {
    		// Finds the drawable whose resource name equals the level name from the level
    		// settings.
    		int rsid = getResources().getIdentifier(getImageName(position), "drawable", getPackageName());
    		mSwitcher.setImageResource(rsid);
    	}
    }

    public void onNothingSelected(AdapterView parent) {
    }

    /**
     * FIT_XY stretches the image to fill the switcher in both directions, ignoring the image's
     * aspect ratio.
     */
    public View makeView() {
    	MyDbgLog(TAG, "makeView ") ;
        ImageView i = new ImageView(this);
        i.setScaleType(ImageView.ScaleType.FIT_XY);
        i.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT));
        return i;
    }

    /**
     * Supplies one thumbnail view per level. The constructor reads the first attribute of the
     * Gallery1 styleable as the item background and recycles the TypedArray, as TypedArray
     * requires after use.
     */
    public class ImageAdapter extends BaseAdapter {
        public ImageAdapter(Context c) {
            mContext = c;
            TypedArray a = obtainStyledAttributes(R.styleable.Gallery1);
            mGalleryItemBackground = a.getResourceId(0, 0);
            a.recycle();
        }

        public int getCount() {
        	// The Gallery length follows the level count from LevelManager.
        	return mLevelManager.getLevelCount() ;
        }

        public Object getItem(int position) {
        	return position ;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
        	MyDbgLog(TAG, "getView " + position) ;
            View view ;
    		if (convertView != null) {
    			view = convertView;
    		} else {
    			ImageView i = new ImageView(mContext);
    			// Locked levels get the app icon. Unlocked levels get the drawable named by their
    			// level name.
    			if ( mLevelManager.getLevelScore(position+1).mIsLocked == 1) {
    				i.setImageResource(R.drawable.icon);
    			}
    			else {
    				// get image list from level manager
    				String name = mLevelManager.getLevelSetting(position+1).mLevelName;
    				name = getThumbnailName( name ) ;
    				int rsid = mActivity.getResources().getIdentifier(name, "drawable", mActivity.getPackageName());
    				i.setImageResource(rsid);
    			}

    			i.setLayoutParams( new Gallery.LayoutParams(
    			            Gallery.LayoutParams.WRAP_CONTENT, Gallery.LayoutParams.WRAP_CONTENT));
                i.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                // This call replaces the WRAP_CONTENT params set just above, so each thumbnail is
                // 96x96 pixels with its image centered inside.
                i.setLayoutParams(new Gallery.LayoutParams(96, 96));
                i.setBackgroundResource(mGalleryItemBackground);
    			
            	view = i ;
    		}
    		
            return view;
        }

        private Context mContext;

        int mGalleryItemBackground;
    }
    
    private String getThumbnailName(String name) {
    	String thumbnail = name + "_t" ;
		return name;
	}

	private String getImageName(int position) {
    	String name = mLevelManager.getLevelSetting(position+1).mLevelName;
    	return name ;	
	}
	
    public void onClick(View v) {
		if ( v.getId() == R.id.switcher ) {
			returnWithSelectedImage() ;
		}
    }

	/**
	 * The result carries the 1-based level number: picking the third item (position 2) sends
	 * level_index 3. The build_in extra is always true here.
	 */
	private void returnWithSelectedImage() {
		Intent i = new Intent() ;
		i.putExtra("level_index", mSelectPos+1) ;
		i.putExtra("build_in", true) ;
		setResult(RESULT_OK, i);
		finish();
	}

	/**
	 * The body is empty, so the debug calls in this class produce no output.
	 */
	private void MyDbgLog(String tag, String msg) {
	}

	LevelManager mLevelManager ;
	String mSettingFile ;
	String mScoreFile ;
}
