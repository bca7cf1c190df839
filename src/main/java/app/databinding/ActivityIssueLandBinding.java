package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

/**
 * The landscape variant of activity_issue holds the same views, so it binds them the same way.
 */
public class ActivityIssueLandBinding extends ActivityIssueBinding {

    /**
     * Reuses the portrait slot mapping, so the landscape layout must keep the same view ids.
     */
    public ActivityIssueLandBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root);
    }
}
