/*
 * Robolectric tests that drive the widget screen through consent into the screenshot and recording
 * services and on to the issue form. chooseAndConsent clicks an option and answers the consent
 * dialog with RESULT_OK, returning the first service the screen starts; record adds a back camera,
 * a media store provider and a 720P camcorder profile, then builds the capture and overlay
 * services from the started intents. The tests feed frames or overlay clicks, wait with Idle.until
 * for an activity start, and check saved files, extras, stop requests and released resources.
 */
package ai.alredor.capture.sdk.screenshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.alredor.capture.sdk.ui.AlredorWidgetScreen;
import ai.alredor.capture.sdk.ui.IssueActivity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.projection.MediaProjection;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;
import android.os.Looper;

import app.databinding.CaptureItemBinding;
import app.support.ApplicationHolder;
import app.util.SecurePreferences;

import device.MediaProjectionStandIn;
import device.MediaStoreStandIn;
import device.ScreenFrames;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import support.Idle;

@RunWith(RobolectricTestRunner.class)
public class CaptureFlowTest {

    private final Application application = RuntimeEnvironment.getApplication();
    /**
     * Set by record and read later by the recording tests and stopServicesWhenAsked.
     */
    private AlredorWidgetScreen screen;
    private ServiceController<ScreenCaptureService> recorder;

    @Before
    public void setUp() {
        ApplicationHolder.init(application);
        AlredorWidgetScreen.setActive(false);
    }

    /** Opens the widget, picks an option and accepts the consent; returns the started service intent. */
    private Intent chooseAndConsent(AlredorWidgetScreen screen, boolean record) {
        // This is the binding the screen inflated in onCreate, so its buttons carry the screen's
        // own click listeners.
        CaptureItemBinding binding = (CaptureItemBinding) screen.menuView.binding;
        (record ? binding.recordButton : binding.captureButton).performClick();
        // The click calls requestConsent, which starts the consent intent for a result; answering
        // that same intent with RESULT_OK and consentResult() lets onActivityResult pass both
        // checks and start the services.
        Intent consent = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(consent, Activity.RESULT_OK, MediaProjectionStandIn.consentResult());
        // Recorded activity starts are dropped so later checks see only starts made after consent.
        shadowOf(application).clearNextStartedActivities();
        // Returns the first started service: ScreenshotService for a capture or
        // ScreenCaptureService for a recording, matching the order in onActivityResult.
        return shadowOf(application).getNextStartedService();
    }

    @Test
    public void aScreenshotOpensTheIssueFormWithTheSixthFrame() {
        AlredorWidgetScreen screen = Robolectric.buildActivity(AlredorWidgetScreen.class).setup().get();
        Intent start = chooseAndConsent(screen, false);
        // Start command with flags 0 and start id 1.
        ScreenshotService service = Robolectric.buildService(ScreenshotService.class, start).create().startCommand(0, 1).get();
        // Frames are converted and saved on the service's own thread, not on the main one.
        assertNotSame(Looper.getMainLooper(), service.handler.getLooper());

        // Each of the six frames is followed by idling the service looper, where frames are
        // handled, and then the main looper, so work posted back to the main thread runs before
        // the next frame.
        for (int frame = 0; frame < 6; frame++) {
            ScreenFrames.draw(service.imageReader.getSurface(), service.screenWidth, service.screenHeight, Color.RED);
            shadowOf(service.handler.getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // peek leaves the start in place for getNextStartedActivity below.
        Idle.until(() -> shadowOf(application).peekNextStartedActivity() != null);

        File[] saved = new File(application.getExternalFilesDir(null), "Markly/screenshots").listFiles();
        // Each drawn frame is expected to be saved, so six frames give six files.
        assertEquals(6, saved.length);
        Intent form = shadowOf(application).getNextStartedActivity();
        assertEquals(IssueActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("capture_issue", form.getStringExtra("issueType"));
        // After the form opens, the screenshot service must have been asked to stop and the widget
        // screen must be finishing.
        assertTrue(ScreenshotService.isStopIntent(shadowOf(application).getNextStartedService()));
        assertTrue(screen.isFinishing());

        // Building the form from the same intent checks that the attachment reaches the preview as
        // a bitmap.
        IssueActivity issue = Robolectric.buildActivity(IssueActivity.class, form).setup().get();
        BitmapDrawable preview = (BitmapDrawable) issue.formView.binding.attachmentPreview.getDrawable();
        assertNotNull(preview.getBitmap());
    }

    @Test
    public void aScreenshotStartsAgainAfterTheSystemStopsItsProjection() {
        // No widget screen here; the service is started directly with a consent result.
        Intent start = ScreenshotService.createStartIntent(application, Activity.RESULT_OK, MediaProjectionStandIn.consentResult());
        ServiceController<ScreenshotService> controller = Robolectric.buildService(ScreenshotService.class, start).create().startCommand(0, 1);
        ScreenshotService service = controller.get();
        MediaProjection stopped = service.mediaProjection;

        // Stopping the projection, then idling the service looper, lets the service handle the
        // stop before a second start command with start id 2 arrives.
        stopped.stop();
        shadowOf(service.handler.getLooper()).idle();
        controller.withIntent(ScreenshotService.createStartIntent(application, Activity.RESULT_OK,
                MediaProjectionStandIn.consentResult())).startCommand(0, 2);

        // The second start must create a new projection rather than keep the stopped one.
        assertNotNull(service.mediaProjection);
        assertNotSame(stopped, service.mediaProjection);
    }

    /** Records from the widget's record option; returns the overlay service, recording. */
    private ServiceController<RecordingIdentifierService> record() {
        // Camera 0 is registered as a back-facing camera.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        // Registers a 720P profile of 1280 by 720 for camera 0.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_720P,
                ShadowCamcorderProfile.createProfile(0, 0, 0, 0, 30, 4_000_000, 1280, 720, 0, 0, 0, 0));
        screen = Robolectric.buildActivity(AlredorWidgetScreen.class).setup().get();
        Intent start = chooseAndConsent(screen, true);
        // The overlay intent is the next started service because onActivityResult starts
        // RecordingIdentifierService after the capture service.
        Intent overlay = shadowOf(application).getNextStartedService();
        recorder = Robolectric.buildService(ScreenCaptureService.class, start).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return Robolectric.buildService(RecordingIdentifierService.class, overlay).create().startCommand(0, 1);
    }

    /** Destroys both services once something has asked the application to stop them. */
    private void stopServicesWhenAsked(ServiceController<RecordingIdentifierService> overlay) {
        // Idle.until takes the first stop request and the assertion takes a second, so both
        // services must have been asked to stop; Robolectric only records these requests, so both
        // controllers are destroyed here.
        Idle.until(() -> shadowOf(application).getNextStoppedService() != null);
        assertNotNull(shadowOf(application).getNextStoppedService());
        recorder.destroy();
        overlay.destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aRecordingSelectedInTheOverlayOpensTheIssueForm() {
        ServiceController<RecordingIdentifierService> overlay = record();
        // The recording path comes from SecurePreferences, and the file must already exist while
        // recording runs.
        String video = new SecurePreferences(application).getFilePath();
        assertTrue(new File(video).exists());
        assertNotNull(recorder.get().virtualDisplay);
        // Once recording has started the widget screen is finishing and the overlay timer reads
        // "00:00".
        assertTrue(screen.isFinishing());
        TextView timer = overlay.get().binding.textRecordingCount;
        assertEquals("00:00", timer.getText().toString());

        // Choosing the recording in the overlay opens the issue form with the "record_issue" type.
        overlay.get().binding.cardRecordSelect.performClick();
        Idle.until(() -> shadowOf(application).peekNextStartedActivity() != null);
        Intent form = shadowOf(application).getNextStartedActivity();
        assertEquals("record_issue", form.getStringExtra("issueType"));
        IssueActivity issue = Robolectric.buildActivity(IssueActivity.class, form).setup().get();
        stopServicesWhenAsked(overlay);

        // After the services stop, the form holds the same video path, shows the attachment and
        // video button, and the recorder is released with its file descriptor closed.
        assertEquals(video, issue.controller.attachmentPath);
        assertEquals(View.VISIBLE, issue.formView.binding.attachmentContainer.getVisibility());
        assertEquals(View.VISIBLE, issue.formView.binding.videoButton.getVisibility());
        assertFalse(ScreenCaptureService.isRunning());
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder.get().mediaRecorder).getState());
        assertFalse(recorder.get().storage.parcelFileDescriptor.getFileDescriptor().valid());
    }

    @Test
    public void aRecordingCancelledInTheOverlayShowsTheWidgetAgain() {
        ServiceController<RecordingIdentifierService> overlay = record();

        // Cancelling starts the widget screen again instead of the form.
        overlay.get().binding.cardRecordCancel.performClick();
        Idle.until(() -> shadowOf(application).peekNextStartedActivity() != null);
        stopServicesWhenAsked(overlay);

        assertEquals(AlredorWidgetScreen.class.getName(),
                shadowOf(application).getNextStartedActivity().getComponent().getClassName());
        assertFalse(ScreenCaptureService.isRunning());
        // Shadow.extract exposes the views the overlay added, so the test can check that its root
        // has been removed.
        ShadowWindowManagerImpl windows = Shadow.extract(overlay.get().windowManager);
        assertFalse(windows.getViews().contains(overlay.get().binding.getRoot()));
    }
}
