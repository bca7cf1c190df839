package app.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ai.alredor.capture.sdk.AlredorWidget;

import android.app.Application;

import app.util.LogReportHandler;
import app.util.SecurePreferences;
import backend.BackendStandIn;

import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import network.upload.RetrofitClientFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import recording.RecordingStorage;
import support.Idle;

@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest {

    private final Application application = RuntimeEnvironment.getApplication();
    private final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
    private final List<Throwable> handedOn = new ArrayList<>();
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> handedOn.add(throwable));
        backend = new BackendStandIn("widget-1");
        System.setProperty("alredor.api.url", backend.baseUrl());
        RetrofitClientFactory.sdkConfig = null;
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(previousHandler);
        backend.stop();
    }

    private void build(String widgetId) {
        AlredorWidget.getInstance().initialize(application, widgetId).build();
    }

    private void crash() throws InterruptedException {
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        thread.start();
        thread.join();
    }

    @Test
    public void aCrashIsSavedHandedOnAndFiledOnTheNextStart() throws Exception {
        build("widget-1");
        crash();
        assertEquals("boom", handedOn.get(0).getMessage());
        assertTrue(new SecurePreferences(application).getCrashException().contains("boom"));

        build("widget-1");
        Idle.until(() -> new SecurePreferences(application).getCrashException().isEmpty());

        JsonObject issue = backend.issues().get(0);
        String label = application.getApplicationInfo().loadLabel(application.getPackageManager()).toString();
        assertEquals("Issue By System - Crash - " + label, issue.get("summary").getAsString());
        String crashFile = new String(backend.upload(issue.getAsJsonArray("newAttachments").get(0).getAsString()).content);
        assertTrue(crashFile, crashFile.startsWith("\nStack Trace |java.lang.Throwable: boom"));
    }

    @Test
    public void aCrashIsKeptWhenTheBackendRefusesIt() throws Exception {
        build("widget-2");
        crash();
        ShadowLog.clear();

        build("widget-2");
        Idle.until(() -> !ShadowLog.getLogsForTag("LogReportHandler").isEmpty());

        assertTrue(backend.issues().isEmpty());
        assertTrue(new SecurePreferences(application).getCrashException().contains("boom"));
    }

    @Test
    public void theStackTraceNamesItsSuppressedExceptionsAndCauses() {
        IllegalStateException crash = new IllegalStateException("outer", new IllegalArgumentException("inner"));
        crash.addSuppressed(new UnsupportedOperationException("closing"));

        String trace = LogReportHandler.formatStackTrace(crash);

        int suppressed = trace.indexOf("\nSuppressed |\njava.lang.UnsupportedOperationException: closing");
        int cause = trace.indexOf("\nCaused By:\nStack Trace |java.lang.IllegalArgumentException: inner");
        assertTrue(trace.startsWith("\nStack Trace |java.lang.IllegalStateException: outer\n"));
        assertTrue(suppressed > 0);
        assertTrue(cause > suppressed);
    }

    @Test
    public void theStoredCrashIsClearedAloneAndFilesAreNamedByKind() {
        SecurePreferences preferences = new SecurePreferences(application);
        preferences.setWidgetId("widget-1");
        preferences.saveCrashException(new IllegalStateException("boom"));
        assertTrue(preferences.getCrashException().contains("boom"));
        preferences.clearCrashException();
        assertEquals("", preferences.getCrashException());
        assertEquals("widget-1", preferences.getWidgetId());

        String directory = RecordingStorage.getStorageDirectory(application, "/Acme/json/");
        assertTrue(new File(directory).isDirectory());
        String log = RecordingStorage.writeLogFile("log", directory, "line", ".log");
        assertTrue(RecordingStorage.getBaseName(log).endsWith("_inkwell_logs.log"));
        assertTrue(new File(log).exists());
    }
}
