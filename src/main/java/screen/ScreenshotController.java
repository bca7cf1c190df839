/*
 * Holds the widget screen's capture state: the current file's path, name and date, the chosen
 * issue type, and the listeners that receive screenshots and recordings. initialize must run
 * before the file getters are useful, since it creates the preferences helper and reads the stored
 * path. The screenshot listener launches the issue screen with the new image and closes the
 * widget; the recording listener stores the path and closes the widget only on success. reset and
 * stopScreenshotService stop the screenshot service and unregister receivers.
 */
package screen;

import ai.alredor.capture.sdk.screenshot.ImageReceiver;
import ai.alredor.capture.sdk.screenshot.ScreenCaptureService;
import ai.alredor.capture.sdk.screenshot.ScreenshotService;
import ai.alredor.capture.sdk.screenshot.VideoReceiver;
import ai.alredor.capture.sdk.ui.IssueActivity;
import ai.alredor.capture.sdk.ui.AlredorWidgetScreen;

import android.app.Application;
import android.text.TextUtils;

import app.support.ApplicationHolder;
import app.util.AlredorUtils;
import app.util.SecurePreferences;

import java.io.File;
import java.util.Date;

public class ScreenshotController {

    public String fileName;
    public String filePath;
    public Date fileDate;
    public final ScreenDestroyEvent screenDestroyEvent;
    public final Application application;
    public SecurePreferences helper;
    public String issueType;

    public ScreenshotController(ScreenDestroyEvent screenDestroyEvent) {
        this.application = ApplicationHolder.getInstance().getApplication();
        this.screenDestroyEvent = screenDestroyEvent;
        // Starts as empty strings so loadFileInfo still works when nothing is stored.
        this.filePath = "";
        this.fileName = "";
    }

    public void initialize() {
        helper = new SecurePreferences(application.getApplicationContext());
        loadFileInfo();
    }

    public void loadFileInfo() {
        if (!TextUtils.isEmpty(helper.getFilePath())) {
            filePath = helper.getFilePath();
        }
        // With the empty default the name is empty; "/a/b/rec.mp4" gives "rec.mp4".
        fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
        File file = new File(filePath);
        // File.lastModified returns 0 for a missing file, which yields the epoch date.
        fileDate = new Date(file.lastModified());
    }

    public String getFileName() {
        return fileName;
    }

    public Date getFileDate() {
        return fileDate;
    }

    public String getFilePath() {
        return filePath;
    }

    public void clearSession() {
        // Clears only the stored path; the fields keep their current values.
        helper.setFilePath(null);
    }

    public void openRecordedIssue() {
        // Reuses the stored recording as a record_issue report, then closes the widget screen.
        IssueActivity.launch(filePath, "record_issue");
        AlredorWidgetScreen.setActive(false);
        screenDestroyEvent.onScreenDestroy();
    }

    public void reset() {
        // The service is stopped first; each receiver is unregistered only for its matching type
        // and only when isOrderedBroadcast reports true.
        stopScreenshotService();
        if (issueType != null) {
            if (issueType.equals("record_issue")) {
                if (VideoReceiver.getInstance().isOrderedBroadcast()) {
                    ScreenCaptureService.unregisterVideoReceiver();
                }
            } else if (issueType.equals("capture_issue")) {
                if (ImageReceiver.getInstance().isOrderedBroadcast()) {
                    ScreenshotService.unregisterImageReceiver();
                }
            }
        }
        AlredorWidgetScreen.setActive(false);
    }

    public void stopScreenshotService() {
        // The stop intent goes through startService, so the service handles it in onStartCommand.
        application.startService(ScreenshotService.createStopIntent(application));
    }

    public String getIssueType() {
        return issueType;
    }

    public void setIssueType(String type) {
        this.issueType = type;
    }

    public void registerScreenshotCallback() {
        // Handles one image, then unregisters itself, so a new capture needs this called again.
        ScreenshotService.registerImageListener((bitmap, imageFile) -> {
            filePath = imageFile;
            IssueActivity.launch(imageFile, "capture_issue");
            stopScreenshotService();
            ScreenshotService.unregisterImageReceiver();
            AlredorWidgetScreen.setActive(false);
            screenDestroyEvent.onScreenDestroy();
        });
    }

    public void registerRecordingCallback() {
        // The path is stored even when recording fails, but the widget closes only on success, and
        // the listener stays registered.
        ScreenCaptureService.registerVideoListener((videoFile, success) -> {
            filePath = videoFile;
            if (success) {
                stopScreenshotService();
                AlredorWidgetScreen.setActive(false);
                screenDestroyEvent.onScreenDestroy();
            }
        });
    }

    public void logError(String errorMessage) {
        // Errors are shown to the user as a toast.
        AlredorUtils.showToast(errorMessage);
    }

}
