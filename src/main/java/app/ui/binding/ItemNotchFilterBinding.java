/*
 * Shows a NotchFilter's toString in the container TextView held by NotchItemBinding. Setting the
 * filter marks bit 0x1 and invalidateAll marks 0x2, and each requests a rebind. executeBindings
 * later writes the text when either bit is pending.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import ecg.layout.NotchFilter;

/**
 * Binds layout/item_notch_filter: its root shows the NotchFilter.
 */
public final class ItemNotchFilterBinding extends NotchItemBinding  {

    public long dirtyFlags = -1L;

    public ItemNotchFilterBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 1, null, null));
    }

    /**
     * The single mapped view at slot 0 is the root TextView used as container. invalidateAll here
     * queues the first pass, which writes null text if no filter has been set.
     */
    public ItemNotchFilterBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, (TextView) bindings[0]);
        this.container.setTag(null);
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
        // Only id 10 is recognised; the value must be a NotchFilter or null.
        if (10 == variableId) {
            setNotchFilter((NotchFilter) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public final void setNotchFilter(@Nullable NotchFilter notchFilter) {
        // The field is written before the bit is set, so the pass requested below sees the new
        // filter.
        this.notchFilter = notchFilter;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        NotchFilter notchFilter = this.notchFilter;
        String text = null;
        // For example, flags 0x2 from construction with no filter give null text; a later
        // setNotchFilter gives 0x1 and the filter's toString.
        if ((dirtyFlags & 0x3L) != 0) {
            if (notchFilter != null) {
                text = notchFilter.toString();
            }
            TextViewBindingAdapter.setText(this.container, text);
        }
    }
}
