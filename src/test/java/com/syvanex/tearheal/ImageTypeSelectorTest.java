/*
 * Checks the image type selector for each of the three puzzle types. The icon must match the type,
 * the built-in button must start that type's game, and picking a photo must start the game on that
 * photo, while a cancelled pick starts nothing. The three arrays are parallel and indexed
 * together.
 */
package com.syvanex.tearheal;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.syvanex.Photos;
import com.syvanex.diypuzzle.TearHealActivity;
import com.syvanex.gridpuzzle.GridPuzzleActivity;
import com.syvanex.jigsawpuzzle.JigsawPuzzleActivty;
import com.syvanex.tearheal.kitty.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageTypeSelectorTest {
	/**
	 * The puzzle_type strings the selector is launched with.
	 */
	private static final String[] TYPES = { "DIY_PUZZLE", "SLIDE_PUZZLE", "JIGSAW_PUZZLE" };
	/**
	 * The icon each type must show, in the same order as TYPES.
	 */
	private static final int[] ICONS = { R.drawable.diy_puzzle_icon, R.drawable.slide_puzzle_icon,
			R.drawable.jigsaw_puzzle_icon };
	/**
	 * The game activity each type must start, in the same order as TYPES.
	 */
	private static final Class<?>[] GAMES = { TearHealActivity.class, GridPuzzleActivity.class,
			JigsawPuzzleActivty.class };

	private Activity selector(String type) {
		Intent intent = new Intent().putExtra("puzzle_type", type);
		return Robolectric.buildActivity(ImageTypeSelector.class, intent).setup().get();
	}

	@Test
	public void builtInStartsTheChosenGameOnARandomBuiltInLevel() {
		for (int i = 0; i < TYPES.length; i++) {
			Activity activity = selector(TYPES[i]);
			ImageView icon = (ImageView) activity.findViewById(R.id.gallery_type);
			assertEquals(ICONS[i], shadowOf(icon.getDrawable()).getCreatedFromResId());

			activity.findViewById(R.id.built_in_pic).performClick();
			Intent started = shadowOf(activity).getNextStartedActivity();
			assertEquals(GAMES[i].getName(), started.getComponent().getClassName());
			assertEquals(true, started.getBooleanExtra("build_in", false));
			// A level index of -1 paired with build_in true marks a built-in start without a fixed
			// level.
			assertEquals(-1, started.getIntExtra("level_index", 0));
		}
	}

	@Test
	public void myGalleryStartsTheChosenGameOnThePickedPhotoAndACancelStartsNothing() throws Exception {
		// Writes a 64 by 64 cyan image and returns the name that must come back as the photo_name
		// extra.
		String photo = Photos.write("beach.png", Color.CYAN, 64, 64);
		for (int i = 0; i < TYPES.length; i++) {
			Activity activity = selector(TYPES[i]);
			ShadowActivity shadow = shadowOf(activity);
			activity.findViewById(R.id.my_gallery).performClick();
			Intent picker = shadow.getNextStartedActivity();
			assertEquals(Intent.ACTION_PICK, picker.getAction());
			// My gallery asks the system picker for an image from the shared external media store.
			assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picker.getData());

			shadow.receiveResult(picker, Activity.RESULT_CANCELED, null);
			// The picker intent was already taken off the queue, so null here proves that the
			// cancel started nothing.
			assertNull(shadow.getNextStartedActivity());

			shadow.receiveResult(picker, Activity.RESULT_OK, Photos.picked(photo));
			Intent started = shadow.getNextStartedActivity();
			assertEquals(GAMES[i].getName(), started.getComponent().getClassName());
			// A picked photo clears build_in, reading the extra with true as the default so that a
			// missing value would fail.
			assertFalse(started.getBooleanExtra("build_in", true));
			assertEquals(photo, started.getStringExtra("photo_name"));
		}
	}
}
