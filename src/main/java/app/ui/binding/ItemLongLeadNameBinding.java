/*
 * Binds one Lead and its active and selected flags to a single label. Each setter stores its
 * value, sets its own bit in dirtyFlags and asks for a rebind. executeBindings later takes and
 * clears those bits under the lock and hands all three values to
 * SelectionBindings.bindSelectionState. invalidateAll sets bit 8, so the first pass binds
 * everything.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import ecg.layout.Lead;
import app.lead.selection.SelectionBindings;

/**
 * Binds layout/item_long_lead_name: rebinds the single label whenever the Lead, active or selected
 * changes.
 */
public final class ItemLongLeadNameBinding extends SingleLeadNameBinding  {

    /**
     * Bits: 0x1 selected, 0x2 active, 0x4 info, 0x8 a full rebind; any set bit means a pass is
     * pending.
     */
    public long dirtyFlags = -1L;

    public ItemLongLeadNameBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 1, null, null));
    }

    public ItemLongLeadNameBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // mapBindings was asked for one view, so slot 0 is the label TextView that the superclass
        // keeps.
        super(bindingComponent, root, (TextView) bindings[0]);
        this.label.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Assigns rather than ORs, since bit 8 alone makes executeBindings bind all three
            // values.
            dirtyFlags = 8 ;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Ids 6, 5 and 8 are selected, active and info; any other id returns false, so the caller
        // knows it was not taken.
        if (6 == variableId) {
            setSelected((Boolean) variable);
        }
        else if (5 == variableId) {
            setActive((Boolean) variable);
        }
        else if (8 == variableId) {
            setInfo((Lead) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public final void setInfo(@Nullable Lead Info) {
        this.info = Info;
        synchronized(this) {
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }
    @Override
    public final void setActive(boolean Active) {
        this.active = Active;
        synchronized(this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }
    @Override
    public final void setSelected(boolean Selected) {
        this.selected = Selected;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(6);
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
            // Copying and clearing under the lock means a setter that runs meanwhile sets its bit
            // for the next pass instead of losing it.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        boolean selected = this.selected;
        boolean active = this.active;
        Lead info = this.info;
        String infoLabel = null;

        // A null Lead leaves the label text null. For example, after only setActive the flags are
        // 0x2; masked with 0xf that is nonzero, so all three values are rebound together.
        if ((dirtyFlags & 0xfL) != 0) {
            if(info != null) {
                    infoLabel = info.label;
            }
        }

        if((dirtyFlags & 0xfL) != 0) {
            SelectionBindings.bindSelectionState(this.label, selected, active, infoLabel);
        }
    }
}
