package network.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ai.alredor.capture.sdk.model.Auth;
import ai.alredor.capture.sdk.model.IssueContent;

import android.app.Application;
import android.os.Build;
import android.os.Looper;

import app.support.ApplicationHolder;
import app.util.DeviceInformation;
import app.util.LogReportHandler;
import app.util.SecurePreferences;
import app.util.UuidHelper;
import backend.BackendStandIn;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Response;
import support.Idle;

@RunWith(RobolectricTestRunner.class)
public class IssueUploaderTest {

    private BackendStandIn backend;
    private Application application;
    private final AtomicReference<Response<Auth>> success = new AtomicReference<>();
    private final AtomicReference<String> error = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        backend = new BackendStandIn("widget-1");
        System.setProperty("alredor.api.url", backend.baseUrl());
        application = RuntimeEnvironment.getApplication();
        ApplicationHolder.init(application);
        RetrofitClientFactory.sdkConfig = null;
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private IssueUploader.ApiCallback callback() {
        return new IssueUploader.ApiCallback() {
            @Override
            public void onSuccess(Response<Auth> response) {
                success.set(response);
            }

            @Override
            public void onError(String message) {
                error.set(message);
            }
        };
    }

    private void submit(String widgetId, String file) {
        new SecurePreferences(application).setWidgetId(widgetId);
        IssueUploader uploader = new IssueUploader();
        uploader.initialize(new IssueContent(file, "Button is blue", "It should be red", "capture_issue"), new DeviceInformation());
        uploader.requestAuth(callback());
        Idle.until(() -> success.get() != null || error.get() != null);
    }

    private File image() throws Exception {
        File file = new File(application.getExternalFilesDir(null), "shot.png");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        return file;
    }

    @Test
    public void submitsTheIssueWithItsThreeAttachments() throws Exception {
        submit("widget-1", image().getPath());

        assertNull(error.get());
        JsonObject issue = backend.issues().get(0);
        assertEquals("Button is blue", issue.get("summary").getAsString());
        assertEquals("It should be red", issue.get("description").getAsString());
        assertEquals("READ", issue.get("status").getAsString());
        assertEquals("Android", issue.get("operatingSystemName").getAsString());
        assertEquals(application.getPackageName(), issue.get("appPackage").getAsString());
        String capture = issue.getAsJsonArray("newAttachments").get(0).getAsString();
        String log = issue.getAsJsonArray("newAttachments").get(1).getAsString();
        String diagnostics = issue.getAsJsonArray("newAttachments").get(2).getAsString();
        assertEquals("image/jpeg", backend.upload(capture).contentType);
        assertEquals(3, backend.upload(capture).content.length);
        assertTrue(new String(backend.upload(log).content).length() > 0);
        assertEquals("text/plain", backend.upload(log).contentType);
        assertEquals("text/json", backend.upload(diagnostics).contentType);

        JsonObject report = JsonParser.parseString(new String(backend.upload(diagnostics).content)).getAsJsonObject();
        assertEquals(UuidHelper.getLastDiagnosticId(), report.get("contentId").getAsString());
        assertEquals("Android", report.get("operatingSystemName").getAsString());
        assertEquals(Build.VERSION.RELEASE, report.get("operatingSystemVersion").getAsString());
        assertEquals(application.getResources().getDisplayMetrics().widthPixels, report.get("screenWidth").getAsInt());
        assertEquals(application.getResources().getDisplayMetrics().heightPixels, report.get("screenHeight").getAsInt());
    }

    @Test
    public void theLogIsReadOffTheMainThreadAndHandedBackOnIt() throws Exception {
        AtomicReference<Thread> handedBackOn = new AtomicReference<>();
        LogReportHandler.logBuffer = null;
        LogReportHandler.readLogcat(log -> handedBackOn.set(Thread.currentThread()));

        // The read starts while the main looper does not run.
        long deadline = System.currentTimeMillis() + 10_000;
        while (LogReportHandler.logBuffer == null) {
            assertTrue(System.currentTimeMillis() < deadline);
            Thread.sleep(10);
        }
        Idle.until(() -> handedBackOn.get() != null);
        assertSame(Looper.getMainLooper().getThread(), handedBackOn.get());
    }

    @Test
    public void anUnknownWidgetStopsAtAuthentication() throws Exception {
        submit("widget-2", image().getPath());

        assertEquals("Unauthorized", error.get());
        assertTrue(backend.issues().isEmpty());
    }

    @Test
    public void aMissingAttachmentFileStopsTheChain() {
        submit("widget-1", new File(application.getExternalFilesDir(null), "gone.png").getPath());

        assertEquals("Something went wrong", error.get());
        assertTrue(backend.issues().isEmpty());
    }

    @Test
    public void aRefusedUploadStopsTheChainWithItsMessage() throws Exception {
        backend.stop();
        backend = new BackendStandIn(Duration.ZERO, "widget-1");
        System.setProperty("alredor.api.url", backend.baseUrl());

        submit("widget-1", image().getPath());

        assertEquals("Forbidden", error.get());
        assertTrue(backend.issues().isEmpty());
    }

    @Test
    public void filePartsCarryTheMediaTypeOfTheirIssueType() {
        IssueUploader uploader = new IssueUploader();
        File file = new File("any.bin");

        assertEquals("image/jpeg", uploader.buildFilePart("capture_issue", file).contentType().toString());
        assertEquals("video/mp4", uploader.buildFilePart("record_issue", file).contentType().toString());
        assertEquals("text/json", uploader.buildFilePart("crash_issue", file).contentType().toString());
    }
}
