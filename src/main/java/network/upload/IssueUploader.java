/*
 * Sends an issue report to the backend as a chain of asynchronous Retrofit calls in which each
 * success callback starts the next step, so the steps run strictly in order and any failure stops
 * the chain. initialize must run first to build the API client, the widget payload and the capture
 * File, and requestAuth must start the chain because it stores the callback every step reports to.
 * Steps hand data forward through fields holding the log and diagnostics file paths, and through
 * SecurePreferences, which holds each file's presigned upload URL and attachment ID until the
 * upload and submit steps read them. Only a successful final submit reaches onSuccess; every other
 * outcome goes through reportFailure.
 */
package network.upload;

import ai.alredor.capture.sdk.model.Auth;
import ai.alredor.capture.sdk.model.Diagnostics;
import ai.alredor.capture.sdk.model.IssueContent;
import ai.alredor.capture.sdk.model.IssueModelHolder;

import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import app.util.DeviceInformation;
import app.util.DiagnosticsFactory;
import app.util.LogReportHandler;
import app.util.SecurePreferences;

import app.support.ApplicationHolder;

import api.AlredorApi;

import recording.RecordingStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Handles uploading an issue's attachment, system logs and diagnostics
 * as a multi-step asynchronous chain: authenticate -> get upload URLs -> upload files -> create issue.
 */
public class IssueUploader {

    public IssueContent issueContent;
    public AlredorApi apiService;
    public SecurePreferences sessionHelper;
    public Application application;
    /**
     * Set by requestAuth and used by reportFailure and finishIssue, so it must be set before any
     * step's callback fires.
     */
    public ApiCallback callback;
    public File captureFile;
    public DeviceInformation deviceInfo;
    /**
     * Written inside the logcat callback of prepareSystemLogs and read again by uploadLogFile to
     * open the same file.
     */
    public String logFilePath;
    public String diagnosticsFilePath;
    /**
     * JSON body for authenticate, holding only the widget ID read during initialize.
     */
    public JsonObject widgetPayload;

    public interface ApiCallback {
        void onSuccess(Response<Auth> response);
        void onError(String message);
    }

    /**
     * The package name becomes the site-origin header of every API request; content.getFileName()
     * is treated as a path to the capture on disk.
     */
    public void initialize(IssueContent content, DeviceInformation deviceInfo) {
        this.issueContent = content;
        this.application = ApplicationHolder.getInstance().getApplication();

        Retrofit retrofit = RetrofitClientFactory.createApiClient(application.getPackageName());
        this.apiService = retrofit.create(AlredorApi.class);
        this.sessionHelper = new SecurePreferences(application);

        widgetPayload = new JsonObject();
        widgetPayload.addProperty("widgetId", sessionHelper.getWidgetId());

        captureFile = new File(content.getFileName());

        this.deviceInfo = deviceInfo;
    }

    /** Entry point — starts the upload chain with authentication and returns result via callback. */
    public void requestAuth(ApiCallback onApiResponse) {
        this.callback = onApiResponse;
        apiService.authenticate(widgetPayload).enqueue(new Callback<Auth>() {
            @Override
            public void onResponse(@NonNull Call<Auth> call, @NonNull Response<Auth> response) {
                // Continues only on a 2xx status with a jwt in the body; otherwise the HTTP reason
                // phrase is reported.
                if (response.isSuccessful() && Objects.requireNonNull(response.body()).jwt != null) {
                    // The token is stored statically with a JWT prefix; the API client's
                    // interceptor reads it on every request, so all later calls carry it.
                    RetrofitClientFactory.setJwtToken("JWT " + response.body().jwt);
                    Log.d("RESPONSE : ",response.body().toString());
                    requestAttachmentUrl();
                } else {
                    reportFailure(response.message());
                }
            }
            @Override
            public void onFailure(@NonNull Call<Auth> call, @NonNull Throwable t) {
                reportFailure(t.getMessage());
            }
        });
    }

    /** Step 2: request a presigned URL for the capture attachment. */
    public final void requestAttachmentUrl() {
        // Only the file name, not its path, is sent when asking for the capture's presigned URL.
        apiService.requestPresignedUrl(sessionHelper.getWidgetId(), captureFile.getName()).enqueue(new Callback<Auth>() {
            @Override
            public void onResponse(@NonNull Call<Auth> call, @NonNull Response<Auth> response) {
                // All three of fileName, uploadURL and attachmentId are required; a response
                // missing any of them ends the chain.
                if (!(response.isSuccessful() && Objects.requireNonNull(response.body()).fileName != null && response.body().uploadURL != null
                        && response.body().attachmentId != null)) {
                    reportFailure(response.message());
                    return;
                }
                // Stored under the capture keys: uploadCapture later reads the upload URL and
                // submitIssue the attachment ID.
                sessionHelper.setFilename(response.body().fileName);
                sessionHelper.setUploadUrl(response.body().uploadURL);
                sessionHelper.setAttachmentId(response.body().attachmentId);
                prepareSystemLogs();
            }
            @Override
            public void onFailure(@NonNull Call<Auth> call, @NonNull Throwable t) {
                reportFailure(t.getMessage());
            }
        });
    }

    /** Step 3: collect system logs and write them to disk. */
    public final void prepareSystemLogs() {
        // Log collection is asynchronous, so the next step is started from inside its callback
        // rather than after this call returns.
        LogReportHandler.readLogcat(logData -> {
            // Logs are written into the same json storage directory as the diagnostics file.
            String storageDir = RecordingStorage.getStorageDirectory(application.getApplicationContext(), "/Acme/json/");
            // logFilePath is set here, before requestLogUrl reads it.
            this.logFilePath = RecordingStorage.writeLogFile("log", storageDir, logData, ".log");
            Log.d("TAGD", "preparingSystemLogs: " + logFilePath);
            requestLogUrl();
        });
    }

    /** Step 4: request a presigned URL for the log attachment. */
    public final void requestLogUrl() {
        // Rebuilds the File from the path saved in step 3 so that only its name is sent.
        File logFile = new File(logFilePath);
        apiService.requestPresignedUrl(sessionHelper.getWidgetId(), logFile.getName()).enqueue(new Callback<Auth>() {
            @Override
            public void onResponse(@NonNull Call<Auth> call, @NonNull Response<Auth> response) {
                if (!(response.isSuccessful() && Objects.requireNonNull(response.body()).fileName != null && response.body().uploadURL != null
                        && response.body().attachmentId != null)) {
                    reportFailure(response.message());
                    return;
                }
                // Separate log keys keep these values from overwriting the capture's URL and ID
                // stored in step 2.
                sessionHelper.setLogFilename(response.body().fileName);
                sessionHelper.setLogUploadUrl(response.body().uploadURL);
                sessionHelper.setLogAttachmentId(response.body().attachmentId);
                prepareDiagnostics();
            }
            @Override
            public void onFailure(@NonNull Call<Auth> call, @NonNull Throwable t) {
                reportFailure(t.getMessage());
            }
        });
    }

    /** Step 5: build diagnostics report and write to disk. */
    public final void prepareDiagnostics() {
        // diagnosticsFilePath must be set before requestDiagnosticsUrl builds a File from it.
        Diagnostics diagnostics = DiagnosticsFactory.buildDiagnostics();
        String diagnosticsJson = new Gson().toJson(diagnostics);
        String storageDir = RecordingStorage.getStorageDirectory(application.getApplicationContext(), "/Acme/json/");

        this.diagnosticsFilePath = RecordingStorage.writeJsonFile("diagnostic", storageDir, diagnosticsJson, ".json");
        Log.d("TAGD", "preparingDiagnostics: JSON" + diagnosticsJson);
        Log.d("TAGD", "preparingDiagnostics: " + diagnosticsFilePath);
        // Unlike the log step, diagnostics are built and written synchronously, so the URL request
        // follows directly.
        requestDiagnosticsUrl();
    }

    /** Step 6: request a presigned URL for the diagnostics attachment. */
    public final void requestDiagnosticsUrl() {
        File diagnosticsFile = new File(diagnosticsFilePath);
        apiService.requestPresignedUrl(sessionHelper.getWidgetId(), diagnosticsFile.getName()).enqueue(new Callback<Auth>() {
            @Override
            public void onResponse(@NonNull Call<Auth> call, @NonNull Response<Auth> response) {
                if (!(response.isSuccessful() && Objects.requireNonNull(response.body()).fileName != null && response.body().uploadURL != null
                        && response.body().attachmentId != null)) {
                    reportFailure(response.message());
                    return;
                }
                // Diagnostic keys form the third set; by this point all three presigned URLs and
                // attachment IDs are stored.
                sessionHelper.setDiagnosticFilename(response.body().fileName);
                sessionHelper.setDiagnosticUploadUrl(response.body().uploadURL);
                sessionHelper.setDiagnosticAttachmentId(response.body().attachmentId);
                uploadCapture();
            }
            @Override
            public void onFailure(@NonNull Call<Auth> call, @NonNull Throwable t) {
                reportFailure(t.getMessage());
            }
        });
    }

    /** Step 7: upload the captured attachment file. */
    public final void uploadCapture() {
        // A missing capture file ends the chain with a generic message before any upload starts.
        if (captureFile.exists()) {
            // The upload client takes its base URL from the host of the stored upload URL,
            // separate from the API client and without its auth headers.
            AlredorApi uploadApi = RetrofitClientFactory.createUploadClient(application).create(AlredorApi.class);
            // capture_issue maps to image/jpeg, record_issue to video/mp4, log to text/plain, and
            // anything else to text/json.
            RequestBody filePart = buildFilePart(issueContent.getIssueType(), captureFile);
            // The full presigned URL saved in step 2 is the target; success moves on to the log
            // upload.
            uploadApi.uploadFile(sessionHelper.getUploadUrl(), filePart).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        uploadLogFile();
                        return;
                    }
                    reportFailure(response.message());
                }
                @Override
                public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                    reportFailure(t.getMessage());
                }
            });
        } else {
            reportFailure("Something went wrong");
        }
    }

    /** Step 8: upload the log file. */
    public final void uploadLogFile() {
        // The upload client is built before the existence check, so it is created even when the
        // file is missing.
        AlredorApi uploadApi = RetrofitClientFactory.createUploadClient(application).create(AlredorApi.class);
        File logFile = new File(logFilePath);

        if (logFile.exists()) {
            // The literal "log" makes buildFilePart send this file as text/plain.
            RequestBody filePart = buildFilePart("log", logFile);
            // Uses the log upload URL saved in step 4; success continues with the diagnostics
            // upload.
            uploadApi.uploadFile(sessionHelper.getLogUploadUrl(), filePart).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        uploadDiagnosticsFile();
                        return;
                    }
                    reportFailure(response.message());
                }
                @Override
                public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                    reportFailure(t.getMessage());
                }
            });
        } else {
            reportFailure("Something went wrong");
        }
    }

    /** Step 9: upload the diagnostics file. */
    public final void uploadDiagnosticsFile() {
        AlredorApi uploadApi = RetrofitClientFactory.createUploadClient(application).create(AlredorApi.class);
        File diagnosticsFile = new File(diagnosticsFilePath);

        if (diagnosticsFile.exists()) {
            // "issueType" matches none of the named cases in buildFilePart, so the diagnostics
            // file goes out as text/json.
            RequestBody filePart = buildFilePart("issueType", diagnosticsFile);
            uploadApi.uploadFile(sessionHelper.getDiagnosticUploadUrl(), filePart).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        // All three uploads are done here, so the issue can reference their
                        // attachment IDs.
                        submitIssue();
                        return;
                    }
                    reportFailure(response.message());
                }
                @Override
                public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                    reportFailure(t.getMessage());
                }
            });
        } else {
            reportFailure("Something went wrong");
        }
    }

    /** Creates a request body whose media type depends on the issue type string. */
    public final RequestBody buildFilePart(String issueType, File file) {
        // Matches are exact and case-sensitive, so "Capture_Issue" falls through to text/json, and
        // a null issueType throws before any match; the body streams the file from disk when the
        // request is sent.
        if (issueType.equals("capture_issue"))
            return RequestBody.create(file, MediaType.parse("image/jpeg"));
        else if (issueType.equals("record_issue"))
            return RequestBody.create(file, MediaType.parse("video/mp4"));
        else if (issueType.equals("log"))
            return RequestBody.create(file, MediaType.parse("text/plain"));
        else
            return RequestBody.create(file, MediaType.parse("text/json"));
    }

    /** Step 10: assemble the final issue payload and attachment list, then submit. */
    public final void submitIssue() {
        // Calls collectDeviceInfo on the DeviceInformation passed to initialize before the issue
        // payload is filled in.
        deviceInfo.collectDeviceInfo();
        // The issue is assembled on the shared IssueModelHolder instance, with status fixed to
        // READ and labels reset to an empty list.
        IssueModelHolder.getInstance().setStatus("READ");
        IssueModelHolder.getInstance().setSummary(issueContent.getSummaryText());
        IssueModelHolder.getInstance().setDescription(issueContent.getDescriptionText());
        IssueModelHolder.getInstance().setLabels(new ArrayList<>());
        // Attachment IDs go in upload order: capture, log, diagnostics.
        ArrayList<String> attachments = new ArrayList<>();
        attachments.add(sessionHelper.getAttachmentId());
        attachments.add(sessionHelper.getLogAttachmentId());
        attachments.add(sessionHelper.getDiagnosticAttachmentId());
        IssueModelHolder.getInstance().setNewAttachments(attachments);
        finishIssue();
    }

    /** Step 11: submit the finalized issue to the API. */
    public final void finishIssue() {
        // The singleton itself is the request body, sent under the widget ID.
        apiService.submitIssue(sessionHelper.getWidgetId(), IssueModelHolder.getInstance()).enqueue(new Callback<Auth>() {
            @Override
            public void onResponse(@NonNull Call<Auth> call, @NonNull Response<Auth> response) {
                if (response.isSuccessful()) {
                    // The only path that reports success; it hands over the raw submit response.
                    callback.onSuccess(response);
                    return;
                }
                reportFailure(response.message());
            }
            @Override
            public void onFailure(@NonNull Call<Auth> call, @NonNull Throwable t) {
                reportFailure(t.getMessage());
            }
        });
    }

    /**
     * Logs the message and forwards it to onError; if onError throws, it is called once more with
     * a generic message, and an exception from that second call propagates.
     */
    public final void reportFailure(String errorMessage) {
        try {
            Log.e("TAGD", "onFailureCall: " + errorMessage);
            callback.onError(errorMessage);
        } catch (Exception e) {
            callback.onError("Something went wrong");
        }
    }
}
