/*
 * Binds the patient form layout to the views declared in PatientFormBaseBinding. The public
 * constructor maps fifteen slots, the root at 0 and fourteen ids. The private constructor casts
 * them into the base constructor's order and wraps slot 1 in a DialogToolbarBinding. setVariable
 * accepts only id 20, which goes to setViewModel. That setter only stores the model and
 * executeBindings only clears dirtyFlags, so this class writes no view values.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.norvatra.clinics.doctor.R;

import doctor.viewmodel.ReportViewModel;

public class PatientFormBinding2 extends PatientFormBaseBinding {

   @Nullable
   private static final ViewDataBinding.IncludedLayouts includedLayouts;

   @Nullable
   private static final SparseIntArray viewIdIndexes;
    static{
        includedLayouts = null;
        // Slot numbers run from the toolbar at 1 to the coordinator at 14, and the private
        // constructor reads the views back by these numbers.
        viewIdIndexes = new SparseIntArray();
        viewIdIndexes.put(R.id.toolbarid, 1);
        viewIdIndexes.put(R.id.patientName, 2);
        viewIdIndexes.put(R.id.vitalsLl, 3);
        viewIdIndexes.put(R.id.pulse, 4);
        viewIdIndexes.put(R.id.bpEt_container, 5);
        viewIdIndexes.put(R.id.systoleBP, 6);
        viewIdIndexes.put(R.id.diastoleBP, 7);
        viewIdIndexes.put(R.id.RR, 8);
        viewIdIndexes.put(R.id.O2, 9);
        viewIdIndexes.put(R.id.complaints_recycler_view, 10);
        viewIdIndexes.put(R.id.complaint, 11);
        viewIdIndexes.put(R.id.medication_recycler_view, 12);
        viewIdIndexes.put(R.id.medication, 13);
        viewIdIndexes.put(R.id.coordinator_layout_login, 14);
    }
    // views
    @NonNull
    private final LinearLayout rootLayout;
    private long dirtyFlags = -1L;


    public PatientFormBinding2(@Nullable DataBindingComponent  bindingComponent, @NonNull View root) {
        // The array has 15 slots: the root plus the fourteen ids.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 15,
                includedLayouts, viewIdIndexes));

    }
    private PatientFormBinding2(DataBindingComponent  bindingComponent,
                                View root, Object[] bindings) {
        // Slots are passed in base parameter order, for example slot 9 (O2) to o2Et and slot 8
        // (RR) to respiratoryRateEt. The toolbar is bound only when slot 1 holds a view; otherwise
        // null is passed.
        super(bindingComponent
                , root
                , 0
                , (EditText) bindings[9]
                , (EditText) bindings[8]
                , (LinearLayout) bindings[5]
                , (EditText) bindings[11]
                , (RecyclerView) bindings[10]
                , (CoordinatorLayout) bindings[14]
                , (EditText) bindings[7]
                , (EditText) bindings[13]
                , (RecyclerView) bindings[12]
                , (EditText) bindings[2]
                , (EditText) bindings[4]
                , (EditText) bindings[6]
                , bindings[1] != null ? DialogToolbarBinding.bind((View) bindings[1]) : null
                , (LinearLayout) bindings[3]);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Stores the model without marking dirtyFlags or requesting a rebind.
     */
    public void setViewModel (@Nullable ReportViewModel ReportViewModel) {
        this.viewModel = ReportViewModel;
    }
    @Override
    protected void executeBindings() {
        synchronized(this) {
            dirtyFlags = 0;
        }
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Any nonzero value counts as pending in hasPendingBindings.
            dirtyFlags = 2L;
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
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // 20 is the binding id of the view model variable
        if (20 == variableId) {
            // A null variable clears the view model; a value of another type throws
            // ClassCastException.
            setViewModel((ReportViewModel) variable);
        }
        else {
            variableSet = false;
        }

        return variableSet;
    }
}
