/*
 * Holds the ECG list screen's views as final public fields, set once in the constructor, together
 * with the CenterViewModel bound to the layout. A concrete subclass passes the views in and
 * implements setViewModel, which stores the model in mViewModel. getViewModel then returns that
 * stored model. Callers use the views directly, for example binding.ecgRV, with no lookup after
 * construction.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import app.center.CenterViewModel;

/**
 * Base of the ECG list binding (activity_ecg_list): its views, found by id, and the view model.
 */
public abstract class ClinicMainBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.LinearLayout appliedFiltersLl;

  @NonNull
  public final android.widget.ProgressBar bottomProgress;

  @NonNull
  public final android.widget.TextView centerName;

  @NonNull
  public final android.widget.RelativeLayout centerSuspendedBanner;

  @NonNull
  public final android.widget.ImageView centerSuspendedInfoBtn;

  @NonNull
  public final android.widget.ImageView closeEcgActionBtn;

  @NonNull
  public final androidx.coordinatorlayout.widget.CoordinatorLayout coordinatorLayoutEcgListActivity;

  /**
   * dropShadow and ecgPriorityUl are typed as plain View, so only View methods can be called on
   * them without a cast.
   */
  @NonNull
  public final android.view.View dropShadow;

  @NonNull
  public final android.widget.RelativeLayout ecgActionDialog;

  @NonNull
  public final android.widget.TextView ecgActionTv;

  @NonNull
  public final android.view.View ecgPriorityUl;

  @NonNull
  public final android.widget.ProgressBar ecgProgressBar;

  @NonNull
  public final com.norvatra.clinics.doctor.widget.stickyRv.KmRecyclerView ecgRV;

  @NonNull
  public final android.widget.RelativeLayout ecgUploadSuccessGreenBanner;

  @NonNull
  public final android.widget.LinearLayout emptyView;

  @Nullable
  public final RetryActionBinding errorView;

  @NonNull
  public final com.norvatra.clinics.doctor.widget.FloatingTextButton fabCaptureEcg;

  @NonNull
  public final android.widget.FrameLayout filterContainerLl;

  @NonNull
  public final android.widget.ImageButton filterLL;

  @NonNull
  public final android.widget.ImageButton imagebuttonProfile;

  @NonNull
  public final android.widget.ImageButton menuSearch;

  @NonNull
  public final android.widget.TextView notificationTextView;

  @NonNull
  public final android.widget.TextView prioritizeEcgLoader;

  @NonNull
  public final android.widget.TextView prioritizeEcgTimerTv;

  @NonNull
  public final android.widget.TextView prioritizeEcgTv;

  @NonNull
  public final android.widget.LinearLayout removeFiltersBtn;

  @NonNull
  public final android.widget.TextView shareEcgReportBtn;

  @NonNull
  public final androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipeToRefresh;

  @NonNull
  public final android.widget.ImageView tickWhiteImageView;

  @NonNull
  public final androidx.appcompat.widget.Toolbar toolbar;

  @Bindable
  protected CenterViewModel mViewModel;

  /**
   * Views arrive in the order in which the fields are declared. Many share a type, such as the
   * seven TextViews and the three ImageButtons, so two swapped arguments still compile and land in
   * the wrong fields. A subclass must match this order exactly.
   */
  protected ClinicMainBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.LinearLayout appliedFiltersLl,
      android.widget.ProgressBar bottomProgress,
      android.widget.TextView centerName,
      android.widget.RelativeLayout centerSuspendedBanner,
      android.widget.ImageView centerSuspendedInfoBtn,
      android.widget.ImageView closeEcgActionBtn,
      androidx.coordinatorlayout.widget.CoordinatorLayout coordinatorLayoutEcgListActivity,
      android.view.View dropShadow,
      android.widget.RelativeLayout ecgActionDialog,
      android.widget.TextView ecgActionTv,
      android.view.View ecgPriorityUl,
      android.widget.ProgressBar ecgProgressBar,
      com.norvatra.clinics.doctor.widget.stickyRv.KmRecyclerView ecgRV,
      android.widget.RelativeLayout ecgUploadSuccessGreenBanner,
      android.widget.LinearLayout emptyView,
      RetryActionBinding errorView,
      com.norvatra.clinics.doctor.widget.FloatingTextButton fabCaptureEcg,
      android.widget.FrameLayout filterContainerLl,
      android.widget.ImageButton filterLL,
      android.widget.ImageButton imagebuttonProfile,
      android.widget.ImageButton menuSearch,
      android.widget.TextView notificationTextView,
      android.widget.TextView prioritizeEcgLoader,
      android.widget.TextView prioritizeEcgTimerTv,
      android.widget.TextView prioritizeEcgTv,
      android.widget.LinearLayout removeFiltersBtn,
      android.widget.TextView shareEcgReportBtn,
      androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipeToRefresh,
      android.widget.ImageView tickWhiteImageView,
      androidx.appcompat.widget.Toolbar toolbar) {
    // _localFieldCount tells ViewDataBinding how many observable fields the subclass will track,
    // so that it can size its listener slots.
    super(_bindingComponent, _root, _localFieldCount);
    this.appliedFiltersLl = appliedFiltersLl;
    this.bottomProgress = bottomProgress;
    this.centerName = centerName;
    this.centerSuspendedBanner = centerSuspendedBanner;
    this.centerSuspendedInfoBtn = centerSuspendedInfoBtn;
    this.closeEcgActionBtn = closeEcgActionBtn;
    this.coordinatorLayoutEcgListActivity = coordinatorLayoutEcgListActivity;
    this.dropShadow = dropShadow;
    this.ecgActionDialog = ecgActionDialog;
    this.ecgActionTv = ecgActionTv;
    this.ecgPriorityUl = ecgPriorityUl;
    this.ecgProgressBar = ecgProgressBar;
    this.ecgRV = ecgRV;
    this.ecgUploadSuccessGreenBanner = ecgUploadSuccessGreenBanner;
    this.emptyView = emptyView;
    // This assignment may store null, unlike every other assignment in this constructor.
    this.errorView = errorView;
    this.fabCaptureEcg = fabCaptureEcg;
    this.filterContainerLl = filterContainerLl;
    this.filterLL = filterLL;
    this.imagebuttonProfile = imagebuttonProfile;
    this.menuSearch = menuSearch;
    this.notificationTextView = notificationTextView;
    this.prioritizeEcgLoader = prioritizeEcgLoader;
    this.prioritizeEcgTimerTv = prioritizeEcgTimerTv;
    this.prioritizeEcgTv = prioritizeEcgTv;
    this.removeFiltersBtn = removeFiltersBtn;
    this.shareEcgReportBtn = shareEcgReportBtn;
    this.swipeToRefresh = swipeToRefresh;
    this.tickWhiteImageView = tickWhiteImageView;
    this.toolbar = toolbar;
  }

  public abstract void setViewModel(@Nullable CenterViewModel viewModel);

  /**
   * Returns mViewModel as last stored, or null until a model has been set.
   */
  @Nullable
  public CenterViewModel getViewModel() {
    return mViewModel;
  }
}
