package example;

import static org.robolectric.Shadows.shadowOf;

import ai.alredor.capture.sdk.AlredorWidget;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Starts ExampleApplication with Robolectric as its host, opens the widget from code and prints
 * which screen opened. Run it with: mvn -q test -Dtest=ExampleRun
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class ExampleRun {

    @Test
    public void openTheWidget() {
        Application application = RuntimeEnvironment.getApplication();
        AlredorWidget.captureNow();
        Intent opened = shadowOf(application).getNextStartedActivity();
        System.out.println("Opened: " + (opened == null ? "nothing" : opened.getComponent().getClassName()));
    }
}
