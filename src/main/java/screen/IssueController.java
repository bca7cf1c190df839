/*
 * Drives the issue report screen: it picks up the screenshot or recording to attach, hands the
 * form input to an IssueUploader and reacts to the result. initialize must run first, because it
 * creates the preferences helper that finishSubmission uses and then resolves the attachment from
 * the launching intent. The attachment is either a captured image, a recording path already in the
 * intent, or a recording delivered later through a registered listener. submitIssue uses the
 * submitting flag to ignore new submits while one is in flight; the success callback closes the
 * screen and clears the stored file path, the error callback shows the message, and both reset the
 * flag.
 */
package screen;

import ai.alredor.capture.sdk.model.Auth;
import ai.alredor.capture.sdk.model.IssueContent;
import ai.alredor.capture.sdk.screenshot.RecordingIdentifierService;
import ai.alredor.capture.sdk.screenshot.ScreenCaptureService;
import ai.alredor.capture.sdk.screenshot.VideoReceiver;
import ai.alredor.capture.sdk.ui.IssueActivity;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import network.upload.IssueUploader;
import app.support.ApplicationHolder;
import app.util.DeviceInformation;
import app.util.AlredorUtils;
import app.util.SecurePreferences;

import retrofit2.Response;

public class IssueController {

    public final IssueFormView formView;
    public final String issueType;
    public final Application application;
    /**
     * Stays null until the recording listener delivers a path, so a submit before then sends a
     * null attachment.
     */
    public String attachmentPath;
    public SecurePreferences sessionHelper;
    public boolean submitting = false;
    public final Intent intent;
    public final DeviceInfoEvent deviceInfoEvent;

    public IssueController(Intent intent, String issueType, IssueFormView formView, DeviceInfoEvent deviceInfoEvent) {
        this.application = ApplicationHolder.getInstance().getApplication();
        this.intent = intent;
        this.issueType = issueType;
        this.formView = formView;
        this.deviceInfoEvent = deviceInfoEvent;
    }

    public void initialize() {
        sessionHelper = new SecurePreferences(application.getApplicationContext());
        handleAttachment();
    }

    public void stopCapture() {
        if (issueType != null) {
            // The video receiver is unregistered only for record_issue when isOrderedBroadcast
            // reports true; the stop intent is sent for any non-null type.
            if (issueType.equals("record_issue") && VideoReceiver.getInstance().isOrderedBroadcast()) {
                ScreenCaptureService.unregisterVideoReceiver();
            }
            application.startService(ScreenCaptureService.createStopIntent());
        }
        // Cleared even when issueType is null.
        IssueActivity.isActive = false;
    }

    public void submitIssue(IssueActivity issueActivity) {
        // The flag is set before the asynchronous work starts and is cleared only by the
        // callbacks, so repeated taps in between do nothing.
        if (!submitting) {
            submitting = true;
            DeviceInformation deviceInformation = deviceInfoEvent.getDeviceInformation();
            IssueUploader issueUploader = new IssueUploader();
            IssueContent issueContent = new IssueContent(attachmentPath, formView.getSummary(), formView.getDescription(), issueType);
            issueUploader.initialize(issueContent, deviceInformation);
            IssueUploader.ApiCallback callback = new IssueUploader.ApiCallback() {
                @Override
                public void onSuccess(Response<Auth> response) {
                    finishSubmission(issueActivity);
                }

                @Override
                public void onError(String errorMessage) {
                    showSubmitError(errorMessage);
                }
            };
            // Authentication starts the upload chain, and the callback above decides how the
            // screen ends.
            issueUploader.requestAuth(callback);
        }
    }

    public void stopServices() {
        application.stopService(ScreenCaptureService.createStopIntent());
        application.stopService(RecordingIdentifierService.stopIntent());
    }

    public void openAttachment() {
        AlredorUtils.openVideoFile(application.getApplicationContext(), attachmentPath);
    }

    public final void handleAttachment() {
        // Reads the issueType extra from the intent rather than the field; a missing extra makes
        // equals throw NullPointerException. A screenshot shows its preview with the video button
        // hidden.
        if (intent.getStringExtra("issueType").equals("capture_issue")) {
            attachmentPath = intent.getStringExtra("attachmentFile");
            formView.showAttachment(attachmentPath, View.VISIBLE, View.GONE, issueType);
        } else if (intent.getStringExtra("attachmentFile") != null) {
            attachmentPath = intent.getStringExtra("attachmentFile");
            formView.showAttachment(attachmentPath, View.VISIBLE, View.VISIBLE, issueType);
        } else {
            // No file yet, so wait for a recording to be delivered.
            requestScreenRecording();
        }
    }

    public final void requestScreenRecording() {
        // The listener ignores the success flag, passes an empty issue type so showAttachment
        // builds a video thumbnail, and unregisters itself after the first delivery.
        ScreenCaptureService.registerVideoListener((filePath, success) -> {
            attachmentPath = filePath;
            formView.showAttachment(filePath, View.VISIBLE, View.VISIBLE, "");
            ScreenCaptureService.unregisterVideoReceiver();
        });
        // The listener is registered before the services are stopped, so it is already in place
        // when they stop.
        stopServices();
    }

    public final void finishSubmission(IssueActivity issueActivity) {
        formView.hideLoading();
        formView.closeAfterSubmit(issueActivity);
        // clear the session
        sessionHelper.setFilePath(null);
        submitting = false;
    }

    public final void showSubmitError(String errorMessage) {
        formView.showErrorMessage(errorMessage);
        formView.hideLoading();
        submitting = false;
    }
}
