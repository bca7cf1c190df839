/*
 * Holds the thirteen views of the widget screen as final fields that the constructor fills once
 * from its arguments; the widget screen sets its click listeners on captureButton and
 * recordButton.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.databinding.ViewDataBinding;

/**
 * Holds the widget screen views, in the order that CaptureItemBinding passes them.
 */
public abstract class BaseItemBinding extends ViewDataBinding {
  @NonNull
  public final ImageView thumbnail;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final CardView optionsLayout;

  @NonNull
  public final LinearLayout recordingLayout;

  @NonNull
  public final LinearLayout captureButton;

  @NonNull
  public final LinearLayout recordButton;

  @NonNull
  public final LinearLayout playButton;

  @NonNull
  public final LinearLayout browserButton;

  @NonNull
  public final RelativeLayout rootLayout;

  @NonNull
  public final TextView fileDateText;

  @NonNull
  public final TextView fileNameText;

  @NonNull
  public final TextView discardButton;

  @NonNull
  public final TextView reportButton;

  /**
   * Views are passed by position, and several parameters share a type, such as the four TextViews
   * at the end, so swapping two of them would still compile but store the wrong views.
   */
  public BaseItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView thumbnail, LinearLayout container, CardView optionsLayout,
      LinearLayout recordingLayout, LinearLayout captureButton, LinearLayout recordButton,
      LinearLayout playButton, LinearLayout browserButton, RelativeLayout rootLayout,
      TextView fileDateText, TextView fileNameText, TextView discardButton,
      TextView reportButton) {
    // The base class must be set up before any field is assigned.
    super(_bindingComponent, _root, _localFieldCount);
    this.thumbnail = thumbnail;
    this.container = container;
    this.optionsLayout = optionsLayout;
    this.recordingLayout = recordingLayout;
    this.captureButton = captureButton;
    this.recordButton = recordButton;
    this.playButton = playButton;
    this.browserButton = browserButton;
    this.rootLayout = rootLayout;
    this.fileDateText = fileDateText;
    this.fileNameText = fileNameText;
    this.discardButton = discardButton;
    this.reportButton = reportButton;
  }
}
