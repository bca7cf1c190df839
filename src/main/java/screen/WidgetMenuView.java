/*
 * Drives the widget menu panel: it shows and hides the options and recording sections, fills the
 * recording section from ScreenshotController, and wires buttons to open a browser, play the
 * recording, discard it or report it. One shared click listener tells browser from play by
 * comparing the clicked view with the binding's buttons. Discard and report get their own
 * listeners each time populate runs.
 */
package screen;

import android.os.Build;
import android.view.View;

import app.databinding.BaseItemBinding;
import app.support.ApplicationHolder;
import app.util.AlredorUtils;

public class WidgetMenuView {

    public final BaseItemBinding binding;
    public final ScreenshotController alredorScreenController;
    public View.OnClickListener clickListener;


    public WidgetMenuView(BaseItemBinding binding, ScreenshotController controller) {
        // Built before the fields are assigned, but it reads them through WidgetMenuView.this only
        // at click time, when they are set.
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view == WidgetMenuView.this.binding.browserButton) {
                    AlredorUtils.openBrowser(ApplicationHolder.getInstance().getApplication());
                } else if (view == WidgetMenuView.this.binding.playButton) {
                    // Plays whatever path the controller holds at the moment of the click.
                    AlredorUtils.openVideoFile(ApplicationHolder.getInstance().getApplication().getApplicationContext(), WidgetMenuView.this.alredorScreenController.getFilePath());
                }
            }
        };
        this.binding = binding;
        this.alredorScreenController = controller;
        binding.browserButton.setOnClickListener(clickListener);
        binding.playButton.setOnClickListener(clickListener);

        // Hide recorder button if device's SDK version is 21
        hideUnsupportedView();
    }

    public void showPanel() {
        binding.container.setVisibility(View.VISIBLE);
        binding.optionsLayout.setVisibility(View.VISIBLE);
    }

    public void populate() {
        // String.valueOf makes a null name or date show as the text "null".
        binding.fileNameText.setText(String.valueOf(alredorScreenController.getFileName()));
        binding.fileDateText.setText(String.valueOf(alredorScreenController.getFileDate()));
        binding.thumbnail.setImageBitmap(AlredorUtils.createVideoThumbnail(alredorScreenController.getFilePath()));
        // Each populate call sets the discard and report listeners again, replacing the earlier
        // ones.
        bindListeners();
        binding.container.setVisibility(View.VISIBLE);
        binding.recordingLayout.setVisibility(View.VISIBLE);
    }

    public void bindListeners() {
        binding.discardButton.setOnClickListener(view -> {
            // Clears the stored path and swaps the recording section for the options section.
            alredorScreenController.clearSession();
            binding.recordingLayout.setVisibility(View.GONE);
            binding.optionsLayout.setVisibility(View.VISIBLE);

        });

        binding.reportButton.setOnClickListener(view -> {
            alredorScreenController.openRecordedIssue();
        });

    }

    public void hidePanel() {
        binding.container.setVisibility(View.GONE);
        binding.optionsLayout.setVisibility(View.GONE);
    }

    public void hideUnsupportedView() {
        // Exact equality, so only API level 21 hides the button and 22 still shows it.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            binding.recordButton.setVisibility(View.GONE);
        }
    }
}
