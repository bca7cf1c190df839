package example;

import ai.alredor.capture.sdk.AlredorWidget;
import ai.alredor.capture.sdk.utils.AlredorInvocationEvent;

import android.app.Application;

/**
 * The host app's part: start the SDK once, when the app starts.
 */
public class ExampleApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AlredorWidget.getInstance().initialize(this, "example-widget").setAlredorInvocationEvents(AlredorInvocationEvent.DEVICE_SHAKE).build();
    }
}
