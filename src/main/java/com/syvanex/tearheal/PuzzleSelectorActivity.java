/*
 * Shows a full-screen cover page whose five buttons all report to onClick, which records the
 * chosen value in mPuzzleMode. The free button then opens SelectImageActivity, and the blind
 * button calls Gallery.startGallery with request code SELECT_IMAGE; the other three only record
 * the mode. A result for that request with RESULT_OK arrives in onActivityResult, which gets a
 * path from Gallery.getImagePath and passes it to startTearHeal, which opens TearHealActivity and
 * closes this screen.
 */
package com.syvanex.tearheal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.syvanex.diypuzzle.TearHealActivity;
import com.syvanex.tearheal.kitty.R;

public class PuzzleSelectorActivity extends Activity implements
		View.OnClickListener{

	private static final int FreePuzzleMode = 0x1;
	private static final int TraditionalPuzzleMode = 0x2;
	private static final int ChampionPuzzleMode = 0x3;
	private static final int SurvialPuzzleMode = 0x4;
	private static final int BlindPuzzleMode = 0x5;
	
	/**
	 * Request code passed to Gallery.startGallery and matched in onActivityResult, so results from
	 * any other request are ignored.
	 */
	private static final int SELECT_IMAGE = 1;
	
	private static String ICICLE_KEY = "nim-view";  
	int mPuzzleMode;
	
	Button mFreePuzzleButton;
	Button mTraditionalPuzzleButton;
	Button mChampionPuzzleButton;
	Button mSurvivalPuzzleButton;
	Button mBlindPuzzleButton;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		  // Window features have to be requested before setContentView adds content, so the title
		  // removal and full-screen flag come first.
		  requestWindowFeature(Window.FEATURE_NO_TITLE);
		  getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
				  	WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		  
		  setContentView(R.layout.cover_page);

		mFreePuzzleButton = (Button)this.findViewById(R.id.free_puzzle);
		mTraditionalPuzzleButton = (Button)this.findViewById(R.id.tradi_puzzle);
		mChampionPuzzleButton = (Button)this.findViewById(R.id.champion_puzzle);
		mSurvivalPuzzleButton = (Button)this.findViewById(R.id.survival_puzzle);
		mBlindPuzzleButton = (Button)this.findViewById(R.id.blind_puzzle);
		// All five buttons share this activity as listener; onClick tells them apart by view id.
		mFreePuzzleButton.setOnClickListener(this);
		mTraditionalPuzzleButton.setOnClickListener(this);
		mChampionPuzzleButton.setOnClickListener(this);
		mSurvivalPuzzleButton.setOnClickListener(this);
		mBlindPuzzleButton.setOnClickListener(this);
		
		if (savedInstanceState != null) {
			savedInstanceState.getBundle(ICICLE_KEY); 
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.free_puzzle:
			mPuzzleMode = FreePuzzleMode;
			Intent i = new Intent();
			i.setClass(this, SelectImageActivity.class);
			this.startActivity(i);
			break;
		case R.id.tradi_puzzle:
			mPuzzleMode = TraditionalPuzzleMode;
			break;
		case R.id.champion_puzzle:
			mPuzzleMode = ChampionPuzzleMode;
			break;
		case R.id.survival_puzzle:
			mPuzzleMode = SurvialPuzzleMode;
			break;
		case R.id.blind_puzzle:
			mPuzzleMode = BlindPuzzleMode;
			Gallery.startGallery(this, SELECT_IMAGE);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("Puzzle", "activity result");
		String str = "";
		// A cancelled pick or a result for any other request code leaves str empty and starts
		// nothing.
		if (resultCode == Activity.RESULT_OK && requestCode == SELECT_IMAGE) {
			str = Gallery.getImagePath(this, data);
			Log.d("Puzzle", "Select Image OK " + str);
			this.startTearHeal(str);
		}
	}
	
	/**
	 * build_in false tells the puzzle to load the file path in photo_name. finish()
	 * drops this screen from the back stack.
	 */
	private void startTearHeal(String imgPath) {
		Intent i = new Intent();
		
		i.setClass(this, TearHealActivity.class);
		i.putExtra("build_in", false);
		i.putExtra("photo_name", imgPath);
		this.startActivity(i);
		this.finish();
	}
}
