/*
 * Turns accelerometer readings into a shake callback. start registers for sensor updates, and
 * onSensorChanged counts large jumps that arrive close together. Once three are counted within the
 * time window, the callback fires and the state resets.
 */
package app.support;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ShakeDetector implements SensorEventListener {

    public long firstShakeTime = 0L;
    public int shakeCount = 0;
    public long lastChangeTime;
    public float lastX = 0f, lastY = 0f, lastZ = 0f;
    public ShakeListener callback;


    public interface ShakeListener {
        void onShake();
    }

    public void start(final ShakeListener callback) {
        this.callback = callback;
        SensorManager sensorManager = (SensorManager) ApplicationHolder.getInstance().getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(this, accelerometerSensor, SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    public void onSensorChanged(SensorEvent se) {
        float x = se.values[0];
        float y = se.values[1];
        float z = se.values[2];

        // Compares the sum of the three axes with the last counted reading, or with zeros after a
        // reset, so changes on different axes add up or cancel out.
        float difference = Math.abs(x + y + z - lastX - lastY - lastZ);
        if (difference > 20) {
            long currentChangeTime = System.currentTimeMillis();
            // Records the first-jolt time only when none is set, and also sets lastChangeTime,
            // which makes the first jolt's gap 0 so it is counted.
            startShakeWindow(currentChangeTime);
            long timeDifference = currentChangeTime - lastChangeTime;

            if (timeDifference < 200) {
                lastChangeTime = currentChangeTime;
                shakeCount++;
                lastX = x;
                lastY = y;
                lastZ = z;
                if (shakeCount >= 3) {
                    checkShakeWindow(currentChangeTime);
                }
            } else {
                // A jolt 200 ms or more after the last counted one clears everything, and this
                // jolt itself is not counted.
                reset();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }


    public final void reset() {
        firstShakeTime = 0L;
        shakeCount = 0;
        lastChangeTime = 0L;
        lastX = 0f;
        lastY = 0f;
        lastZ = 0f;
    }

    public final void startShakeWindow(long currentTime) {
        if (firstShakeTime == 0L) {
            firstShakeTime = currentTime;
            lastChangeTime = currentTime;
        }
    }

    // A shake counts only if all jolts happened within 600 ms of the first one.
    public final void checkShakeWindow(long currentTime) {
        // Example: jolts at 0, 150 and 300 ms reach count 3, and 300 < 600, so the callback runs.
        // Each counted jolt is under 200 ms after the previous one, so three of them span under
        // 400 ms.
        long timeDifference = currentTime - firstShakeTime;
        if (timeDifference < 600) {
            callback.onShake();
            reset();
        }
    }

}
