package ai.alredor.capture.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.alredor.capture.sdk.R;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;

import app.support.ApplicationHolder;
import app.util.SecurePreferences;
import backend.BackendStandIn;
import databinding.IssueFormBinding;
import network.upload.RetrofitClientFactory;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import support.Idle;

@RunWith(RobolectricTestRunner.class)
public class IssueActivityTest {

    private final Application application = RuntimeEnvironment.getApplication();
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        ApplicationHolder.init(application);
        backend = new BackendStandIn("widget-1");
        System.setProperty("alredor.api.url", backend.baseUrl());
        RetrofitClientFactory.sdkConfig = null;
        setNetwork(true);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private void setNetwork(boolean wifi) {
        ConnectivityManager connectivity = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        if (wifi) {
            shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        }
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    }

    private File file(String name) throws Exception {
        File file = new File(application.getExternalFilesDir(null), name);
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        return file;
    }

    private IssueActivity open(File attachment, String issueType) {
        IssueActivity.launch(attachment.getPath(), issueType);
        Intent intent = shadowOf(application).getNextStartedActivity();
        return Robolectric.buildActivity(IssueActivity.class, intent).setup().get();
    }

    private int labelColor(IssueFormBinding binding) {
        return binding.summaryLabel.getCurrentTextColor();
    }

    @Test
    public void theFormShowsAScreenshotOrARecordingWithItsPlayButton() throws Exception {
        IssueFormBinding shot = open(file("shot.png"), "capture_issue").formView.binding;
        assertEquals(View.VISIBLE, shot.attachmentContainer.getVisibility());
        assertNotNull(shot.attachmentPreview.getDrawable());
        assertEquals(View.GONE, shot.videoButton.getVisibility());

        File video = file("clip.mp4");
        IssueFormBinding recording = open(video, "record_issue").formView.binding;
        assertEquals(View.VISIBLE, recording.videoButton.getVisibility());
        recording.videoButton.performClick();
        Intent play = shadowOf(application).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(video.getPath(), play.getDataString());
    }

    @Test
    public void anEmptySummaryOrNoNetworkSendsNothing() throws Exception {
        IssueActivity activity = open(file("shot.png"), "capture_issue");
        IssueFormBinding binding = activity.formView.binding;

        binding.summaryInput.setText("   ");
        binding.submitButton.performClick();
        assertEquals(application.getColor(R.color.redpenred), labelColor(binding));
        assertSame(activity.formView.errorBorder, binding.summaryInput.getBackground());
        assertFalse(activity.controller.submitting);

        binding.summaryInput.setText("Crash on save");
        assertEquals(application.getColor(R.color.black), labelColor(binding));

        setNetwork(false);
        binding.submitButton.performClick();
        assertEquals(View.VISIBLE, binding.errorLayout.getVisibility());
        assertEquals("Internet not available", binding.errorText.getText().toString());
        assertFalse(activity.controller.submitting);
    }

    @Test
    public void aSubmittedIssueClosesTheFormAndOpensTheConfirmation() throws Exception {
        new SecurePreferences(application).setWidgetId("widget-1");
        IssueActivity activity = open(file("shot.png"), "capture_issue");
        activity.formView.binding.summaryInput.setText("Crash on save");

        activity.formView.binding.submitButton.performClick();
        assertEquals(View.VISIBLE, activity.formView.binding.progressBar.getVisibility());
        Idle.until(activity::isFinishing);

        assertEquals("Crash on save", backend.issues().get(0).get("summary").getAsString());
        Intent confirmation = shadowOf(application).getNextStartedActivity();
        assertEquals(OnBoardingScreen.class.getName(), confirmation.getComponent().getClassName());
        Robolectric.buildActivity(OnBoardingScreen.class, confirmation).setup();
    }

    @Test
    public void aRefusedIssueShowsTheMessageAndCanBeSentAgain() throws Exception {
        new SecurePreferences(application).setWidgetId("widget-2");
        IssueActivity activity = open(file("shot.png"), "capture_issue");
        IssueFormBinding binding = activity.formView.binding;
        binding.summaryInput.setText("Crash on save");

        binding.submitButton.performClick();
        Idle.until(() -> binding.errorLayout.getVisibility() == View.VISIBLE);

        assertEquals("Unauthorized", binding.errorText.getText().toString());
        assertEquals(View.VISIBLE, binding.submitText.getVisibility());
        assertFalse(activity.controller.submitting);
        assertTrue(backend.issues().isEmpty());
    }
}
