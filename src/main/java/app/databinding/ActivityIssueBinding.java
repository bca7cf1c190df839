/*
 * Binds the issue form layout to the view fields of IssueFormBinding. The static table maps each
 * view id to a slot of the array that mapBindings fills from the inflated views, and the
 * constructor passes those slots to the parent in its field order. The layout has no variables or
 * observed fields, so the dirty flag is only raised by invalidateAll and cleared by
 * executeBindings.
 */
package app.databinding;

import ai.alredor.capture.sdk.R;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import databinding.IssueFormBinding;

public class ActivityIssueBinding extends IssueFormBinding  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // Each value is a slot in the bindings array. Slot 0, the root, has no id entry.
        sViewsWithIds = new SparseIntArray();
        // Ids take slots 1 to 12; the constructor picks views by these numbers, so changing a
        // number here means changing it there too.
        sViewsWithIds.put(R.id.summary_label, 1);
        sViewsWithIds.put(R.id.summary_input, 2);
        sViewsWithIds.put(R.id.description_layout, 3);
        sViewsWithIds.put(R.id.description_input, 4);
        sViewsWithIds.put(R.id.error_layout, 5);
        sViewsWithIds.put(R.id.error_text, 6);
        sViewsWithIds.put(R.id.attachment_container, 7);
        sViewsWithIds.put(R.id.attachment_preview, 8);
        sViewsWithIds.put(R.id.video_button, 9);
        sViewsWithIds.put(R.id.submit_button, 10);
        sViewsWithIds.put(R.id.submit_text, 11);
        sViewsWithIds.put(R.id.progress_bar, 12);
    }

    public ActivityIssueBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 13 slots: the root in slot 0 plus the 12 ids above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    public ActivityIssueBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero observed fields, then the slots in the parent's parameter order; for example slot 7
        // from attachment_container becomes attachmentContainer and slot 9 from video_button
        // becomes videoButton.
        super(bindingComponent, root, 0
            , (android.widget.FrameLayout) bindings[7]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.EditText) bindings[4]
            , (android.widget.FrameLayout) bindings[3]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (android.widget.ProgressBar) bindings[12]
            , (android.widget.LinearLayout) bindings[10]
            , (android.widget.TextView) bindings[11]
            , (android.widget.EditText) bindings[2]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[9]
            );
        ((android.view.View) bindings[0]).setTag(null);
        // After the root's tag is cleared above, setRootTag marks the root as bound by this
        // object.
        setRootTag(root);
        // mDirtyFlags starts as all ones when this object's fields are initialised; this call
        // lowers it to 1 and asks for a rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Written under the object lock, the same lock hasPendingBindings and
                // executeBindings take to read it.
                mDirtyFlags = 0x1l;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero value, including the all-ones starting value, counts as pending.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }


    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are read and zeroed in one locked step; with no variables there is nothing
            // to bind afterwards.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
