/*
 * Robolectric tests for the widget entry point: build stores the widget id, installs a crash
 * handler and registers a ShakeDetector; captureNow opens the widget screen only once an instance
 * exists; and shake strength decides whether the screen opens. Each test starts from a cleared
 * singleton, a fresh application holder, an inactive screen flag and an added accelerometer, and
 * the earlier crash handler is put back afterwards.
 */
package ai.alredor.capture.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.alredor.capture.sdk.ui.AlredorWidgetScreen;
import ai.alredor.capture.sdk.utils.AlredorInvocationEvent;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import app.support.ApplicationHolder;
import app.support.ShakeDetector;
import app.util.SecurePreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AlredorWidgetTest {

    private final Application application = RuntimeEnvironment.getApplication();
    /**
     * Captured when the test object is built, before build replaces the handler, so tearDown can
     * restore it.
     */
    private final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
    private ShadowSensorManager sensors;

    @Before
    public void setUp() {
        // Clears the static singleton by reflection so an instance made in one test does not carry
        // into the next; captureNow's test needs to start without one.
        ReflectionHelpers.setStaticField(AlredorWidget.class, "instance", null);
        ApplicationHolder.init(application);
        // Resets the static flag so a screen started earlier cannot make startCapture skip.
        AlredorWidgetScreen.setActive(false);
        sensors = shadowOf((SensorManager) application.getSystemService(Context.SENSOR_SERVICE));
        // Gives the shake detector an accelerometer to register on.
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    @After
    public void tearDown() {
        // Keeps the handler installed by build from outliving the test.
        Thread.setDefaultUncaughtExceptionHandler(previousHandler);
    }

    private void build() {
        AlredorWidget.getInstance().initialize(application, "widget-1")
                .setAlredorInvocationEvents(AlredorInvocationEvent.DEVICE_SHAKE).build();
    }

    private void jolt(float x) {
        // Each reading sets only the x axis; y and z stay 0.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{x, 0f, 0f}).build());
    }

    private String startedScreen() {
        // getNextStartedActivity removes the intent it returns, so each call sees a later start,
        // or null when none is left.
        Intent intent = shadowOf(application).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void buildStoresTheWidgetIdInstallsTheCrashHandlerAndListensForShakes() {
        build();

        assertEquals("widget-1", new SecurePreferences(application).getWidgetId());
        // build must have swapped in a different default handler.
        assertNotSame(previousHandler, Thread.getDefaultUncaughtExceptionHandler());
        assertTrue(sensors.getListeners().stream().anyMatch(listener -> listener instanceof ShakeDetector));
    }

    @Test
    public void captureNowOpensTheWidgetOnlyAfterGetInstance() {
        // Before getInstance has run, captureNow starts nothing.
        AlredorWidget.captureNow();
        assertNull(startedScreen());

        AlredorWidget.getInstance();
        AlredorWidget.captureNow();
        assertEquals(AlredorWidgetScreen.class.getName(), startedScreen());
    }

    @Test
    public void threeStrongJoltsOpenTheWidgetAndWeakOnesDoNot() {
        build();

        // The 15, 0, 15 pattern must start nothing while the same pattern at 30 must start the
        // widget screen, so the test pins the trigger between these two strengths.
        jolt(15f);
        jolt(0f);
        jolt(15f);
        assertNull(startedScreen());

        jolt(30f);
        jolt(0f);
        jolt(30f);
        assertEquals(AlredorWidgetScreen.class.getName(), startedScreen());
    }
}
