/*
 * Checks how Resolution sorts screens into classes by their width and height in dp at mdpi. The
 * helper switches the device configuration and then asks for the class.
 */
package com.syvanex.gridpuzzle;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ResolutionTest {

	private static int resolution(int width, int height) {
		// mdpi makes one dp one pixel, so the sides given here are the pixel sizes that Resolution
		// sees.
		RuntimeEnvironment.setQualifiers("w" + width + "dp-h" + height + "dp-mdpi");
		Context context = RuntimeEnvironment.getApplication();
		// Guards that the qualifier change took effect before the class is read.
		assertEquals(width, Resolution.width(context));
		return Resolution.getResolution(context);
	}

	@Test
	public void screensAreClassedByTheirSidesInEitherOrientation() {
		assertEquals(Resolution.QVGA, resolution(240, 320));
		assertEquals(Resolution.WQVGA, resolution(240, 400));
		assertEquals(Resolution.WQVGA, resolution(272, 480));
		assertEquals(Resolution.HVGA, resolution(320, 480));
		// Swapping 320 by 480 to 480 by 320 keeps HVGA, so the class does not depend on which side
		// is longer.
		assertEquals(Resolution.HVGA, resolution(480, 320));
		assertEquals(Resolution.WVGA, resolution(480, 800));
		// 480 by 640 is XVGA, while 480 by 800 is WVGA, so a width of 480 alone does not decide
		// the class.
		assertEquals(Resolution.XVGA, resolution(480, 640));
	}
}
