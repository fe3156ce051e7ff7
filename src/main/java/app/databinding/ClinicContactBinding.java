/*
 * Keeps three text fields of a contact form in step with a ContactFormViewModel, in one direction
 * only, from model to view. setViewModel stores the model and marks it dirty. executeBindings
 * later reads the model's mobile, email and name getters and writes them into the phone, name and
 * email EditTexts. The shared state is mDirtyFlags, guarded by synchronized(this): bit 0x1 means
 * the model changed and bit 0x2 forces a full rebind.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.norvatra.clinics.doctor.R;

public class ClinicContactBinding extends CountryCodeFormBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Maps view ids to slots 4 to 20 of the bindings array. Slots 0 to 3 are the root layout
        // and the three EditTexts; mapBindings finds those by their layout tags, not by id.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.clinicContactClose, 4);
        sViewsWithIds.put(R.id.clinicContactSave, 5);
        sViewsWithIds.put(R.id.nameLL, 6);
        sViewsWithIds.put(R.id.phoneICON, 7);
        sViewsWithIds.put(R.id.ccp, 8);
        sViewsWithIds.put(R.id.emailLL, 9);
        sViewsWithIds.put(R.id.diffTV1, 10);
        sViewsWithIds.put(R.id.contactDoctor, 11);
        sViewsWithIds.put(R.id.contactNurse, 12);
        sViewsWithIds.put(R.id.contactTechnician, 13);
        sViewsWithIds.put(R.id.contactStaff, 14);
        sViewsWithIds.put(R.id.contactOthers, 15);
        sViewsWithIds.put(R.id.contactOthersValue, 16);
        sViewsWithIds.put(R.id.diffTV2, 17);
        sViewsWithIds.put(R.id.notificationRL, 18);
        sViewsWithIds.put(R.id.notificationIconFL, 19);
        sViewsWithIds.put(R.id.diffTV3, 20);
    }

    public ClinicContactBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 21 is the slot count, one more than index 20, the highest index used here.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 21, sIncludes, sViewsWithIds));
    }
    private ClinicContactBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 means this binding watches no observable fields, which is why onFieldChange can
        // just return false.
        super(bindingComponent, root, 0
            , (com.rilixtech.CountryCodePicker) bindings[8]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.EditText) bindings[1]
            , (android.widget.EditText) bindings[3]
            , (android.widget.EditText) bindings[2]
            , (android.widget.Button) bindings[5]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[15]
            , (android.widget.EditText) bindings[16]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[20]
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.FrameLayout) bindings[19]
            , (android.widget.RelativeLayout) bindings[18]
            , (android.widget.ImageView) bindings[7]
            );
        // mapBindings has already found these views by tag, so the tags are cleared and the views
        // keep no binding marker.
        this.phoneNumberEditText.setTag(null);
        this.nameEditText.setTag(null);
        this.emailEditText.setTag(null);
        this.secondLayout.setTag(null);
        setRootTag(root);
        // The first executeBindings pass then copies the model's values into the fields, or null
        // if no model has been set yet.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assigns rather than ORs. 0x2 alone is enough because executeBindings tests
                // the mask 0x3, which includes it.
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
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
            // Only variable id 20 is accepted. Any other id leaves the model untouched and returns
            // false, so the caller knows the id was not used.
            if (20 == variableId) {
                setViewModel((contact.form.ContactFormViewModel) variable);
            }
            else {
                variableSet = false;
            }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable contact.form.ContactFormViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            // The OR keeps a pending full-rebind bit. Example: invalidateAll leaves 0x2, this
            // makes 0x3, and the next pass still refreshes all three fields once.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(20);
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
            // The flags are copied and cleared under the lock. A setViewModel that runs while the
            // views are being written sets new bits, so its change waits for the next pass instead
            // of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelContactMobile = null;
        contact.form.ContactFormViewModel viewModel = this.viewModel;
        java.lang.String viewModelContactEmail = null;
        java.lang.String viewModelContactName = null;

        if ((dirtyFlags & 0x3L) != 0) {
                // With no model, all three strings stay null and the three fields are given null
                // text.
                if (viewModel != null) {
                    // read viewModel.contactMobile
                    viewModelContactMobile = viewModel.getContactMobile();
                    // read viewModel.contactEmail
                    viewModelContactEmail = viewModel.getContactEmail();
                    // read viewModel.contactName
                    viewModelContactName = viewModel.getContactName();
                }
        }
        // This uses the same mask as the read block, so text is written only in passes that also
        // read it.
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.phoneNumberEditText, viewModelContactMobile);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.nameEditText, viewModelContactName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.emailEditText, viewModelContactEmail);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): null
    flag mapping end*/
}
