/*
 * Shows a fixed confirmation layout once an issue is sent; onIssueSubmitted starts it from the
 * application context with FLAG_ACTIVITY_NEW_TASK, which a start from outside an activity needs.
 */
package ai.alredor.capture.sdk.ui;

import ai.alredor.capture.sdk.R;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import androidx.databinding.DataBindingUtil;

import app.support.ApplicationHolder;

/**
 * Tells the user that the issue was sent.
 */
public class OnBoardingScreen extends Activity {

    public static void onIssueSubmitted() {
        Application application = ApplicationHolder.getInstance().getApplication();
        Intent intent = new Intent(application, OnBoardingScreen.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        application.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The returned binding is not kept, since nothing here reads its views.
        DataBindingUtil.setContentView(this, R.layout.activity_on_bording_screen);
    }
}
