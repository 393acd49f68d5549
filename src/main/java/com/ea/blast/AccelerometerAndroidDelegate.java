/*
 * Reads the default accelerometer through SensorManager and passes each reading's x, y and z to
 * native code while enabled. Construction needs MainActivity.instance to be set already.
 * SetEnabled registers or unregisters the listener, and SetUpdateFrequency changes the delay that
 * registration uses.
 */
package com.ea.blast;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

// Captures accelerometer data and forwards it to native code
public class AccelerometerAndroidDelegate implements SensorEventListener
{
    SensorManager mSensorManager;
    Sensor mSensor;
    boolean mEnabled = false;
    /**
     * A SensorManager delay constant, applied only when the listener registers.
     */
    int mSensorDelay = SensorManager.SENSOR_DELAY_NORMAL;
    
    AccelerometerAndroidDelegate()
    {
        mSensorManager = (SensorManager)MainActivity.instance.getSystemService(MainActivity.instance.SENSOR_SERVICE);
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

    }

    void SetUpdateFrequency(int frequency)
    {
        mSensorDelay = frequency;
        // The delay is fixed at registration, so a running listener is registered again to pick it
        // up; while disabled, the value waits for the next SetEnabled(true).
        if (mEnabled)
        {
            SetEnabled(false);
            SetEnabled(true);
        }
    }
    
    void SetEnabled(boolean enable)
    {
        if (enable)
        {
            mSensorManager.registerListener(this, mSensor, mSensorDelay);
        }
        else
        {
            mSensorManager.unregisterListener(this);
        }
        
        mEnabled = enable;
    }
    
   //jni
    public native void NativeOnAcceleration(float x, float y, float z);
    
    @Override
    public void onAccuracyChanged(Sensor arg0, int arg1)
    {
    }

    @Override
    public void onSensorChanged(SensorEvent event)
    {
        // values[0] to values[2] are the acceleration along the device's x, y and z axes.
        NativeOnAcceleration(event.values[0], event.values[1], event.values[2]);
    }
}
