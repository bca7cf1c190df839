package support;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Robolectric runs the SDK on the JVM, whose VM name Retrofit and OkHttp read to tell Android. Named
 * as on a device, they deliver the SDK's network callbacks on the main thread there too.
 */
public class AndroidVmName extends RunListener {

    @Override
    public void testRunStarted(Description description) {
        System.setProperty("java.vm.name", "Dalvik");
    }
}
