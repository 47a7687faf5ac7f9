/*
 * Checks the cover screen's mode buttons. Three modes start no activity, free opens the built-in
 * picture chooser, and blind sends a photo from the system picker into the tearing puzzle, whose
 * surface must then show that photo.
 */
package com.syvanex.tearheal;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.syvanex.Photos;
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
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = SurfaceShadow.class)
public class PuzzleSelectorActivityTest {

	@Test
	public void freeOpensThePictureChoiceAndTheOtherModesOnlyRecordAMode() {
		Activity cover = Robolectric.buildActivity(PuzzleSelectorActivity.class).setup().get();
		// These three buttons start nothing, so the queue stays empty after each click.
		for (int id : new int[] { R.id.tradi_puzzle, R.id.champion_puzzle, R.id.survival_puzzle }) {
			cover.findViewById(id).performClick();
			assertNull(shadowOf(cover).getNextStartedActivity());
		}
		cover.findViewById(R.id.free_puzzle).performClick();
		assertEquals(SelectImageActivity.class.getName(),
				shadowOf(cover).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void blindTearsThePickedPhoto() throws Exception {
		// An opaque colour, so the pixel read back compares equal with its alpha included.
		int magenta = 0xFFC2185B;
		// A 300 by 400 portrait-shaped image filled with one colour, so any pixel at the centre
		// must be that colour.
		String photo = Photos.write("portrait.png", magenta, 300, 400);
		Activity cover = Robolectric.buildActivity(PuzzleSelectorActivity.class).setup().get();
		ShadowActivity shadow = shadowOf(cover);
		cover.findViewById(R.id.blind_puzzle).performClick();
		Intent picker = shadow.getNextStartedActivity();
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picker.getData());

		shadow.receiveResult(picker, Activity.RESULT_OK, Photos.picked(photo));
		Intent started = shadow.getNextStartedActivity();
		assertEquals(TearHealActivity.class.getName(), started.getComponent().getClassName());
		assertFalse(started.getBooleanExtra("build_in", true));
		// Having handed the photo on, the cover screen closes itself.
		assertTrue(cover.isFinishing());

		// Launching the puzzle from the intent the cover sent checks that the extras are enough to
		// load the photo.
		Activity puzzle = Robolectric.buildActivity(TearHealActivity.class, started).setup().get();
		Bitmap surface = SurfaceShadow.create((TearView) puzzle.findViewById(R.id.tearview));
		assertEquals(magenta, Play.center(surface));
	}
}
