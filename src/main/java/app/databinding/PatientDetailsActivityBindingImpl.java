/*
 * Concrete binding for the patient details screen. It maps the layout's 32 views, keeps seven
 * observable model values in registration slots 0 to 6, and on each change sets a bit in
 * mDirtyFlags and requests a rebind. executeBindings copies and clears those bits, reads only the
 * model values whose bits are set, writes them into text fields and validation labels, and works
 * out whether the save button is enabled. Text watchers and a radio-group listener carry edits the
 * other way, from the views back into the model's ObservableField and MutableLiveData values.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import app.patient.FormBindingAdapters;
import app.patient.PatientDetailViewModel;

import com.norvatra.clinics.doctor.R;
import com.norvatra.clinics.doctor.bean.Gender;

public class PatientDetailsActivityBindingImpl extends PatientDetailsActivityBinding  {

    /**
     * The layout has no included layouts, so mapBindings receives a null include table.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps view ids to slots in the bindings array for views that carry no binding expression.
        // Slots 0 to 12 hold the expression-bound views found through their layout tags, so the
        // two ranges must not overlap and every index must stay below the 32 passed to
        // mapBindings.
        sViewsWithIds = new SparseIntArray();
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
        sViewsWithIds.put(R.id.tv_loading, 29);
        sViewsWithIds.put(R.id.loadingContainer, 30);
        sViewsWithIds.put(R.id.progressBar, 31);
    }
    // views
    @NonNull
    private final TextView validationTextView;
    // listeners
    private InverseBindingListener firstNameandroidTextAttrChanged = new InverseBindingListener() {
        // Runs when the text of firstNameEditText changes and copies that text into
        // viewModel.getPhoneNumber(). This edit field and the phoneNumber value therefore form one
        // two-way pair, matching executeBindings, which writes phoneNumber into this same field.
        @Override
        public void onChange() {
            // Inverse of viewModel.phoneNumber.get()
            //         is viewModel.phoneNumber.set(text)
            String text = TextViewBindingAdapter.getTextString(firstNameEditText);
            // localize variables for thread safety
            PatientDetailViewModel viewModel = PatientDetailsActivityBindingImpl.this.viewModel;
            // If there is no model or no field yet, the typed text is dropped rather than stored
            // anywhere.
            if (viewModel != null) {
                ObservableField<String> viewModelPhoneNumber = viewModel.getPhoneNumber();
                if (viewModelPhoneNumber != null) {
                    viewModelPhoneNumber.set(text);
                }
            }
        }
    };
    private InverseBindingListener lastNameandroidTextAttrChanged = new InverseBindingListener() {
        // Pairs lastNameEditText with the email field. Typed text goes into viewModel.getEmail(),
        // and executeBindings writes the email value back into this field.
        @Override
        public void onChange() {
            // Inverse of viewModel.email.get()
            //         is viewModel.email.set(text)
            String text = TextViewBindingAdapter.getTextString(lastNameEditText);
            // localize variables for thread safety
            PatientDetailViewModel viewModel = PatientDetailsActivityBindingImpl.this.viewModel;
            if (viewModel != null) {
                ObservableField<String> viewModelEmail = viewModel.getEmail();
                if (viewModelEmail != null) {
                    viewModelEmail.set(text);
                }
            }
        }
    };
    private InverseBindingListener phoneandroidTextAttrChanged = new InverseBindingListener() {
        // Pairs phoneEditText with patientId. A change here sets patientId, which fires slot 6 and
        // sets bit 0x40. That re-runs the patient id validation views and the save-button chain.
        @Override
        public void onChange() {
            // Inverse of viewModel.patientId.get()
            //         is viewModel.patientId.set(text)
            String text = TextViewBindingAdapter.getTextString(phoneEditText);
            // localize variables for thread safety
            PatientDetailViewModel viewModel = PatientDetailsActivityBindingImpl.this.viewModel;
            if (viewModel != null) {
                ObservableField<String> viewModelPatientId = viewModel.getPatientId();
                if (viewModelPatientId != null) {
                    viewModelPatientId.set(text);
                }
            }
        }
    };
    private InverseBindingListener emailandroidTextAttrChanged = new InverseBindingListener() {
        // Pairs emailEditText with firstName. Writing firstName sets bit 0x10, which reaches both
        // the name validation views and the save-button check.
        @Override
        public void onChange() {
            // Inverse of viewModel.firstName.get()
            //         is viewModel.firstName.set(text)
            String text = TextViewBindingAdapter.getTextString(emailEditText);
            // localize variables for thread safety
            PatientDetailViewModel viewModel = PatientDetailsActivityBindingImpl.this.viewModel;
            if (viewModel != null) {
                ObservableField<String> viewModelFirstName = viewModel.getFirstName();
                if (viewModelFirstName != null) {
                    viewModelFirstName.set(text);
                }
            }
        }
    };
    private InverseBindingListener mobileandroidTextAttrChanged = new InverseBindingListener() {
        // Pairs mobileEditText with lastName. lastName feeds only this field's text and is not
        // part of the save-button chain.
        @Override
        public void onChange() {
            // Inverse of viewModel.lastName.get()
            //         is viewModel.lastName.set(text)
            String text = TextViewBindingAdapter.getTextString(mobileEditText);
            // localize variables for thread safety
            PatientDetailViewModel viewModel = PatientDetailsActivityBindingImpl.this.viewModel;
            if (viewModel != null) {
                ObservableField<String> viewModelLastName = viewModel.getLastName();
                if (viewModelLastName != null) {
                    viewModelLastName.set(text);
                }
            }
        }
    };
    private InverseBindingListener genderandroidCheckedAttrChanged = new InverseBindingListener() {
        // Fires through the listener that setGenderChangeListener attaches to genderRadioGroup.
        // FormBindingAdapters turns the checked button into a Gender, which is pushed into the
        // LiveData.
        @Override
        public void onChange() {
            // Inverse of viewModel.genderLiveData.getValue()
            //         is viewModel.genderLiveData.setValue(gender)
            Gender gender = FormBindingAdapters.getGenderFromRadioGroup(genderRadioGroup);
            // localize variables for thread safety
            PatientDetailViewModel viewModel = PatientDetailsActivityBindingImpl.this.viewModel;
            if (viewModel != null) {
                MutableLiveData<Gender> viewModelGenderLiveData = viewModel.getGenderLiveData();
                if (viewModelGenderLiveData != null) {
                    // LiveData.setValue must be called on the main thread, and this listener is
                    // reached from radio-group callbacks.
                    viewModelGenderLiveData.setValue(gender);
                }
            }
        }
    };
    // dirty flag
    private  long mDirtyFlags = -1L;

    /**
     * Public entry used by the data binding framework. mapBindings walks the root and fills a
     * 32-slot array from the layout tags and the sViewsWithIds table, and the private constructor
     * then casts each slot.
     */
    public PatientDetailsActivityBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 32, sIncludes, sViewsWithIds));
    }
    private PatientDetailsActivityBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 7 is the number of observable slots, matching localFieldId 0 to 6 in onFieldChange.
        // The guideline argument is null because no slot holds it, and contentLayout is slot 0,
        // the root view.
        super(bindingComponent, root, 7
            , (EditText) bindings[7]
            , (TextView) bindings[22]
            , (ImageView) bindings[15]
            , (EditText) bindings[11]
            , (TextView) bindings[10]
            , (TextView) bindings[28]
            , (TextView) bindings[3]
            , (RadioButton) bindings[25]
            , (TextView) bindings[23]
            , null
            , (ImageView) bindings[21]
            , (ImageView) bindings[16]
            , (ConstraintLayout) bindings[30]
            , (RadioButton) bindings[24]
            , (TextView) bindings[18]
            , (RecyclerView) bindings[20]
            , (RadioButton) bindings[26]
            , (ConstraintLayout) bindings[13]
            , (TextView) bindings[14]
            , (ConstraintLayout) bindings[0]
            , (EditText) bindings[4]
            , (TextView) bindings[5]
            , (TextView) bindings[19]
            , (EditText) bindings[1]
            , (TextView) bindings[2]
            , (EditText) bindings[9]
            , (TextView) bindings[27]
            , (ProgressBar) bindings[31]
            , (RadioGroup) bindings[8]
            , (Button) bindings[12]
            , (ScrollView) bindings[17]
            , (TextView) bindings[29]
            );
        // Bound views carry layout tags only so that mapBindings can find them. The tags are
        // cleared once the references are held.
        this.firstNameEditText.setTag(null);
        this.lastNameEditText.setTag(null);
        this.middleNameTextView.setTag(null);
        this.addressTextView.setTag(null);
        // validationTextView exists only in this subclass, so it is taken from slot 6 here rather
        // than passed through the parent constructor.
        this.validationTextView = (TextView) bindings[6];
        this.validationTextView.setTag(null);
        this.contentLayout.setTag(null);
        this.phoneEditText.setTag(null);
        this.phoneLabelTextView.setTag(null);
        this.emailEditText.setTag(null);
        this.emailLabelTextView.setTag(null);
        this.mobileEditText.setTag(null);
        this.genderRadioGroup.setTag(null);
        this.saveButton.setTag(null);
        // Stores this binding on the root view so that the binding can be found again from that
        // view.
        setRootTag(root);
        // Schedules the first pass with every binding, including the one-time listener setup.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs. Bit 0x100 alone is enough because every source mask
                // tested in executeBindings includes it, so all reads and writes run. It is also
                // the only bit that installs the text watchers and the gender listener.
                mDirtyFlags = 0x100L;
        }
        // Posts the rebind instead of binding immediately, so several invalidations before the
        // next frame collapse into one executeBindings call.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, including bits from field changes that have not been
            // bound yet.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Only variable id 14 is recognised. Any other id returns false and leaves the binding
        // unchanged.
        boolean variableSet = true;
        // 14 is the generated id of the viewModel variable
        if (14 == variableId) {
            // The cast throws ClassCastException if a non-null object of another type arrives
            // under id 14.
            setViewModel((PatientDetailViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable PatientDetailViewModel viewModel) {
        // The field is written before the lock is taken. Bit 0x80 is part of every source mask, so
        // every model read in executeBindings then re-fetches from the new model.
        this.viewModel = viewModel;
        synchronized(this) {
            mDirtyFlags |= 0x80L;
        }
        // Reports property 14 as changed, so anything observing this binding learns that a new
        // model was set.
        notifyPropertyChanged(14);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot number given to updateRegistration or
        // updateLiveDataRegistration in executeBindings, and each case maps one slot to its own
        // dirty bit. An unknown slot returns false and requests nothing.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelNotes((ObservableField<String>) object, fieldId);
            case 1 :
                return onChangeViewModelGenderLiveData((MutableLiveData<Gender>) object, fieldId);
            case 2 :
                return onChangeViewModelLastName((ObservableField<String>) object, fieldId);
            case 3 :
                return onChangeViewModelPhoneNumber((ObservableField<String>) object, fieldId);
            case 4 :
                return onChangeViewModelFirstName((ObservableField<String>) object, fieldId);
            case 5 :
                return onChangeViewModelEmail((ObservableField<String>) object, fieldId);
            case 6 :
                return onChangeViewModelPatientId((ObservableField<String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelNotes(ObservableField<String> ViewModelNotes, int fieldId) {
        // Only fieldId 0, a change of the whole value, marks the slot dirty. Returning true lets
        // the base class request a rebind, while any other id is ignored.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 1 is a LiveData slot. Its change maps to bit 0x2, which drives only the gender radio
     * selection.
     */
    private boolean onChangeViewModelGenderLiveData(MutableLiveData<Gender> ViewModelGenderLiveData, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelLastName(ObservableField<String> ViewModelLastName, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelFirstName(ObservableField<String> ViewModelFirstName, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelEmail(ObservableField<String> ViewModelEmail, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x40 feeds the patient id views and the save-button chain.
     */
    private boolean onChangeViewModelPatientId(ObservableField<String> ViewModelPatientId, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x8 is handled last here, but in the bit order it sits between lastName (0x4) and
     * firstName (0x10).
     */
    private boolean onChangeViewModelPhoneNumber(ObservableField<String> ViewModelPhoneNumber, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Bit layout: 0x1 notes, 0x2 gender, 0x4 lastName, 0x8 phoneNumber, 0x10 firstName, 0x20
        // email, 0x40 patientId, 0x80 viewModel, 0x100 full invalidation. Bits from 0x200 upward
        // exist only inside this pass and record which branch of the save-button chain was taken.
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and zeroing under the lock means a change that arrives while this pass runs
            // sets a fresh bit and schedules another pass, so it is not lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The model is read once into a local so that a concurrent setViewModel cannot swap it
        // partway through the pass.
        PatientDetailViewModel viewModel = this.viewModel;
        MutableLiveData<Gender> viewModelGenderLiveData = null;
        String viewModelLastNameGet = null;
        ObservableField<String> viewModelPhoneNumber = null;
        String viewModelPhoneNumberGet = null;
        ObservableField<String> viewModelFirstName = null;
        String viewModelFirstNameGet = null;
        String viewModelEmailGet = null;
        String viewModelPatientIdGet = null;
        boolean patientIdNotEmpty = false;

        // 0x1ff covers all nine source bits. When none of them is set, the whole read phase is
        // skipped.
        if ((dirtyFlags & 0x1ffL) != 0) {

            if ((dirtyFlags & 0x182L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.genderLiveData
                        viewModelGenderLiveData = viewModel.getGenderLiveData();
                    }
                    // Observes the LiveData under slot 1 and replaces any earlier registration, so
                    // passing null just drops the old observer.
                    updateLiveDataRegistration(1, viewModelGenderLiveData);

                    if (viewModelGenderLiveData != null) {
                        // The value read here is discarded. setGenderChecked later receives the
                        // LiveData object itself.
                        viewModelGenderLiveData.getValue();
                    }
            }
            if ((dirtyFlags & 0x184L) != 0) {
                    ObservableField<String> viewModelLastName = null;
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
            if ((dirtyFlags & 0x188L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.phoneNumber
                        viewModelPhoneNumber = viewModel.getPhoneNumber();
                    }
                    updateRegistration(3, viewModelPhoneNumber);

                    if (viewModelPhoneNumber != null) {
                        // read viewModel.phoneNumber.get()
                        viewModelPhoneNumberGet = viewModelPhoneNumber.get();
                    }
            }
            if ((dirtyFlags & 0x190L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.firstName
                        viewModelFirstName = viewModel.getFirstName();
                    }
                    updateRegistration(4, viewModelFirstName);

                    if (viewModelFirstName != null) {
                        // read viewModel.firstName.get()
                        viewModelFirstNameGet = viewModelFirstName.get();
                    }
            }
            if ((dirtyFlags & 0x1a0L) != 0) {
                    ObservableField<String> viewModelEmail = null;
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

            // 0x1d9 covers every bit the save button depends on: notes, phoneNumber, firstName,
            // patientId, viewModel and full invalidation. lastName, email and gender are not
            // included, so they never change the button.
            if ((dirtyFlags & 0x1d9L) != 0) {
                    ObservableField<String> viewModelPatientId = null;
                    if (viewModel != null) {
                        // read viewModel.patientId
                        viewModelPatientId = viewModel.getPatientId();
                    }
                    updateRegistration(6, viewModelPatientId);

                    if (viewModelPatientId != null) {
                        // read viewModel.patientId.get()
                        viewModelPatientIdGet = viewModelPatientId.get();
                    }

                    // read viewModel.patientId.get() is not empty
                    patientIdNotEmpty = (viewModelPatientIdGet != null ? viewModelPatientIdGet.length() : 0) > 0;
                    // Example: patientId "P7" has length 2, so bit 0x4000 is set and
                    // isPatientIdValid() is consulted next. A null or empty patientId gives length
                    // 0, bit 0x2000 is set, and the chain stops here.
                    if (patientIdNotEmpty) {
                        dirtyFlags |= 0x4000L;
                    }
                    else {
                        dirtyFlags |= 0x2000L;
                    }
            }
        }
        // The save button is enabled only when every check in this chain passes;
        // each later check is evaluated only if the previous ones succeeded.
        boolean patientIdValid = false;
        // isPatientIdValid() takes no argument and is not observed itself, so its answer is
        // refreshed only when one of the 0x1d9 sources changes.
        if ((dirtyFlags & 0x4000L) != 0 && viewModel != null) {
            // read viewModel.isPatientIdValid()
            patientIdValid = viewModel.isPatientIdValid();
        }

        // When none of those sources changed, every result in the chain stays false. That does no
        // harm because the final setEnabled call runs under the same mask.
        if ((dirtyFlags & 0x1d9L) != 0) {
                if (!patientIdNotEmpty) {
                    patientIdValid = false;
                }
                if (patientIdValid) {
                    dirtyFlags |= 0x400L;
                }
                else {
                    dirtyFlags |= 0x200L;
                }
        }
        else {
            patientIdValid = false;
        }

        boolean phoneValid = false;
        // The phone number is read again here because the earlier read runs only under mask 0x188.
        // If only the notes bit changed, viewModelPhoneNumberGet would still be null at this
        // point.
        if ((dirtyFlags & 0x400L) != 0) {

                if (viewModel != null) {
                    viewModelPhoneNumber = viewModel.getPhoneNumber();
                }
                updateRegistration(3, viewModelPhoneNumber);
                if (viewModelPhoneNumber != null) {
                    viewModelPhoneNumberGet = viewModelPhoneNumber.get();
                }
                if (viewModel != null) {
                    // read viewModel.isPhoneValid(viewModel.phoneNumber.get())
                    phoneValid = viewModel.isPhoneValid(viewModelPhoneNumberGet);
                }
        }

        if ((dirtyFlags & 0x1d9L) != 0) {
                if (!patientIdValid) {
                    phoneValid = false;
                }
                if (phoneValid) {
                    dirtyFlags |= 0x10000L;
                }
                else {
                    dirtyFlags |= 0x8000L;
                }
        }
        else {
            phoneValid = false;
        }

        boolean notesNotEmpty = false;
        // Notes are read and registered in slot 0 only once the chain reaches this step, meaning
        // the patient id and phone checks have both passed.
        if ((dirtyFlags & 0x10000L) != 0) {
                ObservableField<String> viewModelNotes = null;
                if (viewModel != null) {
                    // read viewModel.notes
                    viewModelNotes = viewModel.getNotes();
                }
                updateRegistration(0, viewModelNotes);

                String viewModelNotesGet = null;
                if (viewModelNotes != null) {
                    // read viewModel.notes.get()
                    viewModelNotesGet = viewModelNotes.get();
                }
                // Example: empty or null notes give length 0, so notesNotEmpty stays false and the
                // button ends disabled whatever the name is.
                notesNotEmpty = (viewModelNotesGet != null ? viewModelNotesGet.length() : 0) > 0;
        }

        if ((dirtyFlags & 0x1d9L) != 0) {
                if (!phoneValid) {
                    notesNotEmpty = false;
                }
                if (notesNotEmpty) {
                    dirtyFlags |= 0x1000L;
                }
                else {
                    dirtyFlags |= 0x800L;
                }
        }
        else {
            notesNotEmpty = false;
        }

        boolean patientNameValid = false;
        // The same re-read as for the phone: firstName may not have been fetched above if its bit
        // 0x10 was clear.
        if ((dirtyFlags & 0x1000L) != 0) {

                if (viewModel != null) {
                    viewModelFirstName = viewModel.getFirstName();
                }
                updateRegistration(4, viewModelFirstName);
                if (viewModelFirstName != null) {
                    viewModelFirstNameGet = viewModelFirstName.get();
                }
                if (viewModel != null) {
                    // read viewModel.isPatientNameValid(viewModel.firstName.get())
                    patientNameValid = viewModel.isPatientNameValid(viewModelFirstNameGet);
                }
        }

        boolean saveEnabled = false;
        // Example trace: a non-empty and valid patient id, a valid phone, notes "fever" and a
        // valid name give true. A failure at any earlier step leaves notesNotEmpty false, and the
        // button stays off.
        if ((dirtyFlags & 0x1d9L) != 0 && notesNotEmpty) {
            saveEnabled = patientNameValid;
        }

        // phoneNumber is shown in firstNameEditText and checked by validateAge into
        // validationTextView. Both writes run on bit 0x8, a model swap or a full invalidation.
        if ((dirtyFlags & 0x188L) != 0) {
            // TextViewBindingAdapter.setText skips the write when the text is unchanged, which
            // stops the watcher from echoing the same value back into the model.
            TextViewBindingAdapter.setText(this.firstNameEditText, viewModelPhoneNumberGet);
            FormBindingAdapters.validateAge(this.validationTextView, viewModelPhoneNumberGet);
        }
        // Listeners are attached only on a full invalidation, which the constructor triggers once.
        // setViewModel alone does not re-attach them, and they read the current model through the
        // outer field each time they fire.
        if ((dirtyFlags & 0x100L) != 0) {
            TextViewBindingAdapter.setTextWatcher(this.firstNameEditText, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, firstNameandroidTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.lastNameEditText, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, lastNameandroidTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.phoneEditText, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, phoneandroidTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.emailEditText, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, emailandroidTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.mobileEditText, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, mobileandroidTextAttrChanged);
            FormBindingAdapters.setGenderChangeListener(this.genderRadioGroup, genderandroidCheckedAttrChanged);
        }
        // email is shown in lastNameEditText and passed to resetErrorText for middleNameTextView.
        if ((dirtyFlags & 0x1a0L) != 0) {
            TextViewBindingAdapter.setText(this.lastNameEditText, viewModelEmailGet);
            FormBindingAdapters.resetErrorText(this.middleNameTextView, viewModelEmailGet);
        }
        // patientId drives the text and validation of phoneEditText, plus the addressTextView and
        // phoneLabelTextView messages. Mask 0x1c0 is patientId, viewModel and full invalidation.
        if ((dirtyFlags & 0x1c0L) != 0) {
            FormBindingAdapters.validatePatientId(this.addressTextView, viewModelPatientIdGet);
            FormBindingAdapters.setPatientIdValidation(this.phoneEditText, viewModelPatientIdGet);
            TextViewBindingAdapter.setText(this.phoneEditText, viewModelPatientIdGet);
            FormBindingAdapters.validatePatientId(this.phoneLabelTextView, viewModelPatientIdGet);
        }
        // firstName fills emailEditText, sets its validation state and drives the message in
        // emailLabelTextView.
        if ((dirtyFlags & 0x190L) != 0) {
            FormBindingAdapters.setPatientNameValidation(this.emailEditText, viewModelFirstNameGet);
            TextViewBindingAdapter.setText(this.emailEditText, viewModelFirstNameGet);
            FormBindingAdapters.validatePatientName(this.emailLabelTextView, viewModelFirstNameGet);
        }
        if ((dirtyFlags & 0x184L) != 0) {
            TextViewBindingAdapter.setText(this.mobileEditText, viewModelLastNameGet);
        }
        // setGenderChecked receives the LiveData rather than a plain Gender, so the adapter reads
        // the value itself.
        if ((dirtyFlags & 0x182L) != 0) {
            FormBindingAdapters.setGenderChecked(this.genderRadioGroup, viewModelGenderLiveData);
        }
        // Runs under the same mask as the chain, so the button is touched only when its inputs may
        // have changed.
        if ((dirtyFlags & 0x1d9L) != 0) {
            this.saveButton.setEnabled(saveEnabled);
        }
    }
}
