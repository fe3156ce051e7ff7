/*
 * Binds the confirmation dialog layout, which has no variables or expressions. The public
 * constructor maps the layout into a four-slot array. Slot 0 is the root ConstraintLayout, and
 * slots 1 to 3 are the message and the two buttons, which go to the base class. dirtyFlags only
 * records whether a rebind is pending: invalidateAll sets it and asks for a rebind, and
 * executeBindings just clears it without computing any view values.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.norvatra.clinics.doctor.R;

public class ConfirmationDialogBinding extends ConfirmationDialogBaseBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts;

    @Nullable
    private static final SparseIntArray viewIdIndexes;

    static {
        includedLayouts = null;
        // Each id's value is its slot in the mapped array, which the private constructor reads
        // back; slot 0 is kept for the root.
        viewIdIndexes = new SparseIntArray();
        viewIdIndexes.put(R.id.messageTV, 1);
        viewIdIndexes.put(R.id.cancel_btn, 2);
        viewIdIndexes.put(R.id.ok_btn, 3);
    }


    // views
    @NonNull
    private final ConstraintLayout rootLayout;
    /**
     * Starts as -1 so hasPendingBindings is true from construction; invalidateAll in the
     * constructor then sets it to 1.
     */
    private long dirtyFlags = -1L;


    public ConfirmationDialogBinding(@Nullable DataBindingComponent  bindingComponent, @NonNull View root) {
        // The array has 4 slots: the root plus the three ids above.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4,
                includedLayouts, viewIdIndexes));

    }
    private ConfirmationDialogBinding(DataBindingComponent  bindingComponent,
                                View root, Object[] bindings) {
        super(bindingComponent
                , root
                , 0
                , (Button) bindings[2]
                , (TextView) bindings[1]
                , (Button) bindings[3]);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }


    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            dirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            dirtyFlags = 0;
        }
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
    /**
     * Stores nothing and returns true for any id.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        return variableSet;
    }

}
