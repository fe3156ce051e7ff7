/*
 * Binds a CenterBillingViewModel to the clinic settings screen: six strings from the view model
 * fill text views, and the size of the billing details list decides whether the info icon is
 * shown. The constructor maps thirty-five view slots, passes them to BillingBaseBinding and
 * declares one observed local field. setViewModel and changes to the observed LiveData each set a
 * dirty bit and lead to executeBindings, which reads and clears the bits and updates only views
 * whose inputs changed. The LiveData observation is re-registered on each pass with any of the
 * first three bits set, so a new view model's list is followed automatically.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.MutableLiveData;

import app.billing.CenterBillingViewModel;

import com.norvatra.clinics.doctor.R;
import com.norvatra.clinics.doctor.bean.CentreBillingDetails;

import java.util.List;

public class ClinicSettingsBindingImpl extends BillingBaseBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Each entry maps a view id to its slot in the bindings array; slots 9 to 34 are found
        // this way, while slots 0 to 8 are located by the binding tags the layout puts on those
        // views.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.scrollView, 9);
        sViewsWithIds.put(com.norvatra.clinics.doctor.R.id.imageButton_close, 10);
        sViewsWithIds.put(com.norvatra.clinics.doctor.R.id.button_my_team, 11);
        sViewsWithIds.put(com.norvatra.clinics.doctor.R.id.button_manage_notifications, 12);
        sViewsWithIds.put(com.norvatra.clinics.doctor.R.id.report_share_preference_layout, 13);
        sViewsWithIds.put(com.norvatra.clinics.doctor.R.id.button_support, 14);
        sViewsWithIds.put(com.norvatra.clinics.doctor.R.id.notification_text_view, 15);
        sViewsWithIds.put(com.norvatra.clinics.doctor.R.id.button_how_it_works, 16);
        sViewsWithIds.put(com.norvatra.clinics.doctor.R.id.button_switch_center, 17);
        sViewsWithIds.put(com.norvatra.clinics.doctor.R.id.button_wifi_config, 18);
        sViewsWithIds.put(com.norvatra.clinics.doctor.R.id.button_buy_paper, 19);
        sViewsWithIds.put(com.norvatra.clinics.doctor.R.id.languageSelectionLl, 20);
        sViewsWithIds.put(com.norvatra.clinics.doctor.R.id.languageSpinner, 21);
        sViewsWithIds.put(com.norvatra.clinics.doctor.R.id.print_configuration, 22);
        sViewsWithIds.put(com.norvatra.clinics.doctor.R.id.recharge_btn, 23);
        sViewsWithIds.put(com.norvatra.clinics.doctor.R.id.button_logout, 24);
        sViewsWithIds.put(com.norvatra.clinics.doctor.R.id.clinic_name_ul, 25);
        sViewsWithIds.put(com.norvatra.clinics.doctor.R.id.billing_container, 26);
        sViewsWithIds.put(com.norvatra.clinics.doctor.R.id.layout_loading, 27);
        sViewsWithIds.put(com.norvatra.clinics.doctor.R.id.progressBar_loading_status, 28);
        sViewsWithIds.put(com.norvatra.clinics.doctor.R.id.centreBillingRv, 29);
        sViewsWithIds.put(com.norvatra.clinics.doctor.R.id.leftArrow, 30);
        sViewsWithIds.put(com.norvatra.clinics.doctor.R.id.error_container, 31);
        sViewsWithIds.put(com.norvatra.clinics.doctor.R.id.errorText, 32);
        sViewsWithIds.put(com.norvatra.clinics.doctor.R.id.reloadBtn, 33);
        sViewsWithIds.put(com.norvatra.clinics.doctor.R.id.coordinator_layout_profile, 34);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout4;

    public ClinicSettingsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The array size of 35 has to cover the highest slot index, 34.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 35, sIncludes, sViewsWithIds));
    }
    private ClinicSettingsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 tells the base class there is one observable local field, the billing details
        // LiveData at id 0. Slots are passed by position, so the parent's constructor order must
        // match this list exactly; for example slot 26 becomes the first view argument and slot 7
        // the last.
        super(bindingComponent, root, 1
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[26]
            , (android.widget.LinearLayout) bindings[19]
            , (android.widget.LinearLayout) bindings[16]
            , (android.widget.LinearLayout) bindings[24]
            , (android.widget.LinearLayout) bindings[12]
            , (android.widget.LinearLayout) bindings[11]
            , (android.widget.LinearLayout) bindings[14]
            , (android.widget.LinearLayout) bindings[17]
            , (android.widget.LinearLayout) bindings[18]
            , (androidx.recyclerview.widget.RecyclerView) bindings[29]
            , (android.view.View) bindings[25]
            , (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[34]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[31]
            , (android.widget.TextView) bindings[32]
            , (android.widget.ImageButton) bindings[10]
            , (android.widget.LinearLayout) bindings[20]
            , (android.widget.Spinner) bindings[21]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[27]
            , (android.widget.ImageView) bindings[30]
            , (android.widget.TextView) bindings[15]
            , (android.widget.LinearLayout) bindings[22]
            , (android.widget.ProgressBar) bindings[28]
            , (android.widget.LinearLayout) bindings[23]
            , (android.widget.Button) bindings[33]
            , (android.widget.LinearLayout) bindings[13]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ScrollView) bindings[9]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[7]
            );
        this.rootLayout4 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clearing the tags on the root and slots 1 to 8 removes the markers mapBindings used to
        // find them.
        this.rootLayout4.setTag(null);
        this.infoIcon.setTag(null);
        this.usageLimitText.setTag(null);
        this.usageValueText.setTag(null);
        this.expiryText.setTag(null);
        this.ecgCountText.setTag(null);
        this.planTypeText.setTag(null);
        this.billingStatusText.setTag(null);
        this.quotaHintText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Reached through onFieldChange when the observed list LiveData reports a change; field id 0
     * sets bit 0x1 and returns true, letting the base class schedule a rebind, while any other
     * field id is ignored.
     */
    private boolean onBillingDetailsChanged(MutableLiveData<List<CentreBillingDetails>> billingDetails, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void setViewModel(@Nullable CenterBillingViewModel ViewModel) {
        // Storing a new view model only marks bit 0x2; the old LiveData stays observed until
        // executeBindings registers the new one.
        this.viewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        // 20 is the same id that setVariable accepts for the view model.
        notifyPropertyChanged(20);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // All read values start as null or zero, which is what the views receive when the view
        // model is null or its list is unset.
        java.lang.String viewModelVersionText = null;
        java.lang.String viewModelMobile = null;
        java.lang.String viewModelCenterName = null;
        java.lang.String viewModelBuildTag = null;
        java.lang.String viewModelClinicInitials = null;
        java.lang.String viewModelDoctorName = null;
        app.billing.CenterBillingViewModel viewModel = this.viewModel;
        androidx.lifecycle.LiveData<java.util.List<com.norvatra.clinics.doctor.bean.CentreBillingDetails>> viewModelBillingDetailsLive = null;
        int viewModelBillingDetailsLiveSizeInfoIconAndroidxDatabindingViewsGoneViewVISIBLEInfoIconAndroidxDatabindingViewsGoneViewGONE = 0;
        int viewModelBillingDetailsLiveSize = 0;
        java.util.List<com.norvatra.clinics.doctor.bean.CentreBillingDetails> viewModelBillingDetailsLiveValue = null;
        boolean viewModelBillingDetailsLiveSizeMoreThanOne = false;

        // Mask 0x7 is any of list change, view model change or full invalidation; all three affect
        // the info icon, because a new view model can bring a different list.
        if ((dirtyFlags & 0x7L) != 0) {

                // The six strings are read only when the view model itself changed or everything
                // was invalidated (mask 0x6); a list update alone skips them.
                if ((dirtyFlags & 0x6L) != 0 && viewModel != null) {
                    // read viewModel.mobile
                    viewModelMobile = viewModel.getMobile();
                    // read viewModel.doctorName
                    viewModelDoctorName = viewModel.getDoctorName();
                    // read viewModel.versionText
                    viewModelVersionText = viewModel.getVersionText();
                    // read viewModel.clinicInitials
                    viewModelClinicInitials = viewModel.getClinicInitials();
                    // read viewModel.centerName
                    viewModelCenterName = viewModel.getCenterName();
                    // read viewModel.buildTag
                    viewModelBuildTag = viewModel.getBuildTag();
                }
            // The LiveData is looked up again on each pass, so a null view model leaves it null
            // here.
            if (viewModel != null) {
                // read viewModel.billingDetailsLive
                viewModelBillingDetailsLive = viewModel.getBillingDetailsLive();
            }


            // Registering null drops any previous observer, and registering a different LiveData
            // moves the observer to it, so later list changes reach onBillingDetailsChanged.
            updateLiveDataRegistration(0, viewModelBillingDetailsLive);


            // getValue returns null until a value has been set, which the size step below treats
            // as zero.
            if (viewModelBillingDetailsLive != null) {
                // read viewModel.billingDetailsLive.getValue()
                viewModelBillingDetailsLiveValue = viewModelBillingDetailsLive.getValue();
            }


            // read (viewModel.billingDetailsLive.getValue()).size()
            viewModelBillingDetailsLiveSize = viewModelBillingDetailsLiveValue != null ? viewModelBillingDetailsLiveValue.size() : 0;
            // read (viewModel.billingDetailsLive.getValue()).size() > 1
            viewModelBillingDetailsLiveSizeMoreThanOne = viewModelBillingDetailsLiveSize > 1;
            if((dirtyFlags & 0x7L) != 0) {
                if(viewModelBillingDetailsLiveSizeMoreThanOne) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }


                // read (viewModel.billingDetailsLive.getValue()).size() > 1 ? View.VISIBLE : View.GONE
                viewModelBillingDetailsLiveSizeInfoIconAndroidxDatabindingViewsGoneViewVISIBLEInfoIconAndroidxDatabindingViewsGoneViewGONE = viewModelBillingDetailsLiveSizeMoreThanOne ? View.VISIBLE : View.GONE;
        }
        // The icon follows the list size: a null view model, a null list value or a single entry
        // gives size 0 or 1 and View.GONE, while two or more entries, for example 2, give
        // View.VISIBLE.
        if ((dirtyFlags & 0x7L) != 0) {
            this.infoIcon.setVisibility(viewModelBillingDetailsLiveSizeInfoIconAndroidxDatabindingViewsGoneViewVISIBLEInfoIconAndroidxDatabindingViewsGoneViewGONE);
        }
        // Values are assigned as follows: usageLimitText shows buildTag, usageValueText
        // centerName, expiryText clinicInitials, ecgCountText and planTypeText both show mobile,
        // billingStatusText doctorName and quotaHintText versionText.
        if ((dirtyFlags & 0x6L) != 0) {
            TextViewBindingAdapter.setText(this.usageLimitText, viewModelBuildTag);
            TextViewBindingAdapter.setText(this.usageValueText, viewModelCenterName);
            TextViewBindingAdapter.setText(this.expiryText, viewModelClinicInitials);
            TextViewBindingAdapter.setText(this.ecgCountText, viewModelMobile);
            TextViewBindingAdapter.setText(this.planTypeText, viewModelMobile);
            TextViewBindingAdapter.setText(this.billingStatusText, viewModelDoctorName);
            TextViewBindingAdapter.setText(this.quotaHintText, viewModelVersionText);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        // Any set bit means a pending update; reading under the lock makes bits written by setters
        // on other threads visible here.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x4 alone stands for everything: every mask tested in executeBindings
                // includes it, so all views are refreshed.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local field 0, the billing details LiveData, is observed; other ids return false,
        // so no rebind follows.
        switch (localFieldId) {
            case 0:
                return onBillingDetailsChanged((MutableLiveData<List<CentreBillingDetails>>) object, fieldId);
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Any id other than 20 returns false and leaves state unchanged.
        if (20 == variableId) {
            setViewModel((app.billing.CenterBillingViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Setters OR their bit in under the lock, and executeBindings copies the value and resets it
     * to zero under the same lock.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.billingDetailsLive
        flag 1 (0x2L): viewModel
        flag 2 (0x4L): null
        flag 3 (0x8L): viewModel.billingDetailsLive.getValue().size() > 1 is false
        flag 4 (0x10L): viewModel.billingDetailsLive.getValue().size() > 1 is true
    flag mapping end*/
}
