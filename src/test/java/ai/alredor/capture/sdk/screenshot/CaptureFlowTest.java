package ai.alredor.capture.sdk.screenshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.alredor.capture.sdk.ui.AlredorWidgetScreen;
import ai.alredor.capture.sdk.ui.IssueActivity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import app.databinding.CaptureItemBinding;
import app.support.ApplicationHolder;

import device.MediaProjectionStandIn;
import device.ScreenFrames;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import support.Idle;

@RunWith(RobolectricTestRunner.class)
public class CaptureFlowTest {

    private final Application application = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        ApplicationHolder.init(application);
        AlredorWidgetScreen.setActive(false);
    }

    /** Opens the widget, picks an option and accepts the consent; returns the started service intent. */
    private Intent chooseAndConsent(AlredorWidgetScreen screen, boolean record) {
        CaptureItemBinding binding = (CaptureItemBinding) screen.menuView.binding;
        (record ? binding.recordButton : binding.captureButton).performClick();
        Intent consent = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(consent, Activity.RESULT_OK, MediaProjectionStandIn.consentResult());
        shadowOf(application).clearNextStartedActivities();
        return shadowOf(application).getNextStartedService();
    }

    @Test
    public void aScreenshotOpensTheIssueFormWithTheSixthFrame() {
        AlredorWidgetScreen screen = Robolectric.buildActivity(AlredorWidgetScreen.class).setup().get();
        Intent start = chooseAndConsent(screen, false);
        ScreenshotService service = Robolectric.buildService(ScreenshotService.class, start).create().startCommand(0, 1).get();

        for (int frame = 0; frame < 6; frame++) {
            ScreenFrames.draw(service.imageReader.getSurface(), service.screenWidth, service.screenHeight, Color.RED);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Idle.until(() -> shadowOf(application).peekNextStartedActivity() != null);

        File[] saved = new File(application.getExternalFilesDir(null), "Markly/screenshots").listFiles();
        assertEquals(6, saved.length);
        Intent form = shadowOf(application).getNextStartedActivity();
        assertEquals(IssueActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("capture_issue", form.getStringExtra("issueType"));
        assertTrue(ScreenshotService.isStopIntent(shadowOf(application).getNextStartedService()));
        assertTrue(screen.isFinishing());

        IssueActivity issue = Robolectric.buildActivity(IssueActivity.class, form).setup().get();
        BitmapDrawable preview = (BitmapDrawable) issue.formView.binding.attachmentPreview.getDrawable();
        assertNotNull(preview.getBitmap());
    }
}
