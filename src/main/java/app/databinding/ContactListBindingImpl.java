/*
 * Connects a contact list layout to its parent binding class TroubleShootingBinding2 by locating
 * each view and passing it, typed, to the parent constructor; this includes a nested spotlight
 * header binding. It accepts a ContactListViewModel under variable ID 20 but evaluates no binding
 * expressions. As a result, executeBindings only clears the dirty flags and no view is written
 * from the model. invalidateAll and hasPendingBindings still track one flag, so the base class's
 * rebind cycle runs as usual.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norvatra.clinics.doctor.R;

public class ContactListBindingImpl extends TroubleShootingBinding2  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Slot 1 holds the root of an included header layout. The constructor wraps it with
        // SpotLightHeaderBinding.bind instead of casting it.
        sViewsWithIds.put(R.id.spotLightInclude, 1);
        sViewsWithIds.put(R.id.toolBarLl, 2);
        sViewsWithIds.put(R.id.back, 3);
        sViewsWithIds.put(R.id.OwnerFL, 4);
        sViewsWithIds.put(R.id.ownerText, 5);
        sViewsWithIds.put(R.id.contactOwnerRV, 6);
        sViewsWithIds.put(R.id.ownerTextDivider, 7);
        sViewsWithIds.put(R.id.contactOthersLL, 8);
        sViewsWithIds.put(R.id.otherText, 9);
        sViewsWithIds.put(R.id.contactOthersRV, 10);
        sViewsWithIds.put(R.id.otherTextDivider, 11);
        sViewsWithIds.put(R.id.addNewClinicBtn, 12);
        sViewsWithIds.put(R.id.progress_view, 13);
        sViewsWithIds.put(R.id.addNewFabBT, 14);
        sViewsWithIds.put(R.id.ll4, 15);
        sViewsWithIds.put(R.id.homeBtn, 16);
        sViewsWithIds.put(R.id.open_customer_portal_lay, 17);
    }

    public ContactListBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 18 is one more than the highest slot in sViewsWithIds, which is 17.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds));
    }
    private ContactListBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 0 observable local fields, which is why onFieldChange always returns false. If slot 1 is
        // not found, the header argument is null rather than an exception being thrown.
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.LinearLayout) bindings[12]
            , (com.norvatra.clinics.doctor.widget.FloatingTextButton) bindings[14]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.LinearLayout) bindings[8]
            , (androidx.recyclerview.widget.RecyclerView) bindings[10]
            , (androidx.recyclerview.widget.RecyclerView) bindings[6]
            , (android.widget.TextView) bindings[16]
            , (android.widget.LinearLayout) bindings[15]
            , (android.widget.RelativeLayout) bindings[17]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[7]
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.ProgressBar) bindings[13]
            , (bindings[1] != null) ? app.databinding.SpotLightHeaderBinding.bind((android.view.View) bindings[1]) : null
            , (android.widget.LinearLayout) bindings[2]
            );
        // Clears the mapping tag on the root and then ties this binding to root.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 marks the initial bind; executeBindings discards it without touching any
                // view.
                mDirtyFlags = 0x2L;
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
          // ID 20 is routed to setItem; any other ID returns false.
          if (20 == variableId) {
            setItem((contact.form.ContactListViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItem(@Nullable contact.form.ContactListViewModel Item) {
        // Only stores the model: it sets no dirty bit and requests no rebind, so calling it
        // changes nothing on screen.
        this.mItem = Item;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Zeroing the flags makes hasPendingBindings return false after the first pass; there
            // are no expressions to evaluate.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): item
        flag 1 (0x2L): null
    flag mapping end*/
}
