/*
 * Maps the patient-details views (name, id, age, gender, mobile, email, center name and an edit
 * control) into the PatientDetailsBinding2 base under a LinearLayout root. A static id table
 * assigns slots 1 to 9 of a 10-entry array, and the constructor casts each slot into the base
 * constructor. With no variables or observed fields, the dirty-flag cycle only tracks whether a
 * rebind is pending.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.norvatra.clinics.doctor.R;

public class PatientDetailsBindingImpl extends PatientDetailsBinding2  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Slot numbers must stay below the 10 passed to mapBindings; slot 0 is the root
        // LinearLayout.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.edit_patient_details, 1);
        sViewsWithIds.put(R.id.patientNameTV, 2);
        sViewsWithIds.put(R.id.patientIdTv, 3);
        sViewsWithIds.put(R.id.patientAgeTV, 4);
        sViewsWithIds.put(R.id.patientGenderTV, 5);
        sViewsWithIds.put(R.id.patientMobileTV, 6);
        sViewsWithIds.put(R.id.patientEmailTV, 7);
        sViewsWithIds.put(R.id.centerNameTV, 8);
        sViewsWithIds.put(R.id.editPatientDetailsBtn, 9);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    /**
     * All bits are set at creation. The constructor's invalidateAll reduces this to 0x1, and
     * executeBindings clears it to 0.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public PatientDetailsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private PatientDetailsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base constructor's order: centerNameTV from slot 8 comes first, and
        // editPatientDetailsBtn from slot 9 is passed third as a LinearLayout.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[1]
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[2]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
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
          return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // There are no expressions to evaluate, so clearing the flags completes the pass.
            mDirtyFlags = 0;
        }
    }
}
