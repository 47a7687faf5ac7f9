/*
 * Detects shakes from the accelerometer and reports each as a SENSOR_SHAKE message on the handler
 * given to the constructor. startShakeListener registers a callback that samples readings,
 * compares the x and y axes with the previous sample to get a change rate, and posts a message
 * when that rate passes a threshold. The readings and timestamps are kept in this object's fields,
 * which the callback and dump share. stopShakeListener unregisters the callback.
 */
package com.syvanex.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.util.Log;

public class MySensor {
	SensorEventListener mSensorEventListener;
	
	public static final int SENSOR_SHAKE = 1;
	
	/**
	 * Millisecond timestamps; zero means no sample or shake has been recorded yet, so the first
	 * event passes the 100 ms check.
	 */
	long lastUpdateTime = 0, lastShakeTime =0;
	float x,y,z, last_x = 0, last_y, last_z = 0;
	float acceChangeRate;	
	
	private Context mContext;
	private Handler mHandler;
	
	private String TAG = "MySensor";
	
	public MySensor(Context context, Handler handler) {
		mContext = context;	
		mHandler = handler;
	}
	
	public void startShakeListener() {
		
		SensorManager sm = (SensorManager)mContext.getSystemService(Context.SENSOR_SERVICE);
		final Handler handler = this.mHandler;
		
		mSensorEventListener = new SensorEventListener() {
			static final int SHAKE_THRESHOLD = 800;
			
        	@Override
        	public void onAccuracyChanged(Sensor sensor, int accuracy) {
        	}
        	@Override
        	public void onSensorChanged(SensorEvent event) {
        		long diffTime;
        		if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
        			return; // only the accelerometer is of interest
        		}
        		
        		long curTime = System.currentTimeMillis();
        		
        		if ( (curTime - lastUpdateTime) <= 100) { // sample at most every 100 ms
        			return; 
        		}
        		
        		diffTime = curTime - lastUpdateTime;
        		lastUpdateTime = curTime;
        		x = event.values[SensorManager.DATA_X];
	            y = event.values[SensorManager.DATA_Y];
	            z = event.values[SensorManager.DATA_Z];
	            acceChangeRate = 0;
	            if (last_x != 0) {
	            	// The change in x plus y per millisecond, scaled by 10000. For example, a
	            	// change of 10 over 110 ms gives about 909, which is above 800. While last_x
	            	// is 0 the rate stays 0, so the first sample never counts as a shake.
	            	acceChangeRate = Math.abs(x+y-last_x-last_y) / diffTime * 10000;
	            }
		            
	            if (acceChangeRate > SHAKE_THRESHOLD) {
	        		if ( (curTime - lastShakeTime) > 2000)  { // report at most one shake every 2 seconds
		        		lastShakeTime = curTime;	        	       
		            	handler.sendEmptyMessage(SENSOR_SHAKE);
	        		}
	        	}
	            
        		// Logs movements from 400 upward, including ones below the shake threshold.
        		if (acceChangeRate >= 400)
        			dump();
	            last_x = x;
	            last_y = y;
            } 
        };
	
		Sensor sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sm.registerListener(mSensorEventListener, sensor, SensorManager.SENSOR_DELAY_GAME);
	}
	
	
	public void stopShakeListener() {
		if ( mSensorEventListener != null ) {
			SensorManager sensorManager = (SensorManager)mContext.getSystemService(Context.SENSOR_SERVICE);
			sensorManager.unregisterListener(mSensorEventListener);
			// Clearing the field makes a second stop call do nothing.
			mSensorEventListener =null;
		}	
	}
	
	public void dump() {
		String string = "last x/y/z=" + last_x + ", " + last_y + ", "+ last_z + " \n   x/y/z=" 
		+ x + ", " + y + ", " + z + " \n\tacceChangeRate=" + acceChangeRate;
		
		MyDbgLog(TAG, string);
	}
	
	private void MyDbgLog(String tag, String string) {
		Log.d(tag, string);
	}	

}
