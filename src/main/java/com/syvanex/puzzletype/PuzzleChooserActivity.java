/*
 * Shows a full-screen menu of three puzzle-type buttons and, on a click, starts ImageTypeSelector
 * with the chosen type. onClick maps the clicked button's id to a type code, and
 * startImageSelector turns that code into the string sent as the "puzzle_type" extra.
 */
package com.syvanex.puzzletype;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.syvanex.tearheal.ImageTypeSelector;
import com.syvanex.tearheal.kitty.R;

public class PuzzleChooserActivity extends Activity implements View.OnClickListener {
	private static String ICICLE_KEY = "nim-view";

	private static final int SELECT_IMAGE = 1;
	private static final int DIY_PUZZLE = 1;
	private static final int SLIDE_PUZZLE = 2;
	private static final int JIGSAW_PUZZLE = 3;
	
	
	ImageButton mDiyPuzzle, mSlidePuzzle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView or Android throws, so this call
		// comes before the layout is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
	            WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.puzzle_type);

	    // Each of these ids must exist in the puzzle_type layout, since a null result would fail
	    // at setOnClickListener.
	    mDiyPuzzle = (ImageButton)findViewById(R.id.diy_puzzle);
	    mSlidePuzzle = (ImageButton)findViewById(R.id.slide_puzzle);
	    ImageButton jigsaw = (ImageButton)findViewById(R.id.jigsaw_puzzle);
		mSlidePuzzle.setOnClickListener(this);
		mDiyPuzzle.setOnClickListener(this);
		jigsaw.setOnClickListener(this);

		if (savedInstanceState != null) {
			savedInstanceState.getBundle(ICICLE_KEY);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle icicle) {

	}
	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.slide_puzzle:
			startImageSelector(SLIDE_PUZZLE);
			break;
			
		case R.id.diy_puzzle:
			startImageSelector(DIY_PUZZLE);
			break;
			
		case R.id.jigsaw_puzzle:
			startImageSelector(JIGSAW_PUZZLE);
			break;
			
		default:
			break;
		}
		
	}
	
	/**
	 * A type code other than the three known ones adds no extra, but the selector is still
	 * started.
	 */
	private void startImageSelector(int puzzleType) {
		Intent intent = new Intent();
		intent.setClass(this, ImageTypeSelector.class);
		if (puzzleType == DIY_PUZZLE) {
			intent.putExtra("puzzle_type", "DIY_PUZZLE");
		} else if (puzzleType == SLIDE_PUZZLE){
			intent.putExtra("puzzle_type", "SLIDE_PUZZLE");
		} else if (puzzleType == JIGSAW_PUZZLE) {
			intent.putExtra("puzzle_type", "JIGSAW_PUZZLE");
		}
		startActivity(intent);
	}
}
