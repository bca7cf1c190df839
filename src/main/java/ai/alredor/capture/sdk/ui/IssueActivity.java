/*
 * Shows the issue form for an attachment, checks the input and hands the issue to the controller
 * to submit. launch passes the attachment path and issue type as extras; onCreate builds the
 * device information, the form view and the controller, which gets the launching intent and this
 * activity as its DeviceInfoEvent. A submit click clears old errors, validates and only then shows
 * loading and submits; when the screen is destroyed, the controller's stopCapture is called.
 */
package ai.alredor.capture.sdk.ui;

import ai.alredor.capture.sdk.R;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import androidx.databinding.DataBindingUtil;

import app.support.ApplicationHolder;
import app.util.DeviceInformation;

import databinding.IssueFormBinding;

import screen.DeviceInfoEvent;
import screen.IssueController;
import screen.IssueFormView;

/**
 * The issue form: shows the attachment, checks the input and submits the issue.
 */
public class IssueActivity extends Activity implements DeviceInfoEvent {

    /**
     * Static, and within this class only onCreate sets it; nothing here clears it.
     */
    public static boolean isActive = false;

    public DeviceInformation deviceInformation;
    public IssueFormView formView;
    public IssueController controller;

    public static void launch(String attachmentFile, String issueType) {
        Application application = ApplicationHolder.getInstance().getApplication();
        Intent intent = new Intent(application, IssueActivity.class);
        intent.putExtra("attachmentFile", attachmentFile);
        intent.putExtra("issueType", issueType);
        // Started from the application context, so FLAG_ACTIVITY_NEW_TASK is required.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        application.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isActive = true;
        IssueFormBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_issue);
        // Created before the controller, so getDeviceInformation already returns it when the
        // controller receives this activity and runs initialize.
        deviceInformation = new DeviceInformation();
        formView = new IssueFormView(binding);
        controller = new IssueController(getIntent(), getIntent().getStringExtra("issueType"), formView, this);
        controller.initialize();
        binding.submitButton.setOnClickListener(view -> {
            // Errors are cleared first so a message from an earlier attempt does not stay on
            // screen; invalid input stops here with no loading shown and nothing submitted.
            formView.resetErrors();
            if (formView.validateInput()) {
                formView.showLoading();
                controller.submitIssue(this);
            }
        });
        binding.videoButton.setOnClickListener(view -> controller.openAttachment());
    }

    @Override
    public DeviceInformation getDeviceInformation() {
        return deviceInformation;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // stopCapture runs after the activity's own teardown.
        controller.stopCapture();
    }
}
