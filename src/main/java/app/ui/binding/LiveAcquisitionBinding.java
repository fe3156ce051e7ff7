/*
 * Binds the live acquisition layout to a PatientDetails view model and a loading flag, driving the
 * visibility and text of four patient labels. A static table places each plain view into a fixed
 * slot; the constructor passes the slots to the parent binding, clears the binding tags and
 * invalidates. Each setter marks a dirty bit and schedules a rebind. executeBindings reads and
 * clears the bits, derives visibilities from whether loading is on and whether a patient id
 * exists, and hands text formatting to PatientInfoBindings.
 */
package app.ui.binding;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.norvatra.vcardiasdk.components.LiveRenderingGraphView;
import com.norvatra.vcardiasdk.ui.acquisition.MenuSpinner;
import patient.PatientDetails;
import app.acquisition.ui.PatientInfoBindings;
import app.belravex.AppResources;
import app.belravex.IdResources;

public final class LiveAcquisitionBinding extends AcquisitionFragmentBinding {
  @Nullable
  public static final SparseIntArray viewIdMap;

  static {
    // Maps view ids to slots 5 to 29 of the array mapBindings fills; slots 0 to 4 go to the views
    // found through their binding tags, and the constructor depends on this exact numbering.
    viewIdMap = new SparseIntArray();
    viewIdMap.put(IdResources.toolbar, 5);
    viewIdMap.put(IdResources.actionBar, 6);
    viewIdMap.put(IdResources.footer, 7);
    viewIdMap.put(IdResources.footerContainer, 8);
    viewIdMap.put(IdResources.backButton, 9);
    viewIdMap.put(IdResources.headerImage, 10);
    viewIdMap.put(IdResources.menuButton, 11);
    viewIdMap.put(IdResources.infoText, 12);
    viewIdMap.put(IdResources.titleText, 13);
    viewIdMap.put(IdResources.messageText, 14);
    viewIdMap.put(IdResources.graphFrame, 15);
    viewIdMap.put(IdResources.liveGraph, 16);
    viewIdMap.put(IdResources.contentLayout, 17);
    viewIdMap.put(IdResources.captionText, 18);
    viewIdMap.put(IdResources.hintText, 19);
    viewIdMap.put(IdResources.noteText, 20);
    viewIdMap.put(IdResources.loadingProgress, 21);
    viewIdMap.put(IdResources.spinnerLayout, 22);
    viewIdMap.put(IdResources.centerSpinner, 23);
    viewIdMap.put(IdResources.leftSpinner, 24);
    viewIdMap.put(IdResources.spinner, 25);
    viewIdMap.put(IdResources.bottomBar, 26);
    viewIdMap.put(IdResources.graphLayout, 27);
    viewIdMap.put(IdResources.footnoteText, 28);
    viewIdMap.put(IdResources.logoImage, 29);
  }

  /**
   * Bit 0x1 is viewModel, 0x2 loading and 0x4 a full invalidation; the higher bits are set only on
   * the local copy inside executeBindings to choose branches. Starting at -1 marks everything
   * pending.
   */
  public long dirtyFlags = -1L;

  public LiveAcquisitionBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 30 slots, one more than the highest index in viewIdMap.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 30, null, viewIdMap));
  }

  public LiveAcquisitionBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slots 5, 6 and 7 are include roots, wrapped in their own bindings only when present, so the
    // toolbar, action bar and footer bindings can be null.
    super(bindingComponent, root, (ImageButton) bindings[9], (ImageButton) bindings[11],
        bindings[5] != null ? ToolbarBinding.bind((View) bindings[5]) : null,
        bindings[6] != null ? ActionBarBinding.bind((View) bindings[6]) : null,
        (FrameLayout) bindings[15], (ConstraintLayout) bindings[27], (LiveRenderingGraphView) bindings[16],
        (MenuSpinner) bindings[24], (MenuSpinner) bindings[23], (MenuSpinner) bindings[25],
        (ProgressBar) bindings[21], (AppCompatTextView) bindings[14], (AppCompatTextView) bindings[4],
        (TextView) bindings[19], (TextView) bindings[18], (TextView) bindings[20], (TextView) bindings[12],
        (AppCompatTextView) bindings[2], (AppCompatTextView) bindings[3], (AppCompatTextView) bindings[1],
        (TextView) bindings[13],
        bindings[7] != null ? FooterBinding.bind((View) bindings[7]) : null,
        (ConstraintLayout) bindings[26]);
    ((ConstraintLayout) bindings[0]).setTag(null);
    this.subtitleLabel.setTag(null);
    this.ageGenderLabel.setTag(null);
    this.idNameLabel.setTag(null);
    this.patientNoLabel.setTag(null);
    setRootTag(root);
    // invalidateAll comes last, once every view field is assigned, so the first pass can write to
    // all four labels.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      dirtyFlags = 4L;
    }
    requestRebind();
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
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // Id 11 takes the view model and 3 the loading flag, matching the ids the setters notify; any
    // other id returns false.
    if (11 == variableId) {
      setViewModel((PatientDetails) variable);
    }
    else if (3 == variableId) {
      setLoading((Boolean) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public final void setViewModel(@Nullable PatientDetails ViewModel) {
    this.viewModel = ViewModel;
    synchronized(this) {
      dirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(11);
    super.requestRebind();
  }
  @Override
  public final void setLoading(@Nullable Boolean Loading) {
    this.loading = Loading;
    synchronized(this) {
      dirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(3);
    super.requestRebind();
  }

  @Override
  public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  public final void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    PatientDetails viewModel = this.viewModel;
    Boolean loading = this.loading;
    String viewModelPatientNo;
    boolean safeUnboxLoading;
    boolean hasPatientNo;
    int ageGenderVisibility;
    int subtitleVisibility;
    // Mask 0x7 means some input changed; when nothing is dirty, every derived value keeps its
    // default and the writes below are skipped.
    if ((dirtyFlags & 0x7L) != 0) {
      if (viewModel != null) {
        viewModelPatientNo = viewModel.getPatientId();
      } else {
        viewModelPatientNo = null;
      }
      safeUnboxLoading = ViewDataBinding.safeUnbox(loading);
      if ((dirtyFlags & 0x6L) != 0) {
        if (safeUnboxLoading) {
          dirtyFlags |= 0x40L;
          dirtyFlags |= 0x1000L;
        } else {
          dirtyFlags |= 0x20L;
          dirtyFlags |= 0x800L;
        }
      }
      // A null id, including the case where viewModel itself is null, makes hasPatientNo false; an
      // empty string still counts as present here and is filtered later.
      hasPatientNo = viewModelPatientNo != null;
      if ((dirtyFlags & 0x7L) != 0) {
        if (hasPatientNo) {
          dirtyFlags |= 0x100L;
        } else {
          dirtyFlags |= 0x80L;
        }
      }
      if ((dirtyFlags & 0x6L) != 0) {
        // While loading, the age/gender label hides but keeps its space and the subtitle shows;
        // otherwise the reverse.
        ageGenderVisibility = safeUnboxLoading ? View.INVISIBLE : View.VISIBLE;
        subtitleVisibility = safeUnboxLoading ? View.VISIBLE : View.INVISIBLE;
      } else {
        ageGenderVisibility = 0;
        subtitleVisibility = 0;
      }
    } else {
      safeUnboxLoading = false;
      ageGenderVisibility = 0;
      hasPatientNo = false;
      subtitleVisibility = 0;
      viewModelPatientNo = null;
    }
    boolean notLoadingWithPatientNo;
    // Bit 0x100 was set above only when an id exists, so this gives not-loading only in that case.
    if ((dirtyFlags & 0x100L) != 0) {
      notLoadingWithPatientNo = !safeUnboxLoading;
    } else {
      notLoadingWithPatientNo = false;
    }
    if ((dirtyFlags & 0x7L) != 0) {
      if (!hasPatientNo) {
        notLoadingWithPatientNo = false;
      }
      if ((dirtyFlags & 0x7L) != 0) {
        if (notLoadingWithPatientNo) {
          dirtyFlags |= 0x400L;
        } else {
          dirtyFlags |= 0x200L;
        }
      }
    } else {
      notLoadingWithPatientNo = false;
    }
    boolean showPatientNo;
    // Bit 0x400 marks an existing id with no loading; only then is emptiness checked.
    if ((dirtyFlags & 0x400L) != 0) {
      showPatientNo = !TextUtils.isEmpty(viewModelPatientNo);
    } else {
      showPatientNo = false;
    }
    // The patient number and its icon show only when it is set, non-empty and not loading.
    int patientNoVisibility;
    Drawable ageGenderDrawableStart;
    // Traced: id "A7" with loading false sets 0x100, then 0x400, then showPatientNo true, so the
    // icon is loaded and the number label is VISIBLE; with loading true the number label is GONE
    // and no icon is set.
    if ((dirtyFlags & 0x7L) != 0) {
      if (!notLoadingWithPatientNo) {
        showPatientNo = false;
      }
      if ((dirtyFlags & 0x7L) != 0) {
        if (showPatientNo) {
          dirtyFlags |= 0x10L;
          dirtyFlags |= 0x4000L;
        } else {
          dirtyFlags |= 0x8L;
          dirtyFlags |= 0x2000L;
        }
      }
      ageGenderDrawableStart = showPatientNo ? AppCompatResources.getDrawable(this.ageGenderLabel.getContext(), AppResources.patientNoIcon) : null;
      patientNoVisibility = showPatientNo ? View.VISIBLE : View.GONE;
    } else {
      patientNoVisibility = 0;
      ageGenderDrawableStart = null;
    }

    // Visibility writes run only for a loading change or a full invalidation. The drawable, name
    // text and number visibility follow any change, while the age/gender and number texts depend
    // only on the view model (mask 0x5), so setLoading alone leaves both texts as they were.
    if((dirtyFlags & 0x6L) != 0) {
      this.subtitleLabel.setVisibility(subtitleVisibility);
      this.ageGenderLabel.setVisibility(ageGenderVisibility);
    }
    if ((dirtyFlags & 0x7L) != 0) {
      TextViewBindingAdapter.setDrawableStart(this.ageGenderLabel, ageGenderDrawableStart);
      PatientInfoBindings.setPatientIdNameText(this.idNameLabel, viewModel, safeUnboxLoading);
      this.patientNoLabel.setVisibility(patientNoVisibility);
    }
    if ((dirtyFlags & 0x5L) != 0) {
      PatientInfoBindings.setPatientAgeGenderText(this.ageGenderLabel, viewModel);
      TextViewBindingAdapter.setText(this.patientNoLabel, viewModelPatientNo);
    }
  }
}
