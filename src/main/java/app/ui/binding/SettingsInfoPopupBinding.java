/*
 * Puts the info string straight into infoText. setInfo or setVariable with id 2 stores it and sets
 * dirty bit 0x1, and invalidateAll sets 0x2. executeBindings copies the text over when either bit
 * is pending.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;


/**
 * Binds layout/settings_info_popup: its root text shows the info string.
 */
public final class SettingsInfoPopupBinding extends PopupInfoBinding  {

    public long dirtyFlags = -1L;

    public SettingsInfoPopupBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 1, null, null));
    }

    /**
     * Slot 0 is the root TextView. Clearing its tag and calling invalidateAll leaves bit 0x2 set,
     * so the first pass writes the text, or null if no info was given.
     */
    public SettingsInfoPopupBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, (TextView) bindings[0]);
        this.infoText.setTag(null);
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
        // Id 2 is the only variable handled and any other returns false. The cast means a non-null
        // value that is not a String throws ClassCastException.
        if (2 == variableId) {
            setInfo((String) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public final void setInfo(@Nullable String info) {
        this.info = info;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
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
        String info = this.info;
        String text = null;
        // The string is used as is, with no toString call; for example, info "Gain in mm/mV" shows
        // exactly that text.
        if ((dirtyFlags & 0x3L) != 0) {
            text = info;
            TextViewBindingAdapter.setText(this.infoText, text);
        }
    }
}
