/*
 * Checks MySensor's shake detection against a shadow accelerometer. Readings go to the registered
 * listeners with pauses between them. The main looper is idled after each one so the handler
 * counts shake messages before the assert. Stopping must leave no listeners registered.
 */
package com.syvanex.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MySensorTest {
	/**
	 * Counts SENSOR_SHAKE messages; it is only changed while the main looper is idled.
	 */
	private int mShakes;

	@Test
	public void onlyAFastChangeIsAShakeAndAtMostOneIsReportedInTwoSeconds() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ShadowSensorManager sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		sensors.addSensor(accelerometer);
		Handler handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				if (msg.what == MySensor.SENSOR_SHAKE) {
					mShakes++;
				}
			}
		};
		MySensor sensor = new MySensor(context, handler);
		sensor.startShakeListener();

		// Small steps give no shake, and the jump to 120, 80 gives one; the drop back to 1, 1
		// comes about 150 ms later, well inside two seconds, so the count stays at 1.
		float[][] readings = { { 1, 1, 9 }, { 2, 1.5f, 9 }, { 120, 80, 9 }, { 1, 1, 9 } };
		int[] shakes = { 0, 0, 1, 1 };
		for (int i = 0; i < readings.length; i++) {
			Thread.sleep(150);
			sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, readings[i]).build());
			// Runs the messages posted to the main looper, so mShakes reflects this reading before
			// it is checked.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("reading " + i, shakes[i], mShakes);
		}

		sensor.stopShakeListener();
		assertTrue(sensors.getListeners().isEmpty());
	}
}
