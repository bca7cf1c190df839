/*
 * Declares the typed view fields for the record dialog layout, which a generated subclass fills
 * from its mapped views.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.databinding.ViewDataBinding;

public abstract class RecordDialogBaseBinding extends ViewDataBinding {
  @NonNull
  public final CardView cardRecordCancel;

  @NonNull
  public final CardView cardRecordSelect;

  @NonNull
  public final LinearLayout layout;

  @NonNull
  public final TextView textRecordingCount;

  /**
   * _localFieldCount is passed straight to ViewDataBinding, which sizes its observable-field
   * tracking from it; the subclass passes 0.
   */
  public RecordDialogBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CardView cardRecordCancel, CardView cardRecordSelect, LinearLayout layout,
      LinearLayout linearContainer, TextView textRecordingCount) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cardRecordCancel = cardRecordCancel;
    this.cardRecordSelect = cardRecordSelect;
    this.layout = layout;
    this.textRecordingCount = textRecordingCount;
  }
}
