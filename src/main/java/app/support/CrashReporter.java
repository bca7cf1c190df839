/*
 * Installs crash capture and the shake trigger. The constructor registers the Application
 * globally, stores the widget id in SecurePreferences, and wraps the existing default
 * uncaught-exception handler so a crash is saved before that handler runs. start optionally begins
 * shake detection, then reads any stored crash on a background thread and passes it to
 * LogReportHandler. AlredorWidget.Initialize.build runs the constructor and start back to back.
 */
package app.support;

import ai.alredor.capture.sdk.ui.AlredorWidgetScreen;
import ai.alredor.capture.sdk.utils.AlredorInvocationEvent;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.util.LogReportHandler;
import app.util.SecurePreferences;

import com.google.gson.Gson;

import java.util.List;

public class CrashReporter {

    public final List<AlredorInvocationEvent> invocationEvents;
    public final Thread.UncaughtExceptionHandler defaultHandler;

    public CrashReporter(@NonNull final Application application,
                         @NonNull final String widgetId,
                         @NonNull final List<AlredorInvocationEvent> alredorInvocationEvents) {
        // Must come first, because saveWidgetId and start look up the Application through
        // ApplicationHolder.
        ApplicationHolder.init(application);
        this.invocationEvents = alredorInvocationEvents;
        saveWidgetId(widgetId);
        // Captured before replacement so the new handler can chain to it and the usual crash
        // handling still follows.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        final Thread.UncaughtExceptionHandler handler = (t, ex) -> {
            SecurePreferences securePreferences = new SecurePreferences(application);
            securePreferences.saveCrashException(ex);
            assert defaultHandler != null;
            defaultHandler.uncaughtException(t, ex);
        };
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    public void start() {
        // The event list is read only here, so events added after build do not affect shake
        // detection.
        if (invocationEvents.contains(AlredorInvocationEvent.DEVICE_SHAKE)) {
           // The shake listener opens capture directly, whether or not AlredorWidget.captureNow
           // would.
           new ShakeDetector().start(AlredorWidgetScreen::startCapture);
        }
        Thread thread = new Thread() {
            @Override
            public void run() {
                final String exceptionString = new SecurePreferences(ApplicationHolder.getInstance().getApplication()).getCrashException();
                if (!TextUtils.isEmpty(exceptionString)) {
                    final Throwable throwable = new Gson().fromJson(exceptionString, Throwable.class);
                    LogReportHandler.reportCrash(ApplicationHolder.getInstance().getApplication(), throwable);
                }
            }
        };
        thread.start();
    }

    public final void saveWidgetId(final String widgetId) {
        SecurePreferences securePreferences = new SecurePreferences(ApplicationHolder.getInstance().getApplication().getApplicationContext());
        securePreferences.setWidgetId(widgetId);
    }

}
