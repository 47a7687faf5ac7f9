/*
 * Starts the app's launcher activity as the package manager reports it, and checks that each of
 * its three puzzle buttons opens the image type selector with its own puzzle_type string.
 */
package com.syvanex.puzzletype;

import android.app.Activity;
import android.content.Intent;

import com.syvanex.tearheal.ImageTypeSelector;
import com.syvanex.tearheal.kitty.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PuzzleChooserActivityTest {

	@Test
	public void launcherButtonsOpenTheImageTypeSelectorWithTheirPuzzleType() throws Exception {
		// The launcher is looked up from the manifest, so the test follows whichever activity is
		// declared as the entry point.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.syvanex.tearheal.kitty");
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

		int[] buttons = { R.id.diy_puzzle, R.id.slide_puzzle, R.id.jigsaw_puzzle };
		String[] types = { "DIY_PUZZLE", "SLIDE_PUZZLE", "JIGSAW_PUZZLE" };
		for (int i = 0; i < buttons.length; i++) {
			activity.findViewById(buttons[i]).performClick();
			// getNextStartedActivity takes the intent off the queue, so each pass of the loop sees
			// only the intent from its own click.
			Intent started = shadowOf(activity).getNextStartedActivity();
			assertEquals(ImageTypeSelector.class.getName(), started.getComponent().getClassName());
			assertEquals(types[i], started.getStringExtra("puzzle_type"));
		}
	}
}
