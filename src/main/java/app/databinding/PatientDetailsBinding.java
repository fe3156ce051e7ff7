/*
 * Binds a patient detail form to a PatientDetailViewModel in both directions. setViewModel and
 * changes in the model's seven observables set bits in mDirtyFlags, which is guarded by
 * synchronized(this). executeBindings takes and clears those bits, re-registers the observables it
 * reads, and writes text, validation results, the gender choice and the save button's state into
 * the views. Going the other way, text watchers and a radio-group listener, attached on the
 * full-rebind pass, write user input back into the model fields. Field and listener names often
 * differ from what they connect, so only the code in the listeners and executeBindings shows which
 * view pairs with which model field.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.norvatra.clinics.doctor.R;

public class PatientDetailsBinding extends PatientDetailsActivityBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Slots 13 to 32 are found by id. Slots 0 to 12 are the root and the views that receive
        // bound values or listeners; their tags are cleared in the constructor.
        sViewsWithIds.put(R.id.patientDetailTopBar, 13);
        sViewsWithIds.put(R.id.patientDetailTv, 14);
        sViewsWithIds.put(R.id.back, 15);
        sViewsWithIds.put(R.id.icon_indication, 16);
        sViewsWithIds.put(R.id.scrollview_patient_details_entry, 17);
        sViewsWithIds.put(R.id.nameTv, 18);
        sViewsWithIds.put(R.id.patientIdTv, 19);
        sViewsWithIds.put(R.id.ordersRv, 20);
        sViewsWithIds.put(R.id.ib_scan_code, 21);
        sViewsWithIds.put(R.id.ageTv, 22);
        sViewsWithIds.put(R.id.genderTv, 23);
        sViewsWithIds.put(R.id.maleRB, 24);
        sViewsWithIds.put(R.id.femaleRB, 25);
        sViewsWithIds.put(R.id.othersRB, 26);
        sViewsWithIds.put(R.id.phoneNumberTv, 27);
        sViewsWithIds.put(R.id.emailIdTv, 28);
        sViewsWithIds.put(R.id.guideline5, 29);
        sViewsWithIds.put(R.id.tv_loading, 30);
        sViewsWithIds.put(R.id.loadingContainer, 31);
        sViewsWithIds.put(R.id.progressBar, 32);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
    /**
     * Taken straight from slot 6, not passed to the base constructor. It receives the validateAge
     * output.
     */
    @NonNull
    private final android.widget.TextView headerTv;
    // Inverse Binding Event Handlers
    private androidx.databinding.InverseBindingListener patientNameChangedListener = new androidx.databinding.InverseBindingListener() {
        // Runs when firstNameEditText's text changes and copies that text into
        // viewModel.phoneNumber, whatever the listener's name says. With no model, or no
        // phoneNumber field, the typed text is dropped.
        @Override
        public void onChange() {
            // Inverse of viewModel.phoneNumber.get()
            //         is viewModel.phoneNumber.set((java.lang.String) newValue)
            java.lang.String newValue = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(firstNameEditText);
            // localize variables for thread safety
            // viewModel
            app.patient.PatientDetailViewModel viewModel = PatientDetailsBinding.this.viewModel;
            // viewModel.phoneNumber
            androidx.databinding.ObservableField<java.lang.String> viewModelPhoneNumber = null;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.phoneNumber != null
            boolean viewModelPhoneNumberJavaLangObjectNull = false;



            // viewModel is read once into a local, so a concurrent setViewModel cannot swap it
            // between the null check and the write.
            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModelPhoneNumber = viewModel.getPhoneNumber();

                viewModelPhoneNumberJavaLangObjectNull = (viewModelPhoneNumber) != (null);
                if (viewModelPhoneNumberJavaLangObjectNull) {




                    // getTextString gives the field's text as a String, so clearing the field
                    // stores an empty string, not null.
                    viewModelPhoneNumber.set(((java.lang.String) (newValue)));
                }
            }
        }
    };
    private androidx.databinding.InverseBindingListener patientIdChangedListener = new androidx.databinding.InverseBindingListener() {
        // Runs when lastNameEditText changes and writes its text into viewModel.email.
        // executeBindings shows viewModel.email in that same view.
        @Override
        public void onChange() {
            // Inverse of viewModel.email.get()
            //         is viewModel.email.set((java.lang.String) newValue)
            java.lang.String newValue = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(lastNameEditText);
            // localize variables for thread safety
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.email != null
            boolean viewModelEmailJavaLangObjectNull = false;
            // viewModel
            app.patient.PatientDetailViewModel viewModel = PatientDetailsBinding.this.viewModel;
            // viewModel.email
            androidx.databinding.ObservableField<java.lang.String> viewModelEmail = null;



            // The guards follow the same order in every listener: model first, then the field. A
            // null at either step skips the write.
            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModelEmail = viewModel.getEmail();

                viewModelEmailJavaLangObjectNull = (viewModelEmail) != (null);
                if (viewModelEmailJavaLangObjectNull) {




                    viewModelEmail.set(((java.lang.String) (newValue)));
                }
            }
        }
    };
    private androidx.databinding.InverseBindingListener ageChangedListener = new androidx.databinding.InverseBindingListener() {
        // Runs when phoneEditText changes and writes its text into viewModel.patientId, which is
        // the value executeBindings puts into phoneEditText.
        @Override
        public void onChange() {
            // Inverse of viewModel.patientId.get()
            //         is viewModel.patientId.set((java.lang.String) newValue)
            java.lang.String newValue = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(phoneEditText);
            // localize variables for thread safety
            // viewModel
            app.patient.PatientDetailViewModel viewModel = PatientDetailsBinding.this.viewModel;
            // viewModel.patientId
            androidx.databinding.ObservableField<java.lang.String> viewModelPatientId = null;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.patientId != null
            boolean viewModelPatientIdJavaLangObjectNull = false;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModelPatientId = viewModel.getPatientId();

                viewModelPatientIdJavaLangObjectNull = (viewModelPatientId) != (null);
                if (viewModelPatientIdJavaLangObjectNull) {




                    viewModelPatientId.set(((java.lang.String) (newValue)));
                }
            }
        }
    };
    private androidx.databinding.InverseBindingListener phoneChangedListener = new androidx.databinding.InverseBindingListener() {
        // Runs when emailEditText changes and writes its text into viewModel.firstName.
        @Override
        public void onChange() {
            // Inverse of viewModel.firstName.get()
            //         is viewModel.firstName.set((java.lang.String) newValue)
            java.lang.String newValue = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(emailEditText);
            // localize variables for thread safety
            // viewModel
            app.patient.PatientDetailViewModel viewModel = PatientDetailsBinding.this.viewModel;
            // viewModel.firstName
            androidx.databinding.ObservableField<java.lang.String> viewModelFirstName = null;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.firstName != null
            boolean viewModelFirstNameJavaLangObjectNull = false;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModelFirstName = viewModel.getFirstName();

                viewModelFirstNameJavaLangObjectNull = (viewModelFirstName) != (null);
                if (viewModelFirstNameJavaLangObjectNull) {




                    viewModelFirstName.set(((java.lang.String) (newValue)));
                }
            }
        }
    };
    private androidx.databinding.InverseBindingListener emailChangedListener = new androidx.databinding.InverseBindingListener() {
        // Runs when mobileEditText changes and writes its text into viewModel.lastName.
        @Override
        public void onChange() {
            // Inverse of viewModel.lastName.get()
            //         is viewModel.lastName.set((java.lang.String) newValue)
            java.lang.String newValue = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(mobileEditText);
            // localize variables for thread safety
            // viewModel
            app.patient.PatientDetailViewModel viewModel = PatientDetailsBinding.this.viewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.lastName != null
            boolean viewModelLastNameJavaLangObjectNull = false;
            // viewModel.lastName
            androidx.databinding.ObservableField<java.lang.String> viewModelLastName = null;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModelLastName = viewModel.getLastName();

                viewModelLastNameJavaLangObjectNull = (viewModelLastName) != (null);
                if (viewModelLastNameJavaLangObjectNull) {




                    viewModelLastName.set(((java.lang.String) (newValue)));
                }
            }
        }
    };
    private androidx.databinding.InverseBindingListener genderChangedListener = new androidx.databinding.InverseBindingListener() {
        // Attached through FormBindingAdapters.setGenderChangeListener. It turns the group's
        // current selection into a Gender and stores it in viewModel.genderLiveData.
        @Override
        public void onChange() {
            // Inverse of FormBindingAdapters.getGenderFromRadioGroup(genderRadioGroup)
            //         is viewModel.genderLiveData.setValue((Gender) newValue)
            com.norvatra.clinics.doctor.bean.Gender newValue = app.patient.FormBindingAdapters.getGenderFromRadioGroup(genderRadioGroup);
            // localize variables for thread safety
            // viewModel.genderLiveData
            androidx.lifecycle.MutableLiveData<com.norvatra.clinics.doctor.bean.Gender> viewModelGenderLiveData = null;
            // viewModel
            app.patient.PatientDetailViewModel viewModel = PatientDetailsBinding.this.viewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.genderLiveData != null
            boolean viewModelGenderLiveDataJavaLangObjectNull = false;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModelGenderLiveData = viewModel.getGenderLiveData();

                viewModelGenderLiveDataJavaLangObjectNull = (viewModelGenderLiveData) != (null);
                if (viewModelGenderLiveDataJavaLangObjectNull) {




                    // setValue applies the value at once and, per LiveData's rules, must be called
                    // on the main thread. When the binding is observing this LiveData, the new
                    // value comes back as flag 0x2 and setGenderChecked runs on the group again.
                    viewModelGenderLiveData.setValue(((com.norvatra.clinics.doctor.bean.Gender) (newValue)));
                }
            }
        }
    };

    public PatientDetailsBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 33 slots: index 0 is the root, 1 to 12 are the tagged views, and 13 to 32 come from the
        // id table.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 33, sIncludes, sViewsWithIds));
    }
    private PatientDetailsBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 7 is the number of observable slots (0 to 6) that executeBindings registers. One
        // argument is null: that element has no slot in this layout, so the base class gets no
        // view for it.
        super(bindingComponent, root, 7
            , (android.widget.EditText) bindings[7]
            , (android.widget.TextView) bindings[22]
            , (android.widget.ImageView) bindings[15]
            , (android.widget.EditText) bindings[11]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[28]
            , (android.widget.TextView) bindings[3]
            , (android.widget.RadioButton) bindings[25]
            , (android.widget.TextView) bindings[23]
            , (androidx.constraintlayout.widget.Guideline) bindings[29]
            , (android.widget.ImageView) bindings[21]
            , (android.widget.ImageView) bindings[16]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[31]
            , (android.widget.RadioButton) bindings[24]
            , (android.widget.TextView) bindings[18]
            , (androidx.recyclerview.widget.RecyclerView) bindings[20]
            , (android.widget.RadioButton) bindings[26]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[13]
            , (android.widget.TextView) bindings[14]
            , null
            , (android.widget.EditText) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[19]
            , (android.widget.EditText) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.EditText) bindings[9]
            , (android.widget.TextView) bindings[27]
            , (android.widget.ProgressBar) bindings[32]
            , (android.widget.RadioGroup) bindings[8]
            , (android.widget.Button) bindings[12]
            , (android.widget.ScrollView) bindings[17]
            , (android.widget.TextView) bindings[30]
            );
        // Clears the binding tags on slots 0 to 12 now that they are mapped. rootLayout and
        // headerTv are read from their slots here because the base class does not receive them.
        this.firstNameEditText.setTag(null);
        this.lastNameEditText.setTag(null);
        this.middleNameTextView.setTag(null);
        this.addressTextView.setTag(null);
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.headerTv = (android.widget.TextView) bindings[6];
        this.headerTv.setTag(null);
        this.phoneEditText.setTag(null);
        this.phoneLabelTextView.setTag(null);
        this.emailEditText.setTag(null);
        this.emailLabelTextView.setTag(null);
        this.mobileEditText.setTag(null);
        this.genderRadioGroup.setTag(null);
        this.saveButton.setTag(null);
        setRootTag(root);
        // The first pass has only bit 0x100. Every mask in executeBindings includes that bit, so
        // the pass writes all values and attaches every listener.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assigns instead of ORs. Because 0x100 is in every mask, any pending bits it
                // replaces are still covered.
                mDirtyFlags = 0x100L;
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
            // Variable id 14 is the only one accepted. A value of any other type fails the cast
            // with ClassCastException.
            if (14 == variableId) {
                setViewModel((app.patient.PatientDetailViewModel) variable);
            }
            else {
                variableSet = false;
            }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable app.patient.PatientDetailViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            // Bit 0x80 is in every mask except 0x100. A new model therefore refreshes every value
            // but does not reattach the listeners. They read this.viewModel when an event fires,
            // so they follow the new model anyway.
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(14);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration or updateLiveDataRegistration: 0
        // notes, 1 genderLiveData, 2 lastName, 3 phoneNumber, 4 firstName, 5 email, 6 patientId.
        // Each case sets bit 1 << id, whatever its handler is named. Returning true makes the base
        // class schedule a rebind.
        switch (localFieldId) {
            case 0 :
                return onNameChanged((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 1 :
                return onGenderChanged((androidx.lifecycle.MutableLiveData<com.norvatra.clinics.doctor.bean.Gender>) object, fieldId);
            case 2 :
                return onPhoneChanged((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 3 :
                return onIdChanged((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 4 :
                return onAgeChanged((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 5 :
                return onEmailChanged((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 6 :
                return onDobChanged((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
        }
        // An unknown slot returns false, so no rebind is requested.
        return false;
    }
    /**
     * Slot 3, phoneNumber. Bit 0x8 matches the 0x1d9 and 0x188 tests.
     */
    private boolean onIdChanged(androidx.databinding.ObservableField<java.lang.String> ViewModelPatientId, int fieldId) {
        // fieldId 0 is the whole-value change that an ObservableField or LiveData reports. Any
        // other id is ignored and returns false.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 5, email. Bit 0x20 matches only the 0x1a0 tests.
     */
    private boolean onEmailChanged(androidx.databinding.ObservableField<java.lang.String> ViewModelLastName, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 0, notes. Bit 0x1 reaches only the 0x1d9 group, so a notes change rereads the four
     * values and recomputes the save button.
     */
    private boolean onNameChanged(androidx.databinding.ObservableField<java.lang.String> ViewModelNotes, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 1, genderLiveData. Bit 0x2 matches only the 0x182 tests.
     */
    private boolean onGenderChanged(androidx.lifecycle.MutableLiveData<com.norvatra.clinics.doctor.bean.Gender> ViewModelGenderLiveData, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 6, patientId. Bit 0x40 matches the 0x1d9 and 0x1c0 tests.
     */
    private boolean onDobChanged(androidx.databinding.ObservableField<java.lang.String> ViewModelDob, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 4, firstName. Bit 0x10 matches the 0x1d9 and 0x190 tests.
     */
    private boolean onAgeChanged(androidx.databinding.ObservableField<java.lang.String> ViewModelPhoneNumber, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 2, lastName. Bit 0x4 matches only the 0x184 tests.
     */
    private boolean onPhoneChanged(androidx.databinding.ObservableField<java.lang.String> ViewModelFirstName, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and clear under the lock. Changes that arrive while views are being written
            // set fresh bits for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        androidx.lifecycle.MutableLiveData<com.norvatra.clinics.doctor.bean.Gender> viewModelGenderLiveData = null;
        java.lang.String viewModelPhoneNumberGet = null;
        java.lang.String viewModelEmailGet = null;
        app.patient.PatientDetailViewModel viewModel = PatientDetailsBinding.this.viewModel;
        androidx.databinding.ObservableField<java.lang.String> viewModelNotes = null;
        androidx.databinding.ObservableField<java.lang.String> viewModelPhoneNumber = null;
        java.lang.String viewModelNotesGet = null;
        java.lang.String viewModelLastNameGet = null;
        com.norvatra.clinics.doctor.bean.Gender patientDetailViewModelGenderLiveDataGetValue = null;
        androidx.databinding.ObservableField<java.lang.String> viewModelEmail = null;
        androidx.databinding.ObservableField<java.lang.String> viewModelFirstName = null;
        java.lang.String viewModelFirstNameGet = null;
        java.lang.String viewModelPatientIdGet = null;
        androidx.databinding.ObservableField<java.lang.String> viewModelPatientId = null;
        androidx.databinding.ObservableField<java.lang.String> viewModelLastName = null;

        // 0x1ff covers all nine bits, so any pending bit enters the read phase. Each inner mask is
        // its observable's own bit plus 0x80 (model) and 0x100 (full rebind).
        if ((dirtyFlags & 0x1ffL) != 0) {


                // 0x1d9 groups notes, phoneNumber, firstName and patientId because
                // bindSubmitButtonEnabled needs all four. Example: a phoneNumber change gives
                // flags 0x8. Since 0x8 & 0x1d9 is nonzero, all four values are read. 0x8 & 0x188
                // then refreshes firstNameEditText and headerTv. 0x8 & 0x1c0 is zero, so the
                // patientId views are left alone. Finally the save button is recomputed.
                if ((dirtyFlags & 0x1d9L) != 0) {

                        if (viewModel != null) {
                            // read viewModel.notes
                            viewModelNotes = viewModel.getNotes();
                            // read viewModel.phoneNumber
                            viewModelPhoneNumber = viewModel.getPhoneNumber();
                            // read viewModel.firstName
                            viewModelFirstName = viewModel.getFirstName();
                            // read viewModel.patientId
                            viewModelPatientId = viewModel.getPatientId();
                        }
                        // Registration is redone on every pass so the listeners follow whatever
                        // observables the current model returns. With no model, each slot gets
                        // null and its listener is dropped.
                        updateRegistration(0, viewModelNotes);
                        updateRegistration(3, viewModelPhoneNumber);
                        updateRegistration(4, viewModelFirstName);
                        updateRegistration(6, viewModelPatientId);


                        // A missing field leaves its string null, and null then flows into setText
                        // and the validators.
                        if (viewModelNotes != null) {
                            // read viewModel.notes.get()
                            viewModelNotesGet = viewModelNotes.get();
                        }
                        if (viewModelPhoneNumber != null) {
                            // read viewModel.phoneNumber.get()
                            viewModelPhoneNumberGet = viewModelPhoneNumber.get();
                        }
                        if (viewModelFirstName != null) {
                            // read viewModel.firstName.get()
                            viewModelFirstNameGet = viewModelFirstName.get();
                        }
                        if (viewModelPatientId != null) {
                            // read viewModel.patientId.get()
                            viewModelPatientIdGet = viewModelPatientId.get();
                        }
                }
                // 0x182 means genderLiveData changed, the model changed, or a full rebind.
                if ((dirtyFlags & 0x182L) != 0) {

                        if (viewModel != null) {
                            // read viewModel.genderLiveData
                            viewModelGenderLiveData = viewModel.getGenderLiveData();
                        }
                        // LiveData has its own registration call. Slot 1 is the one onFieldChange
                        // sends to onGenderChanged.
                        updateLiveDataRegistration(1, viewModelGenderLiveData);


                        if (viewModelGenderLiveData != null) {
                            // read viewModel.genderLiveData.getValue()
                            patientDetailViewModelGenderLiveDataGetValue = viewModelGenderLiveData.getValue();
                        }
                }
                // 0x184 means lastName changed, the model changed, or a full rebind.
                if ((dirtyFlags & 0x184L) != 0) {

                        if (viewModel != null) {
                            // read viewModel.lastName
                            viewModelLastName = viewModel.getLastName();
                        }
                        updateRegistration(2, viewModelLastName);


                        if (viewModelLastName != null) {
                            // read viewModel.lastName.get()
                            viewModelLastNameGet = viewModelLastName.get();
                        }
                }
                // 0x1a0 means email changed, the model changed, or a full rebind.
                if ((dirtyFlags & 0x1a0L) != 0) {

                        if (viewModel != null) {
                            // read viewModel.email
                            viewModelEmail = viewModel.getEmail();
                        }
                        updateRegistration(5, viewModelEmail);


                        if (viewModelEmail != null) {
                            // read viewModel.email.get()
                            viewModelEmailGet = viewModelEmail.get();
                        }
                }
        }
        // phoneNumber fills firstNameEditText, and the same value goes to validateAge for
        // headerTv.
        if ((dirtyFlags & 0x188L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.firstNameEditText, viewModelPhoneNumberGet);
            app.patient.FormBindingAdapters.validateAge(this.headerTv, viewModelPhoneNumberGet);
        }
        // Listeners are attached only on a full rebind (0x100), which the constructor's
        // invalidateAll sets. Each watcher is paired with the listener that writes back the model
        // field shown in that same view.
        if ((dirtyFlags & 0x100L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.firstNameEditText, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, patientNameChangedListener);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.lastNameEditText, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, patientIdChangedListener);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.phoneEditText, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, ageChangedListener);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.emailEditText, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, phoneChangedListener);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.mobileEditText, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, emailChangedListener);
            app.patient.FormBindingAdapters.setGenderChangeListener(this.genderRadioGroup, genderChangedListener);
        }
        // email fills lastNameEditText and is also passed to resetErrorText on middleNameTextView.
        if ((dirtyFlags & 0x1a0L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.lastNameEditText, viewModelEmailGet);
            app.patient.FormBindingAdapters.resetErrorText(this.middleNameTextView, viewModelEmailGet);
        }
        // patientId feeds phoneEditText and two label views. setPatientIdValidation runs on
        // phoneEditText before its text is set.
        if ((dirtyFlags & 0x1c0L) != 0) {

            app.patient.FormBindingAdapters.validatePatientId(this.addressTextView, viewModelPatientIdGet);
            app.patient.FormBindingAdapters.setPatientIdValidation(this.phoneEditText, viewModelPatientIdGet);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.phoneEditText, viewModelPatientIdGet);
            app.patient.FormBindingAdapters.validatePatientId(this.phoneLabelTextView, viewModelPatientIdGet);
        }
        // firstName fills emailEditText. Validation is set on that field, and validatePatientName
        // writes to emailLabelTextView.
        if ((dirtyFlags & 0x190L) != 0) {

            app.patient.FormBindingAdapters.setPatientNameValidation(this.emailEditText, viewModelFirstNameGet);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.emailEditText, viewModelFirstNameGet);
            app.patient.FormBindingAdapters.validatePatientName(this.emailLabelTextView, viewModelFirstNameGet);
        }
        // lastName fills mobileEditText.
        if ((dirtyFlags & 0x184L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mobileEditText, viewModelLastNameGet);
        }
        // Passes the LiveData object itself, not the value read above. setGenderChecked gets null
        // when there is no model.
        if ((dirtyFlags & 0x182L) != 0) {

            app.patient.FormBindingAdapters.setGenderChecked(this.genderRadioGroup, viewModelGenderLiveData);
        }
        // Uses the same 0x1d9 group as the read block, so all four strings are current. The model
        // is passed as well and may be null.
        if ((dirtyFlags & 0x1d9L) != 0) {

            app.patient.FormBindingAdapters.bindSubmitButtonEnabled(this.saveButton, viewModelPatientIdGet, viewModelPhoneNumberGet, viewModelNotesGet, viewModelFirstNameGet, viewModel);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.notes
        flag 1 (0x2L): viewModel.genderLiveData
        flag 2 (0x4L): viewModel.lastName
        flag 3 (0x8L): viewModel.phoneNumber
        flag 4 (0x10L): viewModel.firstName
        flag 5 (0x20L): viewModel.email
        flag 6 (0x40L): viewModel.patientId
        flag 7 (0x80L): viewModel
        flag 8 (0x100L): null
    flag mapping end*/
}
