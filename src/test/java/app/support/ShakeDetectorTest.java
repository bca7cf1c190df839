package app.support;

import static org.junit.Assert.assertEquals;

import android.hardware.Sensor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class ShakeDetectorTest {

    private int shakes;
    private final ShakeDetector detector = new ShakeDetector();

    private void jolt(float x) {
        detector.onSensorChanged(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{x, 0f, 0f}).build());
    }

    @Test
    public void threeQuickJoltsFireOnceAndReset() {
        detector.callback = () -> shakes++;
        jolt(30f);
        jolt(0f);
        jolt(30f);

        assertEquals(1, shakes);
        assertEquals(0, detector.shakeCount);
        assertEquals(0L, detector.firstShakeTime);
    }

    @Test
    public void aGapOf200MillisecondsStartsOver() throws InterruptedException {
        detector.callback = () -> shakes++;
        jolt(30f);
        Thread.sleep(250);
        jolt(0f);
        assertEquals(0, detector.shakeCount);

        jolt(30f);
        jolt(0f);
        assertEquals(0, shakes);
        assertEquals(2, detector.shakeCount);
    }
}
