/*
 * Binds one ClinicContact to a list item: the contact's doctor name and doctor strings fill two
 * text views, and a click on the item layout calls the handler's onContactClick with the contact.
 * Setters store a value, set its dirty bit and request a rebind; executeBindings later reads and
 * clears the bits and touches only the views whose inputs changed. The click listener is created
 * once in the constructor and tied to this binding through the ClickCallback interface.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.norvatra.clinics.doctor.bean.ClinicContact;

import listeners.ClinicContactHandler;

public class ClinicContactItemBindingImpl extends ClinicContactItemBinding implements app.ui.listeners.ClickHandler.ClickCallback {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = null;
    }
    @Nullable
    private final android.view.View.OnClickListener mCallback2;

    public ClinicContactItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // sViewsWithIds is null, so all three slots come from binding tags on the views: slot 0 is
        // the root item layout, slot 1 the doctor view and slot 2 the doctor name view.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ClinicContactItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            );
        this.itemLayout.setTag(null);
        this.doctorNameText.setTag(null);
        this.doctorText.setTag(null);
        setRootTag(root);
        // The listener is built with this binding as its callback and source id 1, and is attached
        // to the layout only in executeBindings.
        mCallback2 = new app.ui.listeners.ClickHandler(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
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

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 12 selects the contact and id 8 the click handler; any other id returns false without
        // changing state.
        if (12 == variableId) {
            setContact((com.norvatra.clinics.doctor.bean.ClinicContact) variable);
        }
        else if (8 == variableId) {
            setClickHandler((ClinicContactHandler) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setContact(@Nullable com.norvatra.clinics.doctor.bean.ClinicContact Contact) {
        this.mContact = Contact;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(12);
        super.requestRebind();
    }
    @Override
    public void setClickHandler(@Nullable ClinicContactHandler ClickHandler) {
        this.mClickHandler = ClickHandler;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String contactDoctorName = null;
        com.norvatra.clinics.doctor.bean.ClinicContact contact = mContact;
        java.lang.String contactDoctor = null;

        // Mask 0x5 covers a contact change (0x1) and a full invalidation (0x4); a null contact
        // leaves both strings null, so both text views are given null.
        if ((dirtyFlags & 0x5L) != 0) {



                if (contact != null) {
                    // read contact.doctorName
                    contactDoctorName = contact.getDoctorName();
                    // read contact.doctor
                    contactDoctor = contact.getDoctor();
                }
        }
        // Only a full invalidation reattaches the listener; changing the click handler alone (0x2)
        // updates no view, because onClicked reads mClickHandler when the click happens.
        if ((dirtyFlags & 0x4L) != 0) {
            this.itemLayout.setOnClickListener(mCallback2);
        }
        if ((dirtyFlags & 0x5L) != 0) {
            TextViewBindingAdapter.setText(this.doctorNameText, contactDoctorName);
            TextViewBindingAdapter.setText(this.doctorText, contactDoctor);
        }
    }

    // Forwards a click on the item layout to the bound click handler
    @Override
    public final void onClicked(int sourceId, View callbackView) {
        // Both fields are read at click time, so the latest contact, possibly null, is passed on;
        // nothing happens while no handler is set.
        ClinicContact contact = mContact;
        ClinicContactHandler clickHandler = mClickHandler;
        if (clickHandler != null) {
            clickHandler.onContactClick(contact);
        }
    }

    /**
     * Starts with every bit set; the constructor's invalidateAll then replaces this with 0x4.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): contact
        flag 1 (0x2L): clickHandler
        flag 2 (0x4L): null
    flag mapping end*/
}
