/*
 * Checks the built-in picture chooser: its gallery lists the five pictures in order, and selecting
 * one shows it large. Tapping the large image starts the tearing puzzle on that picture, and the
 * puzzle's swizzle button moves to another level's picture.
 */
package com.syvanex.tearheal;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import com.syvanex.Play;
import com.syvanex.SurfaceShadow;
import com.syvanex.diypuzzle.TearHealActivity;
import com.syvanex.diypuzzle.TearView;
import com.syvanex.tearheal.kitty.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = SurfaceShadow.class)
public class SelectImageActivityTest {
	/**
	 * The gallery's expected contents, in order; the index also picks the matching entry in
	 * LEVEL_COLORS.
	 */
	private static final int[] PICTURES = { R.drawable.hello_kitty_1, R.drawable.hello_kitty_2,
			R.drawable.hello_kitty_3, R.drawable.hello_kitty_4, R.drawable.hello_kitty_5 };

	@Test
	public void theChosenBuiltInPictureIsTornUntilThePlayerChangesPicture() {
		Activity chooser = Robolectric.buildActivity(SelectImageActivity.class).setup().get();
		Gallery gallery = (Gallery) chooser.findViewById(R.id.gallery);
		assertEquals(PICTURES.length, gallery.getAdapter().getCount());
		for (int i = 0; i < PICTURES.length; i++) {
			ImageView thumb = (ImageView) gallery.getAdapter().getView(i, null, gallery);
			assertEquals(PICTURES[i], shadowOf(thumb.getDrawable()).getCreatedFromResId());
		}

		gallery.setSelection(2);
		// The selection change is handled on the main thread and shows up in the switcher only
		// after the looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		ImageSwitcher switcher = (ImageSwitcher) chooser.findViewById(R.id.switcher);
		ImageView large = (ImageView) switcher.getCurrentView();
		assertEquals(PICTURES[2], shadowOf(large.getDrawable()).getCreatedFromResId());

		switcher.performClick();
		Intent started = shadowOf(chooser).getNextStartedActivity();
		assertEquals(TearHealActivity.class.getName(), started.getComponent().getClassName());
		// A built-in picture is sent with build_in true, unlike a picked photo.
		assertEquals(true, started.getBooleanExtra("build_in", false));

		Activity puzzle = Robolectric.buildActivity(TearHealActivity.class, started).setup().get();
		Bitmap surface = SurfaceShadow.create((TearView) puzzle.findViewById(R.id.tearview));
		// The third picture, at index 2, is the one the puzzle draws.
		assertEquals(Play.LEVEL_COLORS[2], Play.center(surface));

		puzzle.findViewById(R.id.grid_puzzle_swizzle).performClick();
		// mLevelIndex counts from 1, so the colour for level n sits at index n - 1.
		int level = Play.<Integer>field(puzzle, "mLevelIndex");
		assertEquals(Play.LEVEL_COLORS[level - 1], Play.center(surface));
	}
}
