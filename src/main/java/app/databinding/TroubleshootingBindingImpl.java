/*
 * Drives a three-step troubleshooting screen from a TroubleShootingViewModel. It watches seven
 * observables of the model: three step statuses, the comment text, the current step and two enable
 * flags. It recomputes only the views that depend on the observables that changed. Each observable
 * and each setter owns one bit of dirtyFlags, and executeBindings takes and clears those bits
 * under a lock, reads the fields they need, re-registers observers, then calls StepStatusBindings
 * helpers for every view group whose mask overlaps them. User input flows back the other way: the
 * checkbox sets confirmation and the comment box sets the comment.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.norvatra.clinics.doctor.R;

import app.ui.listeners.CheckedChangeHandler;
import app.ui.listeners.TextChangeHandler;
import setup.binding.StepStatus;
import setup.binding.StepStatusBindings;
import setup.binding.TroubleShootingStep;
import setup.binding.TroubleShootingViewModel;

public class TroubleshootingBindingImpl extends TroubleshootBinding implements TextChangeHandler.TextChangeCallback, CheckedChangeHandler.CheckedCallback {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Views found by id fill slots 19 to 27; mapBindings fills slots 1 to 18 without this
        // table, and slot 0 is the root.
        sViewsWithIds.put(R.id.troubleShootTopBar, 19);
        sViewsWithIds.put(R.id.patientDetailTv, 20);
        sViewsWithIds.put(R.id.back, 21);
        sViewsWithIds.put(R.id.layout_step_header, 22);
        sViewsWithIds.put(R.id.scrollview_questions, 23);
        sViewsWithIds.put(R.id.layout_header, 24);
        sViewsWithIds.put(R.id.rv_trouble_shooting_questions, 25);
        sViewsWithIds.put(R.id.tv_title_describe_problem, 26);
        sViewsWithIds.put(R.id.guideline_1, 27);
    }

    // Writes the edited text back into the view model's comment
    private InverseBindingListener inverseTextListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Reads editText at call time; a null view model or a null commentLive drops the edit.
            final String textString = TextViewBindingAdapter.getTextString(editText);
            final TroubleShootingViewModel currentViewModel = viewModel;
            if (currentViewModel != null) {
                final MutableLiveData<String> commentLive = currentViewModel.getCommentLive();
                if (commentLive != null) {
                    // setValue notifies the observer registered as local field 1, which sets bit
                    // 0x2 and rebinds editText with this same text.
                    commentLive.setValue(textString);
                }
            }
        }
    };
    @NonNull
    private final ConstraintLayout rootLayout;
    @Nullable
    private final CompoundButton.OnCheckedChangeListener checkedListener;
    @Nullable
    private final TextViewBindingAdapter.OnTextChanged textChangeListener;
    /**
     * Bit map: 0x1 step-2 status, 0x2 comment, 0x4 step-3 status, 0x8 step-1 status, 0x10 submit
     * flag, 0x20 current step, 0x40 next flag, 0x80 new view model and 0x100 full invalidation.
     * executeBindings adds 0x200 and 0x400 only to its local copy. The initial -1 lasts until the
     * constructor's invalidateAll.
     */
    private long dirtyFlags = -1L;

    public TroubleshootingBindingImpl(@Nullable final DataBindingComponent bindingComponent, @NonNull final View root) {
        // 28 slots: the root, the 18 views in slots 1 to 18, and the 9 ids mapped above.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 28, sIncludes, sViewsWithIds));
    }

    private TroubleshootingBindingImpl(final DataBindingComponent bindingComponent, final View root, final Object[] bindings) {
        // 7 is the number of observable slots, matching the local field ids 0 to 6 used in
        // executeBindings and onFieldChange.
        super(bindingComponent, root, 7, (ImageView) bindings[21], (Button) bindings[18],
                (Button) bindings[9], (Button) bindings[13],
                (CheckBox) bindings[12], (EditText) bindings[11],
                (Guideline) bindings[27], (ImageView) bindings[1],
                (ImageView) bindings[2], (ImageView) bindings[15],
                (ConstraintLayout) bindings[10],
                (ConstraintLayout) bindings[24],
                (ConstraintLayout) bindings[6],
                (ConstraintLayout) bindings[14],
                (ConstraintLayout) bindings[22],
                (TextView) bindings[20],
                (RecyclerView) bindings[25],
                (ScrollView) bindings[23],
                (ConstraintLayout) bindings[19],
                (TextView) bindings[17],
                (TextView) bindings[16],
                (TextView) bindings[7],
                (TextView) bindings[8],
                (TextView) bindings[3],
                (TextView) bindings[4],
                (TextView) bindings[5],
                (TextView) bindings[26]);
        buttonPrimary.setTag(null);
        buttonSecondary.setTag(null);
        buttonTertiary.setTag(null);
        checkBox.setTag(null);
        editText.setTag(null);
        imageFirst.setTag(null);
        imageSecond.setTag(null);
        imageThird.setTag(null);
        layoutFirst.setTag(null);
        layoutThird.setTag(null);
        layoutFourth.setTag(null);
        rootLayout = (ConstraintLayout) bindings[0];
        rootLayout.setTag(null);
        textOne.setTag(null);
        textTwo.setTag(null);
        textThree.setTag(null);
        textFour.setTag(null);
        textFive.setTag(null);
        textSix.setTag(null);
        textSeven.setTag(null);
        setRootTag(root);
        // Both handlers get this object as their callback; they are created before invalidateAll,
        // so the first pass, with bit 0x100, can attach them to checkBox and editText.
        checkedListener = new CheckedChangeHandler(this, 2);
        textChangeListener = new TextChangeHandler(this, 1);
        invalidateAll();
    }

    @Override
    public void onTextChange(final int field, final CharSequence sequence, final int i, final int before, final int count) {
        // Runs on every edit alongside inverseTextListener, so the view model gets the text both
        // through setComment and through commentLive; edits made before a view model is set are
        // dropped.
        final TroubleShootingViewModel currentViewModel = viewModel;
        if (currentViewModel != null) {
            currentViewModel.setComment(sequence);
        }
    }

    @Override
    public void onChecked(final int field, final CompoundButton view, final boolean checked) {
        // Copies the checkbox state into the view model's confirmation; no binding here writes the
        // checked state back to the checkbox.
        final TroubleShootingViewModel currentViewModel = viewModel;
        if (currentViewModel != null) {
            currentViewModel.setConfirmed(checked);
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // The bits are copied and cleared in one locked step, so a change that arrives during this
        // pass sets a fresh bit and schedules another pass instead of being lost.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        final TroubleShootingViewModel viewModel = this.viewModel;
        TroubleShootingStep step = null;
        StepStatus step1Status = null;
        StepStatus step2Status = null;
        StepStatus step3Status = null;
        boolean isStep1 = false;
        String commentText = null;
        Boolean submitEnabled = null;
        Boolean nextEnabled = null;
        boolean actionEnabled = false;
        // 0x1ff covers every external bit; the derived bits 0x200 and 0x400 can only be set inside
        // this block.
        if ((dirtyFlags & 0x1ffL) != 0x0L) {
            // The three statuses are read together when any one of them, the step, the view model
            // or invalidation changed, because each status helper below takes all three.
            if ((dirtyFlags & 0x1adL) != 0x0L) {
                ObservableField<StepStatus> step1StatusField = null;
                ObservableField<StepStatus> step2StatusField = null;
                ObservableField<StepStatus> step3StatusField = null;
                if (viewModel != null) {
                    step2StatusField = viewModel.getStep2StatusField();
                    step3StatusField = viewModel.getStep3StatusField();
                    step1StatusField = viewModel.getStep1StatusField();
                }
                // Re-registering on each pass moves the observers to the new model's fields after
                // setViewModel; a null model registers null, which drops the old observers.
                this.updateRegistration(0, step2StatusField);
                this.updateRegistration(2, step3StatusField);
                this.updateRegistration(3, step1StatusField);
                if (step2StatusField != null) {
                    step2Status = step2StatusField.get();
                }
                if (step3StatusField != null) {
                    step3Status = step3StatusField.get();
                }
                if (step1StatusField != null) {
                    step1Status = step1StatusField.get();
                }
            }
            // 0x182: the comment is reread only for its own change, a new model or invalidation.
            if ((dirtyFlags & 0x182L) != 0x0L) {
                MutableLiveData<String> commentLive = null;
                if (viewModel != null) {
                    commentLive = viewModel.getCommentLive();
                }
                this.updateLiveDataRegistration(1, commentLive);
                if (commentLive != null) {
                    commentText = (String) commentLive.getValue();
                }
            }
            // Almost every view needs the step, so it is reread for any bit except a comment-only
            // change (0x1fd is 0x1ff without 0x2).
            if ((dirtyFlags & 0x1fdL) != 0x0L) {
                ObservableField<TroubleShootingStep> stepField = null;
                if (viewModel != null) {
                    stepField = viewModel.getStep();
                }
                this.updateRegistration(5, stepField);
                if (stepField != null) {
                    step = stepField.get();
                }
                // 0x1f0 covers the step, either enable flag, a new model or invalidation; a
                // status-only change skips this, and actionEnabled is then not applied below.
                if ((dirtyFlags & 0x1f0L) != 0x0L) {
                    if (step == TroubleShootingStep.STEP1) {
                        isStep1 = true;
                    }
                }
                // Only the flag of the field that is actually read gets registered below
                if ((dirtyFlags & 0x1f0L) != 0x0L) {
                    if (isStep1) {
                        dirtyFlags |= 0x400L;
                    } else {
                        dirtyFlags |= 0x200L;
                    }
                }
            }
        }
        // 0x200 means the step is not STEP1, so the submit flag decides the action button; its
        // observer, local field 4, is refreshed only on this path.
        if ((dirtyFlags & 0x200L) != 0x0L) {
            ObservableField<Boolean> observableField = null;
            if (viewModel != null) {
                observableField = viewModel.getSubmitEnabled();
            }
            this.updateRegistration(4, observableField);
            if (observableField != null) {
                submitEnabled = observableField.get();
            }
        }
        // Example: the step field changes to STEP1 and sets 0x20. isStep1 becomes true and 0x400
        // is added. This block then reads the next flag, and the submit flag is skipped.
        if ((dirtyFlags & 0x400L) != 0x0L) {
            ObservableField<Boolean> nextEnabledField = null;
            if (viewModel != null) {
                nextEnabledField = viewModel.getNextEnabled();
            }
            this.updateRegistration(6, nextEnabledField);
            if (nextEnabledField != null) {
                nextEnabled = nextEnabledField.get();
            }
        }
        if ((dirtyFlags & 0x1f0L) != 0x0L) {
            // safeUnbox turns a null Boolean, from a missing view model or field, into false, so
            // the action button ends up disabled.
            actionEnabled = ViewDataBinding.safeUnbox(isStep1 ? nextEnabled : submitEnabled);
        }

        // Status-driven views: the failure texts, progress image and step layouts depend on the
        // step plus all three statuses.
        if ((dirtyFlags & 0x1adL) != 0x0L) {
            StepStatusBindings.setStatusFailureButtonText(this.buttonPrimary, step, step1Status, step2Status, step3Status);
            StepStatusBindings.setStepProgressImage(this.imageThird, step, step1Status, step2Status, step3Status);
            StepStatusBindings.setStepLayoutVisibility(this.layoutThird, step, step1Status, step2Status, step3Status);
            StepStatusBindings.setStepLayoutVisibility(this.layoutFourth, step, step1Status, step2Status, step3Status);
            StepStatusBindings.setStatusFailureDescriptionText(this.textOne, step, step1Status, step2Status, step3Status);
            StepStatusBindings.setStatusFailureHeaderText(this.textTwo, step, step1Status, step2Status, step3Status);
        }
        // 0x1a0 covers only the step, a new model or invalidation, and these helpers take just the
        // step.
        if ((dirtyFlags & 0x1a0L) != 0x0L) {
            StepStatusBindings.setGoToSettingsVisibility(this.buttonSecondary, step);
            StepStatusBindings.setQuestionActionButtonText(this.buttonTertiary, step);
            StepStatusBindings.setSendLogsCheckboxVisibility(this.checkBox, step);
            StepStatusBindings.setStepBarSelected(this.imageFirst, step);
            StepStatusBindings.setStepBarSelected(this.imageSecond, step);
            StepStatusBindings.setProblemDescriptionVisibility(this.layoutFirst, step);
            StepStatusBindings.setQuestionsHeaderVisibility(this.textThree, step);
            StepStatusBindings.setQuestionsDescriptionVisibility(this.textFour, step);
        }
        // This uses the same mask as the isStep1 computation, so actionEnabled is applied only on
        // passes where it was computed.
        if ((0x1f0L & dirtyFlags) != 0x0L) {
            this.buttonTertiary.setEnabled(actionEnabled);
        }
        // 0x100 is set only by invalidateAll, so listeners are attached on the constructor's pass
        // and on any later invalidateAll, not on ordinary changes.
        if ((dirtyFlags & 0x100L) != 0x0L) {
            CompoundButtonBindingAdapter.setListeners(this.checkBox, this.checkedListener, (InverseBindingListener) null);
            TextViewBindingAdapter.setTextWatcher(this.editText, null, this.textChangeListener, null, this.inverseTextListener);
        }
        // Writes the comment into editText and lets the helper pick the background from the same
        // text; a null model gives null text.
        if ((dirtyFlags & 0x182L) != 0x0L) {
            TextViewBindingAdapter.setText(this.editText, commentText);
            StepStatusBindings.setProblemDescriptionBackground(this.editText, commentText);
        }
        // Each step label follows the step plus only its own status: 0x8 for step 1 here, then 0x1
        // for step 2 and 0x4 for step 3 below.
        if ((dirtyFlags & 0x1a8L) != 0x0L) {
            StepStatusBindings.setStepLabelState(this.textFive, step, step1Status);
        }
        if ((0x1a1L & dirtyFlags) != 0x0L) {
            StepStatusBindings.setStepLabelState(this.textSix, step, step2Status);
        }
        if ((dirtyFlags & 0x1a4L) != 0x0L) {
            StepStatusBindings.setStepLabelState(this.textSeven, step, step3Status);
        }
    }

    @Override
    public void setViewModel(@Nullable final TroubleShootingViewModel viewModel) {
        // Bit 0x80 makes the next pass reread every field of the new model and move all seven
        // registrations to it.
        this.viewModel = viewModel;
        synchronized (this) {
            dirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(20);
        super.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns 0x100 rather than ORing it; 0x100 is inside every mask in executeBindings
            // except the derived 0x200 and 0x400, so the next pass refreshes all views and
            // reattaches the listeners.
            dirtyFlags = 256L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        // Local field ids are the slots passed to updateRegistration in executeBindings: 0 step-2
        // status, 1 comment, 2 step-3 status, 3 step-1 status, 4 submit flag, 5 step, 6 next flag.
        switch (localFieldId) {
            case 0:
                return onAnswerFieldA((ObservableField<StepStatus>) object, fieldId);
            case 1:
                return onTextLiveDataChanged((MutableLiveData<String>) object, fieldId);
            case 2:
                return onAnswerFieldB((ObservableField<StepStatus>) object, fieldId);
            case 3:
                return onAnswerFieldC((ObservableField<StepStatus>) object, fieldId);
            case 4:
                return onBooleanFieldB((ObservableField<Boolean>) object, fieldId);
            case 5:
                return onStepFieldChanged((ObservableField<TroubleShootingStep>) object, fieldId);
            case 6:
                return onBooleanFieldA((ObservableField<Boolean>) object, fieldId);
        }
        return false;
    }

    @Override
    public boolean setVariable(final int variableId, @Nullable final Object variable) {
        boolean variableSet = true;
        // Only variable id 20 is handled; other ids return false, and a value of another type
        // throws ClassCastException.
        if (20 == variableId) {
            setViewModel((TroubleShootingViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    private boolean onTextLiveDataChanged(final MutableLiveData<String> field, final int fieldId) {
        // fieldId 0 is the whole-value change that ObservableField.set and LiveData updates
        // report; returning true asks for a rebind.
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    /**
     * Handles the next flag (local field 6) and sets 0x40.
     */
    private boolean onBooleanFieldA(final ObservableField<Boolean> field, final int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    /**
     * Handles the submit flag (local field 4) and sets 0x10.
     */
    private boolean onBooleanFieldB(final ObservableField<Boolean> field, final int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    /**
     * Handles the current step (local field 5); 0x20 reaches nearly every mask in executeBindings.
     */
    private boolean onStepFieldChanged(final ObservableField<TroubleShootingStep> field, final int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    /**
     * Handles the step-1 status (local field 3) and sets 0x8.
     */
    private boolean onAnswerFieldC(final ObservableField<StepStatus> field, final int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    /**
     * Handles the step-2 status (local field 0) and sets 0x1.
     */
    private boolean onAnswerFieldA(final ObservableField<StepStatus> field, final int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    /**
     * Handles the step-3 status (local field 2) and sets 0x4.
     */
    private boolean onAnswerFieldB(final ObservableField<StepStatus> field, final int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

}
