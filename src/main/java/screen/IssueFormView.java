/*
 * Manages the issue form's widgets: it restyles the summary field and submit button as the user
 * types, validates input before submitting, toggles the loading state and shows the attachment
 * preview. The normal and error border Drawables are loaded once from the application context and
 * reused across calls. IssueController calls into it for the summary and description text, error
 * messages, loading state, attachment preview and closing the screen.
 */
package screen;

import ai.alredor.capture.sdk.R;
import ai.alredor.capture.sdk.ui.IssueActivity;
import ai.alredor.capture.sdk.ui.OnBoardingScreen;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import androidx.core.content.ContextCompat;

import databinding.IssueFormBinding;
import app.support.ApplicationHolder;
import app.util.AlredorUtils;

/**
 * Handles the form views of the IssueActivity screen
 * and provides the entered data.
 */
public class IssueFormView {

    public final Context context;
    public final IssueFormBinding binding;
    public final Drawable normalBorder;
    public final Drawable errorBorder;

    // Summary input field listener
    public TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            // Have to implement its method though we don't need it
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            // This holds for every length, so the valid styling is applied first and the next
            // check overrides it only for empty text.
            if (charSequence.length() >= 0) {
                binding.summaryLabel.setTextColor(ContextCompat.getColor(context, R.color.black));
                binding.summaryInput.setBackground(normalBorder);
                binding.submitButton.setBackground(ContextCompat.getDrawable(context, R.drawable.ripple_background_button));
            }

            // Uses the raw length, so a summary of only spaces counts as non-empty here even
            // though validateInput trims it and rejects it.
            if (charSequence.length() == 0) {
                binding.summaryLabel.setTextColor(ContextCompat.getColor(context, R.color.redpenred));
                binding.summaryInput.setBackground(errorBorder);
                binding.submitButton.setBackground(ContextCompat.getDrawable(context, R.drawable.border_button_field_grey));
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Have to implement its method though we don't need it
        }
    };

    public IssueFormView(IssueFormBinding binding) {
        this.context = ApplicationHolder.getInstance().getApplication().getApplicationContext();
        this.binding = binding;
        this.normalBorder = ContextCompat.getDrawable(context, R.drawable.border_edit_field);
        this.errorBorder = ContextCompat.getDrawable(context, R.drawable.border_edit_field_red);
        // Attached once at construction, so the styling updates on every edit.
        binding.summaryInput.addTextChangedListener(textWatcher);
    }

    public void showEmptySummaryError() {
        // Trimmed, so a summary of only spaces counts as empty.
        String enteredText = binding.summaryInput.getText().toString().trim();
        if (TextUtils.isEmpty(enteredText)) {
            binding.summaryLabel.setTextColor(ContextCompat.getColor(context, R.color.redpenred));
            // Only the summary gets the error border; the description area keeps the normal one.
            showFieldError(R.string.empty_summary, View.VISIBLE, errorBorder, normalBorder);
        }
    }

    /**
     * Hides the error area, sets its text to the empty string resource and returns both fields to
     * the normal border.
     */
    public void resetErrors() {
        binding.errorLayout.setVisibility(View.GONE);
        showFieldError(R.string.empty, View.GONE, normalBorder, normalBorder);
    }

    /**
     * Sets the message, error visibility and both borders together so they stay in step.
     */
    public void showFieldError(int messageId, int errorVisibility, Drawable summaryBorder, Drawable descriptionBorder) {
        binding.errorText.setText(messageId);
        binding.errorLayout.setVisibility(errorVisibility);
        binding.summaryInput.setBackground(summaryBorder);
        binding.descriptionLayout.setBackground(descriptionBorder);
    }

    /**
     * Checks that the network is available and the summary is not empty
     *
     * @return true if the input can be submitted
     */
    public boolean validateInput() {
        // Network is checked first, so offline with an empty summary shows only the network
        // message.
        if (!AlredorUtils.isNetworkAvailable(context)) {
            showErrorMessage("Internet not available");
            return false;
        }

        String enteredText = binding.summaryInput.getText().toString().trim();
        if (TextUtils.isEmpty(enteredText)) {
            showEmptySummaryError();
            return false;
        }

        return true;
    }

    /**
     * Changes only the error text and its visibility, leaving the borders as they are.
     */
    public void showErrorMessage(String errorMessage) {
        binding.errorText.setText(errorMessage);
        binding.errorLayout.setVisibility(View.VISIBLE);
    }

    public void closeAfterSubmit(IssueActivity issueActivity) {
        // The attachment is hidden before the activity finishes, and onboarding is told about the
        // submission afterwards.
        binding.attachmentContainer.setVisibility(View.GONE);
        issueActivity.finish();
        OnBoardingScreen.onIssueSubmitted();
    }

    /**
     * Restores the enabled button look and swaps the progress bar back for the label; showLoading
     * does the reverse.
     */
    public void hideLoading() {
        binding.submitButton.setBackground(ContextCompat.getDrawable(context, R.drawable.ripple_background_button));
        binding.progressBar.setVisibility(View.GONE);
        binding.submitText.setVisibility(View.VISIBLE);
    }

    public void showLoading() {
        binding.submitButton.setBackground(ContextCompat.getDrawable(context, R.drawable.border_button_field_grey));
        binding.submitText.setVisibility(View.GONE);
        binding.progressBar.setVisibility(View.VISIBLE);
    }

    public String getSummary() {
        return binding.summaryInput.getText().toString().trim();
    }

    public String getDescription() {
        return binding.descriptionInput.getText().toString().trim();
    }

    public void showAttachment(String attachmentPath, int containerVisibility, int videoButtonVisibility, String issueType) {
        // Only capture_issue decodes the file as an image; any other type, including an empty one,
        // gets a video thumbnail. A null type throws NullPointerException.
        if (issueType.equals("capture_issue")) {
            binding.attachmentPreview.setImageBitmap(AlredorUtils.loadBitmap(attachmentPath));
        } else {
            binding.attachmentPreview.setImageBitmap(AlredorUtils.createVideoThumbnail(attachmentPath));
        }
        binding.attachmentContainer.setVisibility(containerVisibility);
        binding.videoButton.setVisibility(videoButtonVisibility);
    }
}
