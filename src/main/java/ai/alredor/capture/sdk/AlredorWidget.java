/*
 * Entry point for the capture SDK. A lazily created singleton hands out an Initialize builder;
 * setAlredorInvocationEvents appends to one static event list, and build creates a CrashReporter
 * over that list and starts it. captureNow opens the capture screen only once getInstance has run.
 */
package ai.alredor.capture.sdk;

import app.support.CrashReporter;

import ai.alredor.capture.sdk.ui.AlredorWidgetScreen;
import ai.alredor.capture.sdk.utils.AlredorInvocationEvent;

import android.app.Application;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;

public class AlredorWidget {

    private static AlredorWidget instance;

    /**
     * Shared by every Initialize builder and passed by reference to CrashReporter; events are
     * appended and never cleared, so duplicates and repeated calls accumulate.
     */
    private final static ArrayList<AlredorInvocationEvent> alredorInvocationEventList = new ArrayList<>();

    private AlredorWidget() {
    }


    public static AlredorWidget getInstance() {
        if (instance == null) {
            instance = new AlredorWidget();
        }
        return instance;
    }

    public static void captureNow() {
        // An Initialize can only be obtained through getInstance, so after any initialize call
        // this is non-null.
        if (instance != null) {
            AlredorWidgetScreen.startCapture();
        }
    }

    @NonNull
    public Initialize initialize(final @NonNull Application application, final @NonNull String widgetId) {
        return new Initialize(application, widgetId);
    }

    public static class Initialize {

        private final String widgetId;
        private final Application application;

        private Initialize(final @NonNull Application application,
                           final @NonNull String widgetId) {
            this.application = application;
            this.widgetId = widgetId;
        }

        public void build() {
            new CrashReporter(application, widgetId, alredorInvocationEventList).start();
        }

        public Initialize setAlredorInvocationEvents(@NonNull final AlredorInvocationEvent... invocationEvents) {
            alredorInvocationEventList.addAll(Arrays.asList(invocationEvents));
            return this;
        }
    }


}
