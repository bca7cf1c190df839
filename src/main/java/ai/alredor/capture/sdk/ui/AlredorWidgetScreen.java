/*
 * Lets the user start a screenshot or a screen recording after the system grants screen capture
 * consent. A click on either option stores the issue type on the controller and opens the consent
 * dialog; onActivityResult reads that type back to start either the screenshot service or the
 * recording and overlay services. The static active flag is shared by all instances, so
 * startCapture does nothing while a screen has marked itself active. The controller closes the
 * screen through onScreenDestroy and is reset in onDestroy.
 */
package ai.alredor.capture.sdk.ui;

import ai.alredor.capture.sdk.R;
import ai.alredor.capture.sdk.screenshot.RecordingIdentifierService;
import ai.alredor.capture.sdk.screenshot.ScreenCaptureService;
import ai.alredor.capture.sdk.screenshot.ScreenshotService;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.databinding.DataBindingUtil;

import activity.result.ActivityResultHolder;
import app.databinding.CaptureItemBinding;
import app.support.ApplicationHolder;
import app.util.AlredorUtils;

import screen.ScreenDestroyEvent;
import screen.ScreenshotController;
import screen.WidgetMenuView;

/**
 * The widget screen: shows the stored recording or the capture options, asks for the screen
 * capture consent and starts the chosen capture.
 */
public class AlredorWidgetScreen extends Activity implements ScreenDestroyEvent {

    /**
     * Request code for the consent dialog; onActivityResult ignores results that carry any other
     * code.
     */
    private static final int SCREEN_CAPTURE_REQUEST = 1001;

    /**
     * Within this class only onCreate sets it to true; setActive lets other code clear it.
     */
    private static boolean active = false;

    public ScreenshotController controller;
    public WidgetMenuView menuView;
    public ActivityResultHolder activityResult;

    /**
     * Opens the widget screen unless it is already showing.
     */
    public static void startCapture() {
        // While the flag is true a second call opens no further screen.
        if (!active) {
            showWidget();
        }
    }

    public static void showWidget() {
        Application application = ApplicationHolder.getInstance().getApplication();
        Intent intent = new Intent(application, AlredorWidgetScreen.class);
        // The start comes from the application context, which has no task of its own, so
        // FLAG_ACTIVITY_NEW_TASK is needed for the start to be allowed.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        application.startActivity(intent);
    }

    public static void setActive(boolean isActive) {
        active = isActive;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActive(true);
        AlredorUtils.setLayoutNoLimits(this);
        CaptureItemBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_alredor_widget_screen);
        // The controller is created and initialised before the menu view, which takes it as an
        // argument, and before its file path is read below.
        controller = new ScreenshotController(this);
        controller.initialize();
        menuView = new WidgetMenuView(binding, controller);
        binding.captureButton.setOnClickListener(view -> requestConsent("capture_issue"));
        binding.recordButton.setOnClickListener(view -> requestConsent("record_issue"));
        // TextUtils.isEmpty treats null and "" alike, so with no stored file path the option panel
        // is shown; otherwise the view is populated from the stored file.
        if (TextUtils.isEmpty(controller.getFilePath())) {
            menuView.showPanel();
        } else {
            menuView.populate();
        }
    }

    /**
     * The type is stored before the dialog opens because onActivityResult gets only the request
     * code and result, and reads the type back from the controller.
     */
    public final void requestConsent(String issueType) {
        controller.setIssueType(issueType);
        MediaProjectionManager projectionManager =
                (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        startActivityForResult(projectionManager.createScreenCaptureIntent(), SCREEN_CAPTURE_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != SCREEN_CAPTURE_REQUEST) {
            return;
        }
        activityResult = new ActivityResultHolder(resultCode, data);
        // A declined or cancelled dialog is logged and returns before hidePanel, so the panel
        // stays visible.
        if (activityResult.getResultCode() != RESULT_OK) {
            controller.logError("Screen capture permission denied");
            return;
        }
        // Only "capture_issue" takes the screenshot path; any other type, including
        // "record_issue", starts a recording.
        if ("capture_issue".equals(controller.getIssueType())) {
            // The callback is registered before the service is started, so the controller is
            // listening before the service can report anything.
            controller.registerScreenshotCallback();
            startService(ScreenshotService.createStartIntent(this, activityResult.getResultCode(), activityResult.getData()));
        } else {
            controller.registerRecordingCallback();
            // A recording starts two services: the capture service gets the consent result, and
            // RecordingIdentifierService is started next with no arguments.
            startService(ScreenCaptureService.createStartIntent(activityResult.getResultCode(), activityResult.getData()));
            startService(RecordingIdentifierService.startIntent());
        }
        menuView.hidePanel();
    }

    @Override
    public void onScreenDestroy() {
        // Lets the controller close this screen through the ScreenDestroyEvent interface.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The controller is reset after the activity's own teardown has run.
        controller.reset();
    }
}
