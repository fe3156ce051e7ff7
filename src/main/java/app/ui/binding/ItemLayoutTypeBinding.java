/*
 * Shows a TypeKey's toString in the root label, through the label field held by LayoutTypeBinding.
 * Changing the key or invalidating marks dirty bits and requests a rebind. executeBindings later
 * reads and clears the bits under the lock and rewrites the label if either 0x1 or 0x2 was set.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import ecg.layout.TypeKey;

/**
 * Binds layout/item_layout_type: its root label shows the TypeKey.
 */
public final class ItemLayoutTypeBinding extends LayoutTypeBinding  {

    public long dirtyFlags = -1L;

    public ItemLayoutTypeBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 1, null, null));
    }

    /**
     * Slot 0 of the mapped views is the root TextView. Its tag is cleared, and the initial
     * invalidateAll makes the first pass bind the label even before any key is set.
     */
    public ItemLayoutTypeBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, (TextView) bindings[0]);
        this.label.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 7 is the only variable this binding accepts; the value is cast to TypeKey, so a
        // non-null value of another type throws ClassCastException.
        if (7 == variableId) {
            setData((TypeKey) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public final void setData(@Nullable TypeKey Data) {
        this.data = Data;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public final void executeBindings() {
        // Copying and zeroing the flags inside the lock means a setData that arrives during the
        // pass leaves its bit for the next pass rather than being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        TypeKey data = this.data;
        String dataString = null;
        if ((dirtyFlags & 0x3L) != 0) {
            if (data != null) {
                dataString = data.toString();
            }
            TextViewBindingAdapter.setText(this.label, dataString);
        }
    }
}
