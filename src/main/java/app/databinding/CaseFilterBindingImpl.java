/*
 * Binds the case filter layout to an EcgListViewModel so that titleText shows the current value of
 * the model's date range LiveData. The constructor maps 43 views into a bindings array, passes
 * them to the parent constructor and marks everything dirty. setViewModel, or an emission from
 * that LiveData, sets a bit in mDirtyFlags and requests a rebind. executeBindings later takes and
 * clears those bits under a lock, re-registers the LiveData observer and writes its value to
 * titleText. setVariable accepts only variable ID 20.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norvatra.clinics.doctor.R;

public class CaseFilterBindingImpl extends CaseFilterBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Maps each layout ID to its slot in the bindings array; for example, R.id.calendar_view
        // maps to 41, and the constructor casts bindings[41] to CalendarPickerView. Slots 0 (root)
        // and 1 (titleText) are not listed. Those views are found through tags set in the layout,
        // which is why their tags are cleared after mapping.
        sViewsWithIds.put(R.id.closeBtn, 2);
        sViewsWithIds.put(R.id.clearAllBtn, 3);
        sViewsWithIds.put(R.id.ul, 4);
        sViewsWithIds.put(R.id.caseTypeBroadLl, 5);
        sViewsWithIds.put(R.id.caseTypeLl, 6);
        sViewsWithIds.put(R.id.ecgLl, 7);
        sViewsWithIds.put(R.id.echoLl, 8);
        sViewsWithIds.put(R.id.tmtLl, 9);
        sViewsWithIds.put(R.id.caseTypeFilterOptionsLl, 10);
        sViewsWithIds.put(R.id.checkbox_ecg, 11);
        sViewsWithIds.put(R.id.checkbox_echo, 12);
        sViewsWithIds.put(R.id.checkbox_tmt, 13);
        sViewsWithIds.put(R.id.soldaTecOptionsLl, 14);
        sViewsWithIds.put(R.id.checkbox_ecg_normal, 15);
        sViewsWithIds.put(R.id.checkbox_ecg_abnormal, 16);
        sViewsWithIds.put(R.id.checkbox_ecg_critical, 17);
        sViewsWithIds.put(R.id.checkbox_ecg_male, 18);
        sViewsWithIds.put(R.id.checkbox_ecg_female, 19);
        sViewsWithIds.put(R.id.checkbox_ecg_others, 20);
        sViewsWithIds.put(R.id.select_ecg_date_btn, 21);
        sViewsWithIds.put(R.id.checkbox_ecg_pending, 22);
        sViewsWithIds.put(R.id.checkbox_ecg_errored, 23);
        sViewsWithIds.put(R.id.checkbox_ecg_api_error, 24);
        sViewsWithIds.put(R.id.checkbox_ecg_skipped, 25);
        sViewsWithIds.put(R.id.checkbox_ecg_diagnosed, 26);
        sViewsWithIds.put(R.id.checkbox_ecg_pending_submission, 27);
        sViewsWithIds.put(R.id.echoFilterOptionsLl, 28);
        sViewsWithIds.put(R.id.checkbox_echo_pending, 29);
        sViewsWithIds.put(R.id.checkbox_echo_diagnosed, 30);
        sViewsWithIds.put(R.id.checkbox_echo_skipped, 31);
        sViewsWithIds.put(R.id.checkbox_echo_pending_submission, 32);
        sViewsWithIds.put(R.id.checkbox_echo_male, 33);
        sViewsWithIds.put(R.id.checkbox_echo_female, 34);
        sViewsWithIds.put(R.id.checkbox_echo_others, 35);
        sViewsWithIds.put(R.id.select_echo_date_btn, 36);
        sViewsWithIds.put(R.id.applyFiltersLl, 37);
        sViewsWithIds.put(R.id.applyFiltersBtn, 38);
        sViewsWithIds.put(R.id.dateTimePickerLl, 39);
        sViewsWithIds.put(R.id.closeDatePickerBtn, 40);
        sViewsWithIds.put(R.id.calendar_view, 41);
        sViewsWithIds.put(R.id.applyDateFilterBtn, 42);
    }

    public CaseFilterBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 43 is the array size and must be one more than the highest slot in sViewsWithIds, which
        // is 42.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 43, sIncludes, sViewsWithIds));
    }
    private CaseFilterBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observable local fields; slot 0 is the date range LiveData
        // registered in executeBindings. Casts follow the parent constructor's parameter order,
        // not slot order. For example, bindings[42] comes first because applyDateFilterBtn is the
        // first view parameter.
        super(bindingComponent, root, 1
            , (android.widget.TextView) bindings[42]
            , (android.widget.TextView) bindings[38]
            , (android.widget.LinearLayout) bindings[37]
            , (com.wisnu.datetimerangepickerandroid.CalendarPickerView) bindings[41]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.LinearLayout) bindings[10]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.CheckBox) bindings[11]
            , (android.widget.CheckBox) bindings[16]
            , (android.widget.CheckBox) bindings[24]
            , (android.widget.CheckBox) bindings[17]
            , (android.widget.CheckBox) bindings[26]
            , (android.widget.CheckBox) bindings[23]
            , (android.widget.CheckBox) bindings[19]
            , (android.widget.CheckBox) bindings[18]
            , (android.widget.CheckBox) bindings[15]
            , (android.widget.CheckBox) bindings[20]
            , (android.widget.CheckBox) bindings[22]
            , (android.widget.CheckBox) bindings[27]
            , (android.widget.CheckBox) bindings[25]
            , (android.widget.CheckBox) bindings[12]
            , (android.widget.CheckBox) bindings[30]
            , (android.widget.CheckBox) bindings[34]
            , (android.widget.CheckBox) bindings[33]
            , (android.widget.CheckBox) bindings[35]
            , (android.widget.CheckBox) bindings[29]
            , (android.widget.CheckBox) bindings[32]
            , (android.widget.CheckBox) bindings[31]
            , (android.widget.CheckBox) bindings[13]
            , (android.widget.TextView) bindings[3]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[40]
            , (android.widget.TextView) bindings[1]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[39]
            , (android.widget.LinearLayout) bindings[14]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.LinearLayout) bindings[28]
            , (android.widget.LinearLayout) bindings[8]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.TextView) bindings[21]
            , (android.widget.TextView) bindings[36]
            , (android.widget.LinearLayout) bindings[9]
            , (android.view.View) bindings[4]
            );
        // Clears the tags that marked these views for mapping. setRootTag then ties this binding
        // to root, so the binding can be found again from the view.
        this.titleText.setTag(null);
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Sets the initial bit and requests the first bind, so titleText is written even if
        // setViewModel is never called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x4 falls inside the 0x7 mask tested in executeBindings, so a full
                // invalidate re-reads the model and rewrites titleText.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // A non-zero value means a setViewModel call, a LiveData emission or invalidateAll has
            // not yet reached the views.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
          // ID 20 is routed to setViewModel. Any other ID returns false, so the caller learns this
          // layout has no such variable.
          if (20 == variableId) {
            setViewModel((app.center.EcgListViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable app.center.EcgListViewModel ViewModel) {
        // The field is written before the dirty bit is set, so an executeBindings that picks up
        // the bit also reads the new model.
        this.viewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        // Tells observers of this binding that property 20 changed, before the rebind is
        // scheduled.
        notifyPropertyChanged(20);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            // Local field 0 is the only observed source: the LiveData registered by
            // updateLiveDataRegistration(0, ...). Other IDs fall through to false.
            case 0 :
                return onTextLiveDataChanged((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onTextLiveDataChanged(androidx.lifecycle.MutableLiveData<java.lang.String> TextLiveData, int fieldId) {
        // A LiveData emission arrives with fieldId 0. Setting bit 0x1 makes the next
        // executeBindings re-read the value, and returning true tells the base class to rebind.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and zeroing the flags in one locked step means a change that arrives while this
        // method runs sets fresh bits and triggers another pass, rather than being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelTextGetValue = null;
        androidx.lifecycle.LiveData<java.lang.String> viewModelText = null;
        app.center.EcgListViewModel viewModel = this.viewModel;

        // 0x7 covers all three bits, so a new model, a LiveData emission and the initial bind all
        // take this same path.
        if ((dirtyFlags & 0x7L) != 0) {



                // With a null model, viewModelText stays null, and the registration below then
                // drops any observer left on an earlier model's LiveData.
                if (viewModel != null) {
                    // read viewModel.dateRangeText
                    viewModelText = viewModel.getDateRangeText();
                }
                // Registering slot 0 with the current LiveData replaces the previous registration,
                // so a replaced model's LiveData no longer triggers rebinds here.
                updateLiveDataRegistration(0, viewModelText);


                if (viewModelText != null) {
                    // read viewModel.dateRangeText.getValue()
                    viewModelTextGetValue = viewModelText.getValue();
                }
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // The adapter skips the write when the text is unchanged; a null value leaves
            // titleText empty.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, viewModelTextGetValue);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.dateRangeText
        flag 1 (0x2L): viewModel
        flag 2 (0x4L): null
    flag mapping end*/
}
