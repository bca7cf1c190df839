/*
 * Binds a capture list item layout that has no variables and no observed fields: mapBindings
 * locates the views, the superclass receives them as typed references, and the dirty-flag cycle
 * only tracks whether a rebind is pending. invalidateAll marks the binding dirty and schedules a
 * rebind; executeBindings then just clears the flags, since there is no data to push into the
 * views.
 */
package app.databinding;

import ai.alredor.capture.sdk.R;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class CaptureItemBinding extends BaseItemBinding  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.linear_container, 2);
        sViewsWithIds.put(R.id.linear_container_unissued, 3);
        sViewsWithIds.put(R.id.image_attachment_unissued, 4);
        sViewsWithIds.put(R.id.linear_playvideo_btn_unissued, 5);
        sViewsWithIds.put(R.id.text_file_name, 6);
        sViewsWithIds.put(R.id.text_created, 7);
        sViewsWithIds.put(R.id.text_unissued_no, 8);
        sViewsWithIds.put(R.id.text_unissued_yes, 9);
        sViewsWithIds.put(R.id.linear_container_option, 10);
        sViewsWithIds.put(R.id.linear_onCapture, 11);
        sViewsWithIds.put(R.id.linear_onRecord, 12);
    }

    public CaptureItemBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Thirteen slots cover indices 0 through 12, the highest index used by the casts below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    public CaptureItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[4]
            , (android.widget.LinearLayout) bindings[2]
            , (androidx.cardview.widget.CardView) bindings[10]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.LinearLayout) bindings[11]
            , (android.widget.LinearLayout) bindings[12]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[9]
            );
        // Clears these views' tags once the views are held in fields.
        this.browserButton.setTag(null);
        this.rootLayout.setTag(null);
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

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Accepts any variable ID and reports success without storing anything, since the layout
     * declares no variables.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }


    /**
     * Takes and resets the dirty flags under the lock so a concurrent invalidateAll is not lost;
     * with no bindings, the value read here is not used further.
     */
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
