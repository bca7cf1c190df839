/*
 * Holds the twelve issue form views as final fields that the constructor fills once;
 * ActivityIssueBinding supplies them from its slot array in this parameter order.
 */
package databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Holds the issue form views that IssueFormView reads.
 */
public abstract class IssueFormBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout attachmentContainer;

  @NonNull
  public final ImageView attachmentPreview;

  @NonNull
  public final EditText descriptionInput;

  @NonNull
  public final FrameLayout descriptionLayout;

  @NonNull
  public final LinearLayout errorLayout;

  @NonNull
  public final TextView errorText;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final LinearLayout submitButton;

  @NonNull
  public final TextView submitText;

  @NonNull
  public final EditText summaryInput;

  @NonNull
  public final TextView summaryLabel;

  @NonNull
  public final TextView videoButton;

  /**
   * Parameters are positional and several share a type (two EditTexts, two FrameLayouts, two
   * LinearLayouts and four TextViews), so swapping summaryInput and descriptionInput, for example,
   * compiles yet makes each field hold the other view.
   */
  public IssueFormBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout attachmentContainer, ImageView attachmentPreview, EditText descriptionInput,
      FrameLayout descriptionLayout, LinearLayout errorLayout, TextView errorText,
      ProgressBar progressBar, LinearLayout submitButton, TextView submitText,
      EditText summaryInput, TextView summaryLabel, TextView videoButton) {
    // The observed field count goes to the base class; ActivityIssueBinding passes 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.attachmentContainer = attachmentContainer;
    this.attachmentPreview = attachmentPreview;
    this.descriptionInput = descriptionInput;
    this.descriptionLayout = descriptionLayout;
    this.errorLayout = errorLayout;
    this.errorText = errorText;
    this.progressBar = progressBar;
    this.submitButton = submitButton;
    this.submitText = submitText;
    this.summaryInput = summaryInput;
    this.summaryLabel = summaryLabel;
    this.videoButton = videoButton;
  }
}
