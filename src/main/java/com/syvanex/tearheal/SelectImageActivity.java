/*
 * Shows a full-screen picker with a Gallery strip of five built-in pictures above an ImageSwitcher
 * that shows the selected one large. Selecting a thumbnail stores its position and swaps the
 * switcher image with fade animations; tapping the large image starts TearHealActivity with
 * build_in true and that picture's resource id. ImageAdapter feeds the strip from mThumbIds, and
 * because mImageIds is the same array, a Gallery position picks the same picture in both.
 */
package com.syvanex.tearheal;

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
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.syvanex.diypuzzle.TearHealActivity;
import com.syvanex.tearheal.kitty.R;

public class SelectImageActivity extends Activity implements
		AdapterView.OnItemSelectedListener, ViewSwitcher.ViewFactory, View.OnClickListener {
	
	public class ImageAdapter extends BaseAdapter {
		int mGalleryItemBackground;
		private Context mContext;

		public ImageAdapter(Context c) {
			mContext = c;
			// obtainStyledAttributes is the enclosing activity's method; index 0 is the first
			// attribute of Gallery1, read as a resource id of 0 if unset, and the array is
			// recycled right after reading since it must not be used once returned.
			TypedArray a = obtainStyledAttributes(R.styleable.Gallery1);
			mGalleryItemBackground = a.getResourceId(0, 0);
			a.recycle();
		}

		public int getCount() {
			return mThumbIds.length;
		}

		/**
		 * Returns the position itself rather than a picture, matching getItemId.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			MyDbgLog(TAG, "getView " + position);
			ImageView i = new ImageView(mContext);

			i.setImageResource(mThumbIds[position]);
			i.setLayoutParams(new android.widget.Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			i.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			// This later call replaces the wrap-content parameters, so each cell is 96 by 96
			// pixels with the picture centred and scaled down if needed, never cropped.
			i.setLayoutParams(new android.widget.Gallery.LayoutParams(96, 96));
			i.setBackgroundResource(mGalleryItemBackground);

			return i;
		}
	}

	private ImageSwitcher mSwitcher;
	private int mSelectPos;
	// references to our images: the levels' pictures in level order, which serve as their own
	// thumbnails
	private Integer[] mThumbIds = { R.drawable.hello_kitty_1, R.drawable.hello_kitty_2,
			R.drawable.hello_kitty_3, R.drawable.hello_kitty_4, R.drawable.hello_kitty_5 };
			
	private Integer[] mImageIds = mThumbIds;

	private String TAG = "SelectImage";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		MyDbgLog(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		  requestWindowFeature(Window.FEATURE_NO_TITLE);
		  getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
				  	WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		setContentView(R.layout.image_select);

		mSwitcher = (ImageSwitcher) findViewById(R.id.switcher);
		// setFactory builds the switcher's child views through makeView, so it must come before
		// any setImageResource call from onItemSelected.
		mSwitcher.setFactory(this);
		mSwitcher.setInAnimation(AnimationUtils.loadAnimation(this,
				android.R.anim.fade_in));
		mSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this,
				android.R.anim.fade_out));

		android.widget.Gallery g = (android.widget.Gallery) findViewById(R.id.gallery);
		g.setAdapter(new ImageAdapter(this));

		g.setOnItemSelectedListener(this);
		
		mSwitcher.setOnClickListener(this);
	}

	public void onItemSelected(AdapterView parent, View v, int position, long id) {
		mSelectPos = position;
		mSwitcher.setImageResource(mImageIds[position]);
	}

	public void onNothingSelected(AdapterView parent) {
	}

	public View makeView() {
		MyDbgLog(TAG, "makeView ");
		ImageView i = new ImageView(this);
		i.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// FILL_PARENT makes the image fill the switcher's frame and FIT_CENTER scales it to fit
		// while keeping its proportions.
		i.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));

		return i;
	}

	/**
	 * mSelectPos stays 0 until the Gallery reports a selection. build_in true makes image_id a
	 * resource id.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.switcher) {
			Intent i = new Intent();
			i.setClass(this, TearHealActivity.class);
			i.putExtra("build_in", true);
			i.putExtra("image_id", mImageIds[mSelectPos]);
			this.startActivity(i);
		}
	}
	
	private void MyDbgLog(String tag, String msg) {
	}
}
