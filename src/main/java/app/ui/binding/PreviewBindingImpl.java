/*
 * Shows a patient's id and details from a PatientDetails model and switches several labels on an
 * enabled flag. A static table assigns plain views to slots 5 to 25, and the constructor hands the
 * slots to the parent in its parameter order, clears the binding tags of the five bound views and
 * invalidates. Setters mark a dirty bit and schedule a rebind. executeBindings takes and clears
 * the bits, derives visibilities and the start drawable, and passes the id/name and age/gender
 * text to PatientInfoBindings.
 */
package app.ui.binding;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.norvatra.clinics.doctor.graph.CapturedEcgGraphView;
import com.norvatra.vcardiasdk.ui.acquisition.MenuSpinner;
import patient.PatientDetails;
import app.acquisition.ui.PatientInfoBindings;
import app.belravex.AppResources;
import app.belravex.IdResources;

public final class PreviewBindingImpl extends PreviewBinding  {

    @Nullable
    public static final SparseIntArray viewIdMap;
    static {
        // Slots 0 to 4 are not in this table: they hold the root layout and the four text views
        // found through their binding tags, which are the views whose tags the constructor clears.
        viewIdMap = new SparseIntArray();
        viewIdMap.put(IdResources.footer, 5);
        viewIdMap.put(IdResources.footerContainer, 6);
        viewIdMap.put(IdResources.closeButton, 7);
        viewIdMap.put(IdResources.headerImage, 8);
        viewIdMap.put(IdResources.statusText, 9);
        viewIdMap.put(IdResources.titleText, 10);
        viewIdMap.put(IdResources.list, 11);
        viewIdMap.put(IdResources.minText, 12);
        viewIdMap.put(IdResources.maxText, 13);
        viewIdMap.put(IdResources.divider, 14);
        viewIdMap.put(IdResources.graphView, 15);
        viewIdMap.put(IdResources.contentLayout, 16);
        viewIdMap.put(IdResources.captionText, 17);
        viewIdMap.put(IdResources.actionButton, 18);
        viewIdMap.put(IdResources.secondaryButton, 19);
        viewIdMap.put(IdResources.progressBar, 20);
        viewIdMap.put(IdResources.spinner, 21);
        viewIdMap.put(IdResources.loaderDot, 22);
        viewIdMap.put(IdResources.loaderMeasurements, 23);
        viewIdMap.put(IdResources.tvSoftLeadOffs, 24);
        viewIdMap.put(IdResources.tvTonalInterference, 25);
    }

    /**
     * Bit 0x1 is model, 0x2 enabled and 0x4 a full invalidation; the higher bits only steer
     * branches inside executeBindings. The value -1 marks everything pending until the constructor
     * runs invalidateAll.
     */
    public long dirtyFlags = -1L;

    public PreviewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 26 must exceed the highest slot used, 25.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 26, null, viewIdMap));
    }

    public PreviewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 0 is the root layout; slot 5 is an include that FooterBinding.bind wraps only when
        // present.
        super(bindingComponent, root, (ImageButton) bindings[7], (TextView) bindings[13], (TextView) bindings[12],
            (MenuSpinner) bindings[21], (ConstraintLayout) bindings[0], (AppCompatButton) bindings[18],
            (RecyclerView) bindings[11], (AppCompatTextView) bindings[4], (AppCompatButton) bindings[19],
            (AppCompatTextView) bindings[2], (AppCompatTextView) bindings[3], (AppCompatTextView) bindings[1],
            (TextView) bindings[10], (TextView) bindings[9], (CapturedEcgGraphView) bindings[15],
            bindings[5] != null ? FooterBinding.bind((View) bindings[5]) : null,
            (TextView) bindings[22], (View) bindings[23], (TextView) bindings[24], (TextView) bindings[25]);
        this.timeText.setTag(null);
        this.rootLayout.setTag(null);
        this.labelText.setTag(null);
        this.unitText.setTag(null);
        this.valueText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            dirtyFlags = 4 ;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 11 sets the model and 4 the enabled flag, matching the ids the setters notify; any
        // other id returns false.
        if (11 == variableId) {
            setModel((PatientDetails) variable);
        }
        else if (4 == variableId) {
            setEnabled((Boolean) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public final void setModel(@Nullable PatientDetails Model) {
        this.model = Model;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }
    @Override
    public final void setEnabled(@Nullable Boolean Enabled) {
        this.enabled = Enabled;
        synchronized(this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public final void executeBindings() {
        // The bits are read and cleared under the lock, so a setter running during this pass marks
        // the next pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        PatientDetails model = this.model;
        Boolean enabled = this.enabled;
        Drawable valueTextDrawableStart = null;
        int labelTextVisibility = 0;
        String modelPatientNo;
        boolean safeUnboxEnabled;
        boolean hasPatientNo;
        int timeTextVisibility;
        int valueTextVisibility;
        if ((dirtyFlags & 0x7L) != 0) {
            if (model != null) {
                modelPatientNo = model.getPatientId();
            } else {
                modelPatientNo = null;
            }
            // safeUnbox turns a null enabled into false.
            safeUnboxEnabled = ViewDataBinding.safeUnbox(enabled);
            if ((dirtyFlags & 0x6L) != 0) {
                if (safeUnboxEnabled) {
                    dirtyFlags |= 0x40L;
                    dirtyFlags |= 0x400L;
                } else {
                    dirtyFlags |= 0x20L;
                    dirtyFlags |= 0x200L;
                }
            }
            // A null model or a null id gives false; an empty id still passes here and is checked
            // separately.
            hasPatientNo = modelPatientNo != null;
            if ((dirtyFlags & 0x7L) != 0) {
                if (hasPatientNo) {
                    dirtyFlags |= 0x10L;
                    dirtyFlags |= 0x100L;
                } else {
                    dirtyFlags |= 0x8L;
                    dirtyFlags |= 0x80L;
                }
            }
            if ((dirtyFlags & 0x6L) != 0) {
                // When enabled, timeText shows and valueText hides but keeps its space; otherwise
                // the reverse.
                timeTextVisibility = safeUnboxEnabled ? View.VISIBLE : View.INVISIBLE;
                valueTextVisibility = safeUnboxEnabled ? View.INVISIBLE : View.VISIBLE;
            } else {
                timeTextVisibility = 0;
                valueTextVisibility = 0;
            }
        } else {
            modelPatientNo = null;
            safeUnboxEnabled = false;
            hasPatientNo = false;
            timeTextVisibility = 0;
            valueTextVisibility = 0;
        }
        boolean patientNoNotEmpty;
        // Bits 0x10 and 0x100 were set only when the id is non-null, so these two values are
        // computed only in that case and stay false otherwise.
        if ((dirtyFlags & 0x10L) != 0) {
            patientNoNotEmpty = !TextUtils.isEmpty(modelPatientNo);
        } else {
            patientNoNotEmpty = false;
        }
        boolean enabledNot;
        if ((dirtyFlags & 0x100L) != 0) {
            enabledNot = !safeUnboxEnabled;
        } else {
            enabledNot = false;
        }
        boolean hasPatientNoAndNotEmpty;
        boolean hasPatientNoAndEnabledNot;
        // Each flag combines the non-null check with one of the two values above.
        if ((dirtyFlags & 0x7L) != 0) {
            if (hasPatientNo) {
                hasPatientNoAndNotEmpty = patientNoNotEmpty;
            } else {
                hasPatientNoAndNotEmpty = false;
            }
            if (hasPatientNo) {
                hasPatientNoAndEnabledNot = enabledNot;
            } else {
                hasPatientNoAndEnabledNot = false;
            }
            if ((dirtyFlags & 0x7L) != 0) {
                if (hasPatientNoAndNotEmpty) {
                    dirtyFlags |= 0x1000L;
                } else {
                    dirtyFlags |= 0x800L;
                }
            }
            if ((dirtyFlags & 0x7L) != 0) {
                if (hasPatientNoAndEnabledNot) {
                    dirtyFlags |= 0x40000L;
                } else {
                    dirtyFlags |= 0x20000L;
                }
            }
        } else {
            hasPatientNoAndNotEmpty = false;
            hasPatientNoAndEnabledNot = false;
        }
        // These recomputations give the same values as above; with the resets below, they leave
        // enabledNot and patientNoNotEmpty both equal to: id non-null, non-empty, and enabled
        // false.
        if ((dirtyFlags & 0x40000L) != 0) {
            patientNoNotEmpty = !TextUtils.isEmpty(modelPatientNo);
        }
        if ((dirtyFlags & 0x1000L) != 0) {
            enabledNot = !safeUnboxEnabled;
        }
        // The patient number and its icon show only when it is set, non-empty and not enabled.
        if ((dirtyFlags & 0x7L) != 0) {
            if (!hasPatientNoAndNotEmpty) {
                enabledNot = false;
            }
            if (!hasPatientNoAndEnabledNot) {
                patientNoNotEmpty = false;
            }
            if ((dirtyFlags & 0x7L) != 0) {
                dirtyFlags |= enabledNot ? 0x4000L : 0x2000L;
            }
            if ((dirtyFlags & 0x7L) != 0) {
                dirtyFlags |= patientNoNotEmpty ? 0x10000L : 0x8000L;
            }
            // labelTextVisibility starts at 0, which is View.VISIBLE, so the patient number stays
            // visible unless it is cleared here. Example: id "A7" with enabled false makes both
            // flags true, so the icon loads and labelText shows; enabled true sets labelText to
            // GONE and leaves no icon.
            if (!enabledNot) {
                labelTextVisibility = View.GONE;
            }
            if (patientNoNotEmpty) {
                valueTextDrawableStart = AppCompatResources.getDrawable(this.valueText.getContext(), AppResources.patientNoIcon);
            }
        }

        // Only an enabled change or a full invalidation rewrites these two visibilities.
        if((dirtyFlags & 0x6L) != 0) {
            this.timeText.setVisibility(timeTextVisibility);
            this.valueText.setVisibility(valueTextVisibility);
        }
        // These three writes follow any input change, so setModel also refreshes the drawable and
        // the labelText visibility.
        if ((dirtyFlags & 0x7L) != 0) {
            TextViewBindingAdapter.setDrawableStart(this.valueText, valueTextDrawableStart);
            PatientInfoBindings.setPatientIdNameText(this.unitText, model, safeUnboxEnabled);
            this.labelText.setVisibility(labelTextVisibility);
        }
        // Mask 0x5 skips these text writes when only enabled changed: setEnabled alone leaves 0x2,
        // so the age/gender and number texts keep their old values while the drawable and
        // visibilities are redone.
        if ((dirtyFlags & 0x5L) != 0) {
            PatientInfoBindings.setPatientAgeGenderText(this.valueText, model);
            TextViewBindingAdapter.setText(this.labelText, modelPatientNo);
        }
    }
}
