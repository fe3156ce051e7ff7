/*
 * Binds the vitals history form: text and edit views for blood pressure, pulse, O2, respiratory
 * rate, weight and height, complaint and medication inputs, four recycler lists, a toolbar and a
 * coordinator layout. The public constructor maps 29 slots, the root at 0 and 28 ids. The private
 * constructor casts 28 of them into PatientFormBinding's constructor order and wraps slot 1 in a
 * DialogToolbarBinding. setVariable takes only id 20, which setViewModel stores in the inherited
 * mViewModel. Nothing marks dirtyFlags or writes to views, so a binding pass only clears the
 * flags.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.norvatra.clinics.doctor.R;

import doctor.viewmodel.ReportViewModel;

public class VitalsHistoryBinding extends PatientFormBinding  {

@Nullable
private static final ViewDataBinding.IncludedLayouts includedLayouts;

@Nullable
private static final SparseIntArray viewIdIndexes;

    static {
        includedLayouts = null;
        // Slots run from the toolbar at 1 to the coordinator at 28. Several rows pair a TextView
        // slot with the EditText slot after it, such as pulseText 7 and pulseEt 8.
        viewIdIndexes = new SparseIntArray();
        viewIdIndexes.put(R.id.toolbarid, 1);
        viewIdIndexes.put(R.id.bpText, 2);
        viewIdIndexes.put(R.id.bpEt_container, 3);
        viewIdIndexes.put(R.id.systoleEt, 4);
        viewIdIndexes.put(R.id.diastoleEt, 5);
        viewIdIndexes.put(R.id.diastolic_bp, 6);
        viewIdIndexes.put(R.id.pulseText, 7);
        viewIdIndexes.put(R.id.pulseEt, 8);
        viewIdIndexes.put(R.id.o2Text, 9);
        viewIdIndexes.put(R.id.o2Et, 10);
        viewIdIndexes.put(R.id.rrText, 11);
        viewIdIndexes.put(R.id.rrEt, 12);
        viewIdIndexes.put(R.id.weightText, 13);
        viewIdIndexes.put(R.id.weightEt, 14);
        viewIdIndexes.put(R.id.heightText, 15);
        viewIdIndexes.put(R.id.heightEt, 16);
        viewIdIndexes.put(R.id.complaints_text, 17);
        viewIdIndexes.put(R.id.complaints_recycler_view, 18);
        viewIdIndexes.put(R.id.complaint, 19);
        viewIdIndexes.put(R.id.medication_text, 20);
        viewIdIndexes.put(R.id.medication_recycler_view, 21);
        viewIdIndexes.put(R.id.medication, 22);
        viewIdIndexes.put(R.id.habits_text, 23);
        viewIdIndexes.put(R.id.habits_recycler_view, 24);
        viewIdIndexes.put(R.id.cardiac_history_text, 25);
        viewIdIndexes.put(R.id.cardiac_history_recycler_view, 26);
        viewIdIndexes.put(R.id.addPelsaBexButton, 27);
        viewIdIndexes.put(R.id.coordinator_layout_login, 28);
    }

    // views
    @NonNull
    private final ConstraintLayout rootLayout;
    private long dirtyFlags = -1L;

    public VitalsHistoryBinding(@Nullable DataBindingComponent  bindingComponent, @NonNull View root) {
        // The array has 29 slots: the root plus the 28 ids.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 29,
                includedLayouts, viewIdIndexes));

    }
    private VitalsHistoryBinding(DataBindingComponent  bindingComponent,
                           View root, Object[] bindings) {
        // Arguments follow PatientFormBinding's parameter order, starting with slot 27 as a
        // LinearLayout, then slot 3 and its TextView slot 2. Many neighbouring arguments are an
        // EditText and a TextView, so a wrong slot can fail a cast, but two swapped EditText slots
        // would pass silently. Slot 1 becomes a DialogToolbarBinding only when a view was found
        // there; otherwise null is passed.
        super(bindingComponent, root, 0
                , (LinearLayout) bindings[27]
                , (LinearLayout) bindings[3]
                , (TextView) bindings[2]
                , (RecyclerView) bindings[26]
                , (TextView) bindings[25]
                , (EditText) bindings[19]
                , (RecyclerView) bindings[18]
                , (TextView) bindings[17]
                , (CoordinatorLayout) bindings[28]
                , (EditText) bindings[5]
                , (EditText) bindings[6]
                , (RecyclerView) bindings[24]
                , (TextView) bindings[23]
                , (EditText) bindings[16]
                , (TextView) bindings[15]
                , (EditText) bindings[22]
                , (RecyclerView) bindings[21]
                , (TextView) bindings[20]
                , (EditText) bindings[10]
                , (TextView) bindings[9]
                , (EditText) bindings[8]
                , (TextView) bindings[7]
                , (EditText) bindings[12]
                , (TextView) bindings[11]
                , (EditText) bindings[4]
                , bindings[1] != null ? DialogToolbarBinding.bind((View) bindings[1]) : null
                , (EditText) bindings[14]
                , (TextView) bindings[13]
        );
        this.rootLayout = (ConstraintLayout) bindings[0];
        // Clears the root's tag after mapping; setRootTag then records this binding on root.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void setViewModel (@Nullable ReportViewModel ReportViewModel) {
        // Stores the model only; no flag is set and no rebind is requested.
        this.mViewModel = ReportViewModel;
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
            // 1 << 1 is 2, and any nonzero value reads as pending in hasPendingBindings.
            dirtyFlags = 1 << 1;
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
            // A null variable clears mViewModel; a value of another type throws
            // ClassCastException.
            setViewModel((ReportViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }
}
