package app.util;

import ai.alredor.capture.sdk.model.Auth;
import ai.alredor.capture.sdk.model.IssueContent;
import ai.alredor.capture.sdk.model.IssueModelHolder;

import android.app.Application;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

import network.upload.IssueUploader;

import recording.RecordingStorage;

import retrofit2.Response;

/**
 * log reporter and crash reporter
 */
public class LogReportHandler {

    /**
     * Shared static buffer that each read replaces. It stays null until the first read runs.
     */
    public static StringBuilder logBuffer;

    /**
     * Methode to read logcat
     */

    public static void readLogcat(LogCallback onLogRead) {
        // The catch below covers only starting the task. Failures inside the task are handled by
        // its own catch.
        try {
            Handler handler = new Handler(Looper.getMainLooper());

            // The logcat dump is read on a thread of its own, so the UI is not blocked, and the log
            // is handed back on the main thread.
            new Thread(() -> {
                // Created before the exec, so a failing exec still has a buffer for its message.
                // Each read fills its own buffer, which also replaces the shared one.
                StringBuilder logBuffer = new StringBuilder();
                LogReportHandler.logBuffer = logBuffer;
                try {
                    // "-d" dumps the current log and exits, which lets the read loop reach end of
                    // stream.
                    Process process = Runtime.getRuntime().exec("logcat -d all");
                    InputStreamReader inputStreamReader = new InputStreamReader(process.getInputStream());
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    String line;

                    while ((line = bufferedReader.readLine()) != null) {

                        // Puts the separator before each line, so the result starts with a line
                        // break.
                        logBuffer.append(System.lineSeparator()).append(line);

                    }
                    String log = logBuffer.toString();
                    handler.post(() -> onLogRead.onLogRead(log));
                    inputStreamReader.close();
                    process.destroy();

                } catch (IOException e) {
                    // If the exec call itself fails, the log holds only the error message.
                    logBuffer.append(StringUtils.isBlank(e.getMessage()) ? "Exception message is empty" : e.getMessage());
                    String log = logBuffer.toString();
                    handler.post(() -> onLogRead.onLogRead(log));
                }
            }).start();


        } catch (Exception e) {
            Log.e(LogReportHandler.class.getSimpleName(), StringUtils.isBlank(e.getMessage()) ? "Exception message is empty" : e.getMessage(), e);
        }
    }

    /**
     * Methode to store and report crash information
     */

    public static void reportCrash(Application application, Throwable throwable) {
        // Returns null when the file could not be written, and that null is passed on to
        // IssueContent.
        String attachmentFile = saveCrashFile(application, throwable);

        IssueUploader issueUploader = new IssueUploader();
        DeviceInformation deviceInfo = new DeviceInformation();
        // Must run before building the content, because the title reads the app name that this
        // call sets.
        deviceInfo.collectDeviceInfo();
        IssueContent issueContent = new IssueContent(attachmentFile, "Issue By System - Crash - " + IssueModelHolder.getInstance().getAppName(), "Issue By System - Crash - " + IssueModelHolder.getInstance().getAppName(), "crash_issue");
        issueUploader.initialize(issueContent, deviceInfo);
        issueUploader.requestAuth(new IssueUploader.ApiCallback() {
            @Override
            public void onSuccess(Response<Auth> response) {
                SecurePreferences securePreferences = new SecurePreferences(application);
                // The stored crash is cleared only once authentication succeeds. On error it
                // stays, so it can be reported again.
                securePreferences.clearCrashException();
            }

            @Override
            public void onError(String errorMessage) {
                Log.e(LogReportHandler.class.getSimpleName(), "Network request failed");
            }
        });
    }

    /**
     * Methode to store crash information
     *
     * @return path of the crash file, or null if it could not be written
     */

    public static String saveCrashFile(Application application, Throwable throwable) {
        // The crash file name is fixed, so each crash overwrites the previous file.
        String pathname = RecordingStorage.getStorageDirectory(application.getApplicationContext(), "/Alredor/crash/");

        String absolutePath = null;

        String filePath = pathname +
                "crashFile.txt";

        // try-with-resources closes the writer, also when the write fails.
        try (FileWriter fileWriter = new FileWriter(filePath)) {

            fileWriter.append(formatStackTrace(throwable));
            fileWriter.flush();

            absolutePath = filePath;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return absolutePath;
    }

    /**
     * Recursive: each cause is appended after a "Caused By:" marker. A cause chain that loops back
     * on itself would recurse without end.
     */
    public static String formatStackTrace(Throwable throwable) {
        StringBuilder strStackTrace = new StringBuilder();
        strStackTrace.append("\nStack Trace |").append(throwable.toString());
        try {
            for (StackTraceElement message : throwable.getStackTrace()) {
                strStackTrace.append("\n").append(message.toString());
            }
            // For suppressed exceptions, only their own frames are written, not their causes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                Throwable[] suppressed = throwable.getSuppressed();
                if (suppressed.length > 0) {
                    strStackTrace.append("\nSuppressed |");
                    for (Throwable thr : suppressed) {
                        strStackTrace.append("\n").append(thr.toString());
                        for (StackTraceElement message : thr.getStackTrace()) {
                            strStackTrace.append("\n").append(message.toString());
                        }
                    }
                }
            }
            if (throwable.getCause() != null) {
                strStackTrace.append("\nCaused By:");
                strStackTrace.append(formatStackTrace(throwable.getCause()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strStackTrace.toString();
    }

    public interface LogCallback {
        void onLogRead(String logContent);
    }
}
