/*
 * Binds a troubleshooting screen's views to a TroubleShootingViewModel by tracking dirty bits.
 * setViewModel and the observable-change handlers set bits in mDirtyFlags and request a rebind.
 * executeBindings then takes and clears those bits, re-reads only the affected model properties,
 * re-registers for their changes, and pushes the values into views through StepStatusBindings and
 * the stock adapters. The current step decides which of two enabled flags drives buttonTertiary.
 * Input flows the other way through the text watcher and checkbox listener, which call setComment
 * and setConfirmed, and through textInverseListener, which writes the edited text into
 * commentLive.
 */
package app.databinding;

import android.view.View;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.norvatra.clinics.doctor.R;

import app.ui.listeners.CheckedChangeHandler;
import app.ui.listeners.TextChangeHandler;
import setup.binding.StepStatusBindings;
import setup.binding.TroubleShootingViewModel;

/**
 * Implements both callback interfaces so the TextChangeHandler and CheckedChangeHandler built in
 * the constructor, with source ids 1 and 2, route edit and check events back into onTextChange and
 * onChecked.
 */
public class TroubleShootingBinding extends TroubleshootBinding implements TextChangeHandler.TextChangeCallback, CheckedChangeHandler.CheckedCallback {

    /**
     * Null, so mapBindings has no included layouts to resolve.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids to slots 19 through 26 of the 27-entry bindings array, so mapBindings places
     * these views by id. Slots 0 through 18 hold the views found by their binding tags.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.troubleShootTopBar, 19);
        sViewsWithIds.put(R.id.patientDetailTv, 20);
        sViewsWithIds.put(R.id.back, 21);
        sViewsWithIds.put(R.id.layout_step_header, 22);
        sViewsWithIds.put(R.id.scrollview_questions, 23);
        sViewsWithIds.put(R.id.layout_header, 24);
        sViewsWithIds.put(R.id.rv_trouble_shooting_questions, 25);
        sViewsWithIds.put(R.id.tv_title_describe_problem, 26);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    /**
     * Resolves every view into a 27-slot array in one walk over root's hierarchy. The size must
     * exceed the highest slot used, which is 26.
     */
    public TroubleShootingBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 27, sIncludes, sViewsWithIds));
    }
    private TroubleShootingBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 7 is the number of observable registrations, ids 0 through 6, that updateRegistration
        // and onFieldChange use. Each following argument casts one bindings slot to the type the
        // superclass expects, so the slot numbers must match the id map and the tags.
        super(bindingComponent, root, 7
            , (android.widget.ImageView) bindings[21]
            , (android.widget.Button) bindings[10]
            , (android.widget.Button) bindings[14]
            , (android.widget.Button) bindings[18]
            , (android.widget.CheckBox) bindings[17]
            , (android.widget.EditText) bindings[16]
            , null
            , (android.widget.ImageView) bindings[1]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[7]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[15]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[24]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[11]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[6]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[22]
            , (android.widget.TextView) bindings[20]
            , (androidx.recyclerview.widget.RecyclerView) bindings[25]
            , (android.widget.ScrollView) bindings[23]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[19]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[26]
            );
        // Clears the lookup tags from the bound views now that mapBindings has resolved them.
        this.buttonPrimary.setTag(null);
        this.buttonSecondary.setTag(null);
        this.buttonTertiary.setTag(null);
        this.checkBox.setTag(null);
        this.editText.setTag(null);
        this.imageFirst.setTag(null);
        this.imageSecond.setTag(null);
        this.imageThird.setTag(null);
        this.layoutFirst.setTag(null);
        this.layoutThird.setTag(null);
        this.layoutFourth.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.textOne.setTag(null);
        this.textTwo.setTag(null);
        this.textThree.setTag(null);
        this.textFour.setTag(null);
        this.textFive.setTag(null);
        this.textSix.setTag(null);
        this.textSeven.setTag(null);
        // Tags root with this binding so lookups of a binding from its root view find this
        // instance.
        setRootTag(root);
        // listeners
        mTextCallback = new TextChangeHandler(this, 1);
        mCheckedCallback = new CheckedChangeHandler(this, 2);
        invalidateAll();
    }

    /**
     * Sets only the rebind-all bit, 0x100. Every mask tested on the stored flags includes 0x100;
     * only the derived 0x200 and 0x400 do not. So the next pass re-reads every property and
     * reattaches the listeners.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x100L;
        }
        requestRebind();
    }

    /**
     * Returns false right after executeBindings has cleared the flags. It returns true again once
     * a setter or change handler sets any bit.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only variable id 20 is accepted, the same id setViewModel notifies. Any other id returns
     * false and changes nothing.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (20 == variableId) {
            setViewModel((TroubleShootingViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Bit 0x80 is part of every mask that reads a model property, so the next pass re-reads them
     * all. With a null model every read value stays null or false. The step then compares unequal
     * to STEP1 and buttonTertiary ends up disabled.
     */
    @Override
    public void setViewModel(@Nullable TroubleShootingViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(20);
        super.requestRebind();
    }

    /**
     * Dispatches on the registration id passed to updateRegistration or
     * updateLiveDataRegistration: 0 is step2StatusField, 1 is commentLive, 2 is step3StatusField,
     * 3 is step1StatusField, 4 is submitEnabled, 5 is step and 6 is nextEnabled. A true return
     * makes the superclass schedule a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onFieldOneChange((androidx.databinding.ObservableField<setup.binding.StepStatus>) object, fieldId);
            case 1 :
                return onTextDataChange((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 2 :
                return onFieldTwoChange((androidx.databinding.ObservableField<setup.binding.StepStatus>) object, fieldId);
            case 3 :
                return onFieldThreeChange((androidx.databinding.ObservableField<setup.binding.StepStatus>) object, fieldId);
            case 4 :
                return onFieldFourChange((androidx.databinding.ObservableField<java.lang.Boolean>) object, fieldId);
            case 5 :
                return onStepChange((androidx.databinding.ObservableField<setup.binding.TroubleShootingStep>) object, fieldId);
            case 6 :
                return onFieldSixChange((androidx.databinding.ObservableField<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    /**
     * Only fieldId 0, a change to the whole value, marks the bit. Any other property id returns
     * false and causes no rebind. The handlers below follow the same pattern, each with its own
     * bit.
     */
    private boolean onFieldOneChange(androidx.databinding.ObservableField<setup.binding.StepStatus> ViewModelFieldOne, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Apart from the outer 0x1ff gate, bit 0x2 appears only in mask 0x182. A comment change
     * therefore refreshes only editText's text and background, not the step views.
     */
    private boolean onTextDataChange(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelTextData, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x4 passes masks 0x1ad, 0x1fd and 0x1a4. It reruns the six status setters, re-reads the
     * step and refreshes textSeven.
     */
    private boolean onFieldTwoChange(androidx.databinding.ObservableField<setup.binding.StepStatus> ViewModelFieldTwo, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onFieldThreeChange(androidx.databinding.ObservableField<setup.binding.StepStatus> ViewModelFieldThree, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x10 passes 0x1fd and 0x1f0, so the step is re-read and the enabled state recomputed.
     * When the step is STEP1, nextEnabled is read instead and this value goes unused.
     */
    private boolean onFieldFourChange(androidx.databinding.ObservableField<java.lang.Boolean> ViewModelSubmitEnabled, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x20 passes every mask except 0x182, so a step change reruns every step-driven setter.
     */
    private boolean onStepChange(androidx.databinding.ObservableField<setup.binding.TroubleShootingStep> ViewModelStep, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onFieldSixChange(androidx.databinding.ObservableField<java.lang.Boolean> ViewModelNextEnabled, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    /**
     * Copies and zeroes mDirtyFlags under the lock. Changes reported while the pass runs then set
     * fresh bits for the next pass instead of being lost. Every later test uses the local copy.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean ViewModelSubmitEnabledGet = false;
        setup.binding.StepStatus StepStatusStep2StatusField = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelTextData = null;
        setup.binding.StepStatus StepStatusStep3StatusField = null;
        setup.binding.StepStatus StepStatusStep1StatusField = null;
        androidx.databinding.ObservableField<setup.binding.StepStatus> ViewModelStep2StatusField = null;
        setup.binding.TroubleShootingStep StepStatusStep = null;
        androidx.databinding.ObservableField<setup.binding.StepStatus> ViewModelStep3StatusField = null;
        java.lang.String ViewModelTextDataGetValue = null;
        TroubleShootingViewModel viewModel = this.viewModel;
        androidx.databinding.ObservableField<java.lang.Boolean> ViewModelSubmitEnabled = null;
        androidx.databinding.ObservableField<setup.binding.StepStatus> ViewModelStep1StatusField = null;
        androidx.databinding.ObservableField<setup.binding.TroubleShootingStep> ViewModelStep = null;
        androidx.databinding.ObservableField<java.lang.Boolean> ViewModelNextEnabled = null;
        java.lang.Boolean ViewModelSubmitEnabledGetBoolean = null;
        java.lang.Boolean ViewModelNextEnabledGetBoolean = null;
        boolean stateFieldIsStep1 = false;

        // 0x1ff covers every stored bit, 0 through 8. The derived bits 0x200 and 0x400 can be set
        // only inside this block.
        if ((dirtyFlags & 0x1ffL) != 0) {
            // 0x1ad is 0x1, 0x4, 0x8, 0x20, 0x80 and 0x100: any status field, the step, a new
            // model or a full rebind. For example, a step3StatusField change sets 0x4, passes
            // here, and re-reads all three status fields.
            if ((dirtyFlags & 0x1adL) != 0) {
                    if (viewModel != null) {
                        // read ViewModel.step2StatusField
                        ViewModelStep2StatusField = viewModel.getStep2StatusField();
                        // read ViewModel.step3StatusField
                        ViewModelStep3StatusField = viewModel.getStep3StatusField();
                        // read ViewModel.step1StatusField
                        ViewModelStep1StatusField = viewModel.getStep1StatusField();
                    }
                // Registering on every pass moves the listener to whichever observable the model
                // now returns. Passing null drops the old registration.
                updateRegistration(0, ViewModelStep2StatusField);
                updateRegistration(2, ViewModelStep3StatusField);
                updateRegistration(3, ViewModelStep1StatusField);


                if (ViewModelStep2StatusField != null) {
                    // read ViewModel.step2StatusField.get()
                    StepStatusStep2StatusField = ViewModelStep2StatusField.get();
                }
                if (ViewModelStep3StatusField != null) {
                    // read ViewModel.step3StatusField.get()
                    StepStatusStep3StatusField = ViewModelStep3StatusField.get();
                }
                if (ViewModelStep1StatusField != null) {
                    // read ViewModel.step1StatusField.get()
                    StepStatusStep1StatusField = ViewModelStep1StatusField.get();
                }
            }
            if ((dirtyFlags & 0x182L) != 0) {
                    if (viewModel != null) {
                        // read ViewModel.commentLive
                        ViewModelTextData = viewModel.getCommentLive();
                    }
                updateLiveDataRegistration(1, ViewModelTextData);


                if (ViewModelTextData != null) {
                    // read ViewModel.commentLive.getValue()
                    ViewModelTextDataGetValue = ViewModelTextData.getValue();
                }
            }
            // 0x1fd is every stored bit except commentLive's 0x2, because every block that uses
            // the step or the enabled flags needs the current step.
            if ((dirtyFlags & 0x1fdL) != 0) {
                    if (viewModel != null) {
                        // read ViewModel.step
                        ViewModelStep = viewModel.getStep();
                    }
                updateRegistration(5, ViewModelStep);


                if (ViewModelStep != null) {
                    // read ViewModel.step.get()
                    StepStatusStep = ViewModelStep.get();
                }


                // read Step == Step1
                stateFieldIsStep1 = (StepStatusStep) == (setup.binding.TroubleShootingStep.STEP1);
                // Adds exactly one derived bit: 0x400 when the step is STEP1, so nextEnabled is
                // read, otherwise 0x200, so submitEnabled is read. A null step compares unequal to
                // STEP1 and takes 0x200.
                if ((dirtyFlags & 0x1f0L) != 0) {
                    if(stateFieldIsStep1) {
                            dirtyFlags |= 0x400L;
                    }
                    else {
                            dirtyFlags |= 0x200L;
                    }
                }
            }
        }
        // Only the flag chosen above is read and re-registered on this pass. The other
        // registration is left as it was.
        if ((dirtyFlags & 0x200L) != 0) {

                if (viewModel != null) {
                    // read ViewModel.submitEnabled
                    ViewModelSubmitEnabled = viewModel.getSubmitEnabled();
                }
            updateRegistration(4, ViewModelSubmitEnabled);


            if (ViewModelSubmitEnabled != null) {
                // read ViewModel.submitEnabled.get()
                ViewModelSubmitEnabledGetBoolean = ViewModelSubmitEnabled.get();
            }
        }
        if ((dirtyFlags & 0x400L) != 0) {

                if (viewModel != null) {
                    // read ViewModel.nextEnabled
                    ViewModelNextEnabled = viewModel.getNextEnabled();
                }
            updateRegistration(6, ViewModelNextEnabled);


            if (ViewModelNextEnabled != null) {
                // read ViewModel.nextEnabled.get()
                ViewModelNextEnabledGetBoolean = ViewModelNextEnabled.get();
            }
        }
        // safeUnbox turns a null Boolean into false. With step STEP1 and nextEnabled holding null
        // the result is false and buttonTertiary is disabled. With any other step and
        // submitEnabled true the result is true.
        if ((dirtyFlags & 0x1f0L) != 0) {
            // read Step == Step1 ? ViewModel.nextEnabled.get() : ViewModel.submitEnabled.get()
            ViewModelSubmitEnabledGet = ViewDataBinding.safeUnbox((stateFieldIsStep1) ? (ViewModelNextEnabledGetBoolean) : (ViewModelSubmitEnabledGetBoolean));
        }
        // These setters take the step and all three status values, so a change to any one of them
        // reruns all six.
        if ((dirtyFlags & 0x1adL) != 0) {
            StepStatusBindings.setStatusFailureButtonText(this.buttonPrimary, StepStatusStep, StepStatusStep1StatusField, StepStatusStep2StatusField, StepStatusStep3StatusField);
            StepStatusBindings.setStepProgressImage(this.imageThird, StepStatusStep, StepStatusStep1StatusField, StepStatusStep2StatusField, StepStatusStep3StatusField);
            StepStatusBindings.setStepLayoutVisibility(this.layoutThird, StepStatusStep, StepStatusStep1StatusField, StepStatusStep2StatusField, StepStatusStep3StatusField);
            StepStatusBindings.setStepLayoutVisibility(this.layoutFourth, StepStatusStep, StepStatusStep1StatusField, StepStatusStep2StatusField, StepStatusStep3StatusField);
            StepStatusBindings.setStatusFailureDescriptionText(this.textOne, StepStatusStep, StepStatusStep1StatusField, StepStatusStep2StatusField, StepStatusStep3StatusField);
            StepStatusBindings.setStatusFailureHeaderText(this.textTwo, StepStatusStep, StepStatusStep1StatusField, StepStatusStep2StatusField, StepStatusStep3StatusField);
        }
        // 0x1a0 is the step, a new model or a full rebind. These setters depend on the step alone,
        // so status or comment changes skip them.
        if ((dirtyFlags & 0x1a0L) != 0) {
            StepStatusBindings.setGoToSettingsVisibility(this.buttonSecondary, StepStatusStep);
            StepStatusBindings.setQuestionActionButtonText(this.buttonTertiary, StepStatusStep);
            StepStatusBindings.setSendLogsCheckboxVisibility(this.checkBox, StepStatusStep);
            StepStatusBindings.setStepBarSelected(this.imageFirst, StepStatusStep);
            StepStatusBindings.setStepBarSelected(this.imageSecond, StepStatusStep);
            StepStatusBindings.setProblemDescriptionVisibility(this.layoutFirst, StepStatusStep);
            StepStatusBindings.setQuestionsHeaderVisibility(this.textThree, StepStatusStep);
            StepStatusBindings.setQuestionsDescriptionVisibility(this.textFour, StepStatusStep);
        }
        if ((dirtyFlags & 0x1f0L) != 0) {
            this.buttonTertiary.setEnabled(ViewModelSubmitEnabledGet);
        }
        // Runs only on a full rebind. setViewModel's 0x80 alone does not reattach the listeners.
        // textInverseListener is passed as the text-changed listener, so each edit is also written
        // back into commentLive.
        if ((dirtyFlags & 0x100L) != 0) {
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.checkBox, (android.widget.CompoundButton.OnCheckedChangeListener)mCheckedCallback, (androidx.databinding.InverseBindingListener)null);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.editText, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)mTextCallback, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, textInverseListener);
        }
        // The adapter's setText leaves editText alone when its text already matches. This keeps
        // the write-back through textInverseListener and the 0x2 rebind it causes from looping.
        if ((dirtyFlags & 0x182L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.editText, ViewModelTextDataGetValue);
            StepStatusBindings.setProblemDescriptionBackground(this.editText, ViewModelTextDataGetValue);
        }
        // Each label pairs the step with one status: textFive with step1StatusField (0x8), textSix
        // with step2StatusField (0x1) and textSeven with step3StatusField (0x4). A single status
        // change reruns only its own label.
        if ((dirtyFlags & 0x1a8L) != 0) {
            StepStatusBindings.setStepLabelState(this.textFive, StepStatusStep, StepStatusStep1StatusField);
        }
        if ((dirtyFlags & 0x1a1L) != 0) {
            StepStatusBindings.setStepLabelState(this.textSix, StepStatusStep, StepStatusStep2StatusField);
        }
        if ((dirtyFlags & 0x1a4L) != 0) {
            StepStatusBindings.setStepLabelState(this.textSeven, StepStatusStep, StepStatusStep3StatusField);
        }
    }
    // callback impls
    @Override
    public final void onTextChange(int sourceId , java.lang.CharSequence callbackArg_1, int callbackArg_2, int callbackArg_3, int callbackArg_4) {
        // localize variables for thread safety
        // ViewModel
        TroubleShootingViewModel viewModel = this.viewModel;
        // ViewModel != null
        boolean ViewModelJavaLangObjectNull = false;



        // With no model the edit is dropped. sourceId and the three int arguments are ignored;
        // only the text reaches setComment.
        ViewModelJavaLangObjectNull = (viewModel) != (null);
        if (ViewModelJavaLangObjectNull) {




            viewModel.setComment(((java.lang.CharSequence) (callbackArg_1)));
        }
    }
    @Override
    public final void onChecked(int sourceId , android.widget.CompoundButton callbackArg_1, boolean callbackArg_2) {
        // localize variables for thread safety
        // ViewModel
        TroubleShootingViewModel viewModel = this.viewModel;
        // ViewModel != null
        boolean ViewModelJavaLangObjectNull = false;



        ViewModelJavaLangObjectNull = (viewModel) != (null);
        if (ViewModelJavaLangObjectNull) {




            // Passes the checkbox's new checked state. With no model the change is dropped.
            viewModel.setConfirmed(callbackArg_2);
        }
    }
    // callbacks
    @Nullable
    private final TextViewBindingAdapter.OnTextChanged mTextCallback;
    /**
     * Declared nullable, but assigned in the constructor like mTextCallback. Both are cast to
     * listener types when executeBindings attaches them.
     */
    @Nullable
    private final CompoundButton.OnCheckedChangeListener mCheckedCallback;

    /**
     * Reads editText's current text and stores it in commentLive, and does nothing if the model or
     * commentLive is null. LiveData's setValue must run on the main thread, which text watchers
     * run on. The resulting 0x2 change reaches setText with matching text and stops there.
     */
    private InverseBindingListener textInverseListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.commentLive
            //         is viewModel.getCommentLive().setValue((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(editText);
            // localize variables for thread safety
            // viewModel.commentLive
            androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelTextData = null;
            // null checks on ViewModel and ViewModel.commentLive
            boolean ViewModelTextDataJavaLangObjectNull = false;
            // ViewModel
            TroubleShootingViewModel viewModel = TroubleShootingBinding.this.viewModel;
            ViewModelTextDataJavaLangObjectNull = (viewModel) != (null);
            if (ViewModelTextDataJavaLangObjectNull) {


                // read ViewModel.commentLive
                ViewModelTextData = viewModel.getCommentLive();


                ViewModelTextDataJavaLangObjectNull = (ViewModelTextData) != (null);
                if (ViewModelTextDataJavaLangObjectNull) {




                    ViewModelTextData.setValue(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };

    /**
     * Read and written only inside synchronized(this). It starts as all ones, but the
     * constructor's invalidateAll replaces that with 0x100 before any pass runs.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;

    /* flag mapping
    flag 0 (0x1L): viewModel.step2StatusField
    flag 1 (0x2L): viewModel.commentLive
    flag 2 (0x4L): viewModel.step3StatusField
    flag 3 (0x8L): viewModel.step1StatusField
    flag 4 (0x10L): viewModel.submitEnabled
    flag 5 (0x20L): viewModel.step
    flag 6 (0x40L): viewModel.nextEnabled
    flag 7 (0x80L): viewModel
    flag 8 (0x100L): rebind all
    flag 9 (0x200L): ViewModel.step != Step1, read ViewModel.submitEnabled
    flag 10 (0x400L): ViewModel.step == Step1, read ViewModel.nextEnabled
  flag mapping end*/


}
