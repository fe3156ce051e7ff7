/*
 * Declares the views and the view model shared by patient form bindings. A subclass maps the
 * layout and passes thirteen views and a nested DialogToolbarBinding to the constructor, which
 * stores each one in a final field. The view model lives in a protected @Bindable field that
 * subclasses write and getViewModel reads back; this class never changes it.
 */
package app.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import doctor.viewmodel.ReportViewModel;

public abstract class PatientFormBaseBinding extends ViewDataBinding {


    /**
     * Parameters run in this fixed order, not layout order. Eight of them are EditTexts, so a
     * subclass that passes two of them in the wrong places still compiles and casts, and the
     * fields end up on the wrong inputs.
     */
    protected PatientFormBaseBinding(Object o, View root, int localFieldCount,
                                     @NonNull EditText o2Et,
                                     @NonNull EditText respiratoryRateEt,
                                     @NonNull LinearLayout bpContainer,
                                     @NonNull EditText complaintEt,
                                     @NonNull RecyclerView complaintsRecycler,
                                     @NonNull CoordinatorLayout coordinatorLayout,
                                     @NonNull EditText diastolicEt,
                                     @NonNull EditText medicationEt,
                                     @NonNull RecyclerView medicationRecycler,
                                     @NonNull EditText patientNameEt,
                                     @NonNull EditText pulseEt,
                                     @NonNull EditText systolicEt,
                                     DialogToolbarBinding dialogToolbarBinding,
                                     @NonNull LinearLayout vitalsContainer) {


        super(o, root, localFieldCount);
        this.o2Et = o2Et;
        this.respiratoryRateEt = respiratoryRateEt;
        this.bpContainer = bpContainer;
        this.complaintEt = complaintEt;
        this.complaintsRecycler = complaintsRecycler;
        this.coordinatorLayout = coordinatorLayout;
        this.diastolicEt = diastolicEt;
        this.medicationEt = medicationEt;
        this.medicationRecycler = medicationRecycler;
        this.patientNameEt = patientNameEt;
        this.pulseEt = pulseEt;
        this.systolicEt = systolicEt;
        // The nested binding covers the toolbar layout; PatientFormBinding2 passes null here when
        // it finds no toolbar view.
        this.toolbar = dialogToolbarBinding;
        this.vitalsContainer = vitalsContainer;
    }

    /**
     * Set by a subclass's setViewModel; it starts null.
     */
    @Bindable
    protected ReportViewModel viewModel;

    @NonNull
    public final EditText o2Et;
    @NonNull
    public final EditText respiratoryRateEt;
    @NonNull
    public final LinearLayout bpContainer;
    @NonNull
    public final EditText complaintEt;
    @NonNull
    public final RecyclerView complaintsRecycler;
    @NonNull
    public final CoordinatorLayout coordinatorLayout;
    @NonNull
    public final EditText diastolicEt;
    @NonNull
    public final EditText medicationEt;
    @NonNull
    public final RecyclerView medicationRecycler;
    @NonNull
    public final EditText patientNameEt;
    @NonNull
    public final EditText pulseEt;
    @NonNull
    public final EditText systolicEt;
    @NonNull
    public final DialogToolbarBinding toolbar;
    @NonNull
    public final LinearLayout vitalsContainer;

    /**
     * Returns null until a view model has been set.
     */
    @Nullable
    public ReportViewModel getViewModel() {
        return viewModel;
    }
}
