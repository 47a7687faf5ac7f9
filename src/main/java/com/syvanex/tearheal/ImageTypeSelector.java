/*
 * Screen for choosing a picture source once the puzzle kind is known. The "puzzle_type" extra
 * chooses the icon and one of three puzzle activities. The built-in button starts that activity at
 * once. The gallery button goes through Gallery and comes back in onActivityResult with a file
 * path. Every launcher sends the same three extras: "build_in", "level_index" and "photo_name".
 */
package com.syvanex.tearheal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.syvanex.diypuzzle.TearHealActivity;
import com.syvanex.gridpuzzle.GridPuzzleActivity;
import com.syvanex.jigsawpuzzle.JigsawPuzzleActivty;
import com.syvanex.tearheal.kitty.R;

public class ImageTypeSelector extends Activity implements View.OnClickListener {
	
	private static String ICICLE_KEY = "nim-view";
	
	ImageButton mBuiltInPicButton;
	ImageButton mMyGalleryButton;
	
	private static final int DIY_PUZZLE = 1;
	private static final int SLIDE_PUZZLE = 2;
	private static final int JIGSAW_PUZZLE = 3;
	
	private int mPuzzleType;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Android requires window features to be requested before setContentView, which is why
        // these calls come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.image_type);
		
		String puzzleType = getIntent().getStringExtra("puzzle_type");
		
		MyDbgLog(TAG, "puzzle type " + puzzleType);

		// The caller must supply "puzzle_type"; any value other than "DIY_PUZZLE" or
		// "SLIDE_PUZZLE" selects the jigsaw puzzle.
		if(puzzleType.compareTo("DIY_PUZZLE") == 0) {
			mPuzzleType = DIY_PUZZLE; 
			((ImageView)findViewById(R.id.gallery_type)).setImageResource(R.drawable.diy_puzzle_icon);
			MyDbgLog(TAG, "diy puzzle type " + puzzleType);

		} else if(puzzleType.compareTo("SLIDE_PUZZLE") == 0) {
			mPuzzleType = SLIDE_PUZZLE; 
			((ImageView)findViewById(R.id.gallery_type)).setImageResource(R.drawable.slide_puzzle_icon);
			MyDbgLog(TAG, "slide puzzle type " + puzzleType);
		} else {
			mPuzzleType = JIGSAW_PUZZLE; 
			((ImageView)findViewById(R.id.gallery_type)).setImageResource(R.drawable.jigsaw_puzzle_icon);
			MyDbgLog(TAG, "slide puzzle type " + puzzleType);
		}
		
		
		mBuiltInPicButton = (ImageButton)findViewById(R.id.built_in_pic);
		mMyGalleryButton = (ImageButton)findViewById(R.id.my_gallery);
		
		mBuiltInPicButton.setOnClickListener(this);
		mMyGalleryButton.setOnClickListener(this);

		
	    if (savedInstanceState != null) {
            Bundle b = savedInstanceState.getBundle(ICICLE_KEY);
	    	
	    }
		
	}
	
    @Override
    public void onSaveInstanceState(Bundle b) {
    }
	
	/**
	 * The built-in button passes build_in true, level -1 and a fixed name string. The gallery
	 * button defers the launch until a result returns.
	 */
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.built_in_pic:

			if(mPuzzleType == SLIDE_PUZZLE) {
				
				startGridPuzzle(true, -1, "no");		

			} else if(mPuzzleType == DIY_PUZZLE){
				
				startDIYPuzzle(true, -1, "nofile");

			} else {
				
				startJigsawPuzzle(true, -1, "no");

			}	
			break;
		case R.id.my_gallery:
			
			// SELECT_PHOTO is the request code that onActivityResult matches to recognise this
			// result.
			Gallery.startGallery(this, SELECT_PHOTO);
			break;
		}

	}
	
    /**
     * Starts GridPuzzleActivity. The flag tells it whether photoname is a file path or the
     * built-in picture is wanted.
     */
    private void startGridPuzzle(boolean buildin, int level, String photoname) {
    	
	    	Intent intent = new Intent();
			intent.putExtra("build_in", buildin);
			intent.putExtra("level_index", level);
			intent.putExtra("photo_name", photoname);

			intent.setClass(this, GridPuzzleActivity.class);
			startActivity(intent);
	}

    private final static int SELECT_PHOTO = 513;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) { 
        switch(requestCode) { 
        case SELECT_PHOTO:
            // A cancelled or failed selection falls through, so no puzzle is started.
            if(resultCode == RESULT_OK){  
            
                // The resolved path is passed on as "photo_name" with build_in false, to whichever
                // puzzle kind was chosen.
                String filePath = Gallery.getImagePath(this, imageReturnedIntent);
                
                MyDbgLog(TAG, "Select Image OK " + filePath);
                
                
                if(mPuzzleType == DIY_PUZZLE) {
                	
                	startDIYPuzzle(false, -1, filePath);

                } else if(mPuzzleType == SLIDE_PUZZLE) {
                	
                	startGridPuzzle(false, -1, filePath);
                
                } else {

    				startJigsawPuzzle(false, -1, filePath);
                	
                }
            }
        }
    }

	 /**
	  * Same extras as startGridPuzzle, aimed at TearHealActivity.
	  */
	 private void startDIYPuzzle(boolean buildin, int level, String photoname) {
	    	
	    	Intent intent = new Intent();
			intent.putExtra("build_in", buildin);
			intent.putExtra("level_index", level);
			intent.putExtra("photo_name", photoname);

			intent.setClass(this, TearHealActivity.class);
			startActivity(intent);
	 }
	 
	 /**
	  * Same extras again, aimed at JigsawPuzzleActivty.
	  */
	 private void startJigsawPuzzle(boolean buildin, int level, String photoname) {
	    	
	    	Intent intent = new Intent();
			intent.putExtra("build_in", buildin);
			intent.putExtra("level_index", level);
			intent.putExtra("photo_name", photoname);

			intent.setClass(this, JigsawPuzzleActivty.class);
			startActivity(intent);
	 }

	
	private String TAG = "ImageSelector";
	private void MyDbgLog(String tag, String msg) {
	}

}
