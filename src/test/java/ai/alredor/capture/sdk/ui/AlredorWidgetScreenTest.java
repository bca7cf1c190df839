package ai.alredor.capture.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.alredor.capture.sdk.screenshot.RecordingIdentifierService;
import ai.alredor.capture.sdk.screenshot.ScreenCaptureService;
import ai.alredor.capture.sdk.screenshot.ScreenshotService;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import app.databinding.CaptureItemBinding;
import app.support.ApplicationHolder;
import app.util.SecurePreferences;

import device.MediaProjectionStandIn;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AlredorWidgetScreenTest {

    private final Application application = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        ApplicationHolder.init(application);
        AlredorWidgetScreen.setActive(false);
    }

    private AlredorWidgetScreen open() {
        return Robolectric.buildActivity(AlredorWidgetScreen.class).setup().get();
    }

    private CaptureItemBinding binding(AlredorWidgetScreen screen) {
        return (CaptureItemBinding) screen.menuView.binding;
    }

    private Intent nextStarted() {
        return shadowOf(application).getNextStartedActivity();
    }

    @Test
    public void withNoStoredRecordingTheOptionsShowAndTheLinkOpensTheProductPage() {
        CaptureItemBinding binding = binding(open());

        assertEquals(View.VISIBLE, binding.optionsLayout.getVisibility());
        assertEquals(View.GONE, binding.recordingLayout.getVisibility());

        binding.browserButton.performClick();
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.product-home.example/", browser.getDataString());
    }

    @Test
    public void aStoredRecordingShowsWithPlayDiscardAndReport() throws Exception {
        File video = new File(application.getExternalFilesDir(null), "clip.mp4");
        assertTrue(video.createNewFile());
        new SecurePreferences(application).setFilePath(video.getPath());

        AlredorWidgetScreen screen = open();
        CaptureItemBinding binding = binding(screen);
        assertEquals(View.VISIBLE, binding.recordingLayout.getVisibility());
        assertEquals("clip.mp4", binding.fileNameText.getText().toString());
        assertFalse(binding.fileDateText.getText().toString().isEmpty());

        binding.playButton.performClick();
        Intent play = nextStarted();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/mp4", play.getType());
        assertEquals(video.getPath(), play.getDataString());

        binding.reportButton.performClick();
        Intent report = nextStarted();
        assertEquals(IssueActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(video.getPath(), report.getStringExtra("attachmentFile"));
        assertEquals("record_issue", report.getStringExtra("issueType"));
        assertTrue(screen.isFinishing());

        binding(open()).discardButton.performClick();
        assertEquals("", new SecurePreferences(application).getFilePath());
    }

    @Test
    public void aRefusedConsentShowsTheMessageAndStartsNothing() {
        AlredorWidgetScreen screen = open();
        binding(screen).captureButton.performClick();
        ShadowActivity.IntentForResult consent = shadowOf(screen).getNextStartedActivityForResult();
        assertTrue(consent != null);

        shadowOf(screen).receiveResult(consent.intent, Activity.RESULT_CANCELED, null);

        assertEquals("Screen capture permission denied", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(application).getNextStartedService());
        assertEquals(View.VISIBLE, binding(screen).optionsLayout.getVisibility());
    }

    @Test
    public void anAcceptedConsentStartsTheChosenCapture() {
        AlredorWidgetScreen screen = open();
        binding(screen).captureButton.performClick();
        Intent consent = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(consent, Activity.RESULT_OK, MediaProjectionStandIn.consentResult());

        assertTrue(ScreenshotService.isStartIntent(shadowOf(application).getNextStartedService()));
        assertEquals(View.GONE, binding(screen).optionsLayout.getVisibility());

        binding(screen).recordButton.performClick();
        consent = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(consent, Activity.RESULT_OK, MediaProjectionStandIn.consentResult());

        assertTrue(ScreenCaptureService.isStartIntent(shadowOf(application).getNextStartedService()));
        assertEquals(RecordingIdentifierService.class.getName(),
                shadowOf(application).getNextStartedService().getComponent().getClassName());
    }
}
