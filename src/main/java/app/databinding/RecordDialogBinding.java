/*
 * Binds the record dialog layout, which has no variables: mapBindings resolves five views into an
 * array and the constructor casts them into the base class fields. The dirty-flag methods only
 * track whether a rebind is pending, and executeBindings has nothing to push, so it just clears
 * the flags.
 */
package app.databinding;

import ai.alredor.capture.sdk.R;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class RecordDialogBinding extends RecordDialogBaseBinding  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // IDs map to slots 1 to 4; slot 0 is not listed, so the root LinearLayout is found through
        // its binding tag.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.linear_container, 1);
        sViewsWithIds.put(R.id.text_recording_count, 2);
        sViewsWithIds.put(R.id.card_record_select, 3);
        sViewsWithIds.put(R.id.card_record_cancel, 4);
    }

    public RecordDialogBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    public RecordDialogBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Array order must match the base constructor's parameter order: slot 4 is the cancel card
        // and slot 3 the select card, the reverse of their table order.
        super(bindingComponent, root, 0
            , (androidx.cardview.widget.CardView) bindings[4]
            , (androidx.cardview.widget.CardView) bindings[3]
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.TextView) bindings[2]
            );
        // Clears the root layout's tag after mapBindings has read it.
        this.layout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1l;
        }
        requestRebind();
    }

    /**
     * True until executeBindings has run after the latest invalidateAll.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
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
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
