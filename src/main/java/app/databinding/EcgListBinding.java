/*
 * Concrete binding for the ECG list screen layout, mapping thirty id'd views plus the root
 * RelativeLayout into the fields of the ClinicMainBinding parent. The constructor runs mapBindings
 * over the inflated tree, casts each array slot to the type the parent constructor expects, binds
 * the errorView include as a RetryActionBinding, then tags the root and marks everything dirty. A
 * CenterViewModel can arrive through setVariable or setViewModel, but executeBindings evaluates no
 * expressions and only clears the dirty flags, so the stored view model drives no view from here.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.center.CenterViewModel;

import com.norvatra.clinics.doctor.R;

public class EcgListBinding extends ClinicMainBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    // These slot numbers are the indices the constructor reads; slot 0 is the root, which is why
    // mapBindings is asked for 31 slots. Changing a number here means changing the matching
    // bindings[n] cast below.
    sViewsWithIds.put(R.id.errorView, 1);
    sViewsWithIds.put(R.id.emptyView, 2);
    sViewsWithIds.put(R.id.bottomProgress, 3);
    sViewsWithIds.put(R.id.toolbar, 4);
    sViewsWithIds.put(R.id.imagebutton_profile, 5);
    sViewsWithIds.put(R.id.notification_text_view, 6);
    sViewsWithIds.put(R.id.menu_search, 7);
    sViewsWithIds.put(R.id.filterLL, 8);
    sViewsWithIds.put(R.id.centerName, 9);
    sViewsWithIds.put(R.id.swipeToRefresh, 10);
    sViewsWithIds.put(R.id.centerSuspendedBanner, 11);
    sViewsWithIds.put(R.id.centerSuspendedInfoBtn, 12);
    sViewsWithIds.put(R.id.appliedFiltersLl, 13);
    sViewsWithIds.put(R.id.removeFiltersBtn, 14);
    sViewsWithIds.put(R.id.ecgRV, 15);
    sViewsWithIds.put(R.id.coordinator_layout_ecg_list_activity, 16);
    sViewsWithIds.put(R.id.fabCaptureEcg, 17);
    sViewsWithIds.put(R.id.ecgUploadSuccessGreenBanner, 18);
    sViewsWithIds.put(R.id.tickWhiteImageView, 19);
    sViewsWithIds.put(R.id.ecgActionDialog, 20);
    sViewsWithIds.put(R.id.ecgActionTv, 21);
    sViewsWithIds.put(R.id.closeEcgActionBtn, 22);
    sViewsWithIds.put(R.id.prioritizeEcgTv, 23);
    sViewsWithIds.put(R.id.prioritizeEcgTimerTv, 24);
    sViewsWithIds.put(R.id.prioritizeEcgLoader, 25);
    sViewsWithIds.put(R.id.ecgPriorityUl, 26);
    sViewsWithIds.put(R.id.shareEcgReportBtn, 27);
    sViewsWithIds.put(R.id.dropShadow, 28);
    sViewsWithIds.put(R.id.filterContainerLl, 29);
    sViewsWithIds.put(R.id.ecgProgressBar, 30);
  }
  // dirty flag: bits of bindings that still need to be evaluated
  private long mDirtyFlags = -1L;
  // views
  @NonNull
  private final RelativeLayout rootLayout;

  public EcgListBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // mapBindings fills a 31-element array; any listed id not found under root leaves its slot
    // null.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 31, sIncludes, sViewsWithIds));
  }
  private EcgListBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Each argument casts one slot in the order the ClinicMainBinding constructor declares its
    // parameters, so a wrong type fails with ClassCastException at construction rather than at
    // compile time. Slot 1 is an included layout: it is wrapped by RetryActionBinding.bind when
    // present and passed as null when absent. The 0 is the count of observed local fields.
    super(bindingComponent, root, 0
        , (android.widget.LinearLayout) bindings[13]
        , (android.widget.ProgressBar) bindings[3]
        , (android.widget.TextView) bindings[9]
        , (android.widget.RelativeLayout) bindings[11]
        , (android.widget.ImageView) bindings[12]
        , (android.widget.ImageView) bindings[22]
        , (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[16]
        , (android.view.View) bindings[28]
        , (android.widget.RelativeLayout) bindings[20]
        , (android.widget.TextView) bindings[21]
        , (android.view.View) bindings[26]
        , (android.widget.ProgressBar) bindings[30]
        , (com.norvatra.clinics.doctor.widget.stickyRv.KmRecyclerView) bindings[15]
        , (android.widget.RelativeLayout) bindings[18]
        , (android.widget.LinearLayout) bindings[2]
        , bindings[1] != null ? RetryActionBinding.bind((android.view.View) bindings[1]) : null
        , (com.norvatra.clinics.doctor.widget.FloatingTextButton) bindings[17]
        , (android.widget.FrameLayout) bindings[29]
        , (android.widget.ImageButton) bindings[8]
        , (android.widget.ImageButton) bindings[5]
        , (android.widget.ImageButton) bindings[7]
        , (android.widget.TextView) bindings[6]
        , (android.widget.TextView) bindings[25]
        , (android.widget.TextView) bindings[24]
        , (android.widget.TextView) bindings[23]
        , (android.widget.LinearLayout) bindings[14]
        , (android.widget.TextView) bindings[27]
        , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[10]
        , (android.widget.ImageView) bindings[19]
        , (androidx.appcompat.widget.Toolbar) bindings[4]
        );
    this.rootLayout = (android.widget.RelativeLayout) bindings[0];
    // Slot 0 is always the root given to mapBindings; clearing its tag stops it looking unbound,
    // and setRootTag attaches this instance to root.
    this.rootLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x2 is the full-invalidate bit here; requestRebind then schedules executeBindings.
        mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      // Any nonzero flag counts as pending; the read takes the same lock the writers use.
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // Only variable id 20 is recognised and is cast to CenterViewModel, so another type under that
    // id throws ClassCastException; every other id returns false so the caller knows the variable
    // was not applied.
    if (20 == variableId) {
      setViewModel((CenterViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setViewModel(@Nullable CenterViewModel ViewModel) {
    // Stores the reference in the inherited mViewModel field without setting a dirty bit or
    // calling requestRebind, so assigning a view model schedules no rebinding.
    this.mViewModel = ViewModel;
  }
  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      // No binding expressions exist, so clearing the flags is the whole pass and
      // hasPendingBindings returns false afterwards.
      mDirtyFlags = 0;
    }
  }
}
