/*
 * Binds a CentreBillingDetails object to the views of a billing usage card through Android data
 * binding. The public constructor maps the inflated hierarchy into an 18-slot array, passes the
 * typed views to the superclass, clears their binding tags and queues a first pass. setDetails
 * stores the model and marks bit 0x1 dirty, and invalidateAll marks bit 0x2. executeBindings later
 * takes and clears those bits under the object lock and pushes model values into the views. Either
 * bit refreshes every model-driven view, while only bit 0x2 also sets the progress bar maximum.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.norvatra.clinics.doctor.R;
import com.norvatra.clinics.doctor.bean.BillingPlanType;

public class BillingDetailsBinding extends CentreBillingUsageCardBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps resource ids of views that carry no binding expression to their slots in the bindings
     * array. Slot 0 is the root and slots 1 to 10 are the bound views, so the ids here start at
     * 11.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.recharge, 11);
        sViewsWithIds.put(R.id.divider_view, 12);
        sViewsWithIds.put(R.id.constraintLayout_status, 13);
        sViewsWithIds.put(R.id.textView_ecg_usage_quota_text, 14);
        sViewsWithIds.put(R.id.imageView_pause, 15);
        sViewsWithIds.put(R.id.textView_warning_header, 16);
        sViewsWithIds.put(R.id.textView_warning_message, 17);
    }
    /**
     * Layout root taken from slot 0. It is kept here because it is not one of the superclass's
     * view fields.
     */
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout2;

    public BillingDetailsBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds));
    }
    private BillingDetailsBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each cast picks one slot from the mapped array, and the order must match the superclass
        // constructor's parameters exactly. The 0 means there are no observable local fields to
        // watch.
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[13]
            , (android.widget.TextView) bindings[12]
            , (android.widget.ImageView) bindings[15]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[10]
            , (android.widget.ProgressBar) bindings[5]
            , (android.widget.Button) bindings[11]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[1]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[9]
            , (android.widget.ImageView) bindings[2]
            );
        // The tags on bound views were only needed to find them while mapping. Clearing them
        // leaves each view's tag free.
        this.contentLayout.setTag(null);
        this.rootLayout2 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout2.setTag(null);
        this.progressBar.setTag(null);
        this.usedText.setTag(null);
        this.remainingText.setTag(null);
        this.percentText.setTag(null);
        this.lastUpdatedText.setTag(null);
        this.nameText.setTag(null);
        this.statusText.setTag(null);
        this.footerLayout.setTag(null);
        this.chevronImage.setTag(null);
        // Stores this binding on the root so it can be looked up from the view later.
        // invalidateAll then queues the first full pass.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }
    @Override
    @SuppressWarnings("unchecked")
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 1 is the variable id of details
        if (1 == variableId) {
            setDetails((com.norvatra.clinics.doctor.bean.CentreBillingDetails) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setDetails(@Nullable com.norvatra.clinics.doctor.bean.CentreBillingDetails Details) {
        this.details = Details;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Integer detailsEcgQuotaConsumedPercentage = null;
        boolean detailsIsSuspended = false;
        java.lang.String detailsShowEcgQuotaLeftLabelV = null;
        int viewVISIBLEViewGONE = 0;
        java.lang.Integer detailsUsageDaysLeft = null;
        java.lang.Boolean detailsShowExpiresSoon = null;
        BillingPlanType detailsPlanType = null;
        java.lang.String detailsPlanTypeGetValue = null;
        java.lang.String detailsEcgQuotaLeft = null;
        int detailsEcgQuotaConsumedPercentageInt = 0;
        java.lang.Boolean detailsIsPlanExpired = null;
        com.norvatra.clinics.doctor.bean.CentreBillingDetails details = this.details;
        java.lang.Integer detailsNumberOfEcgLeft = null;
        java.lang.Integer detailsTotalNumberOfEcg = null;
        boolean detailsIsSuspended1 = false;
        boolean detailsIsPlanExpiredBoolean = false;
        int detailsIsPlanExpiredViewVISIBLEViewGONE = 0;

        if ((dirtyFlags & 0x3L) != 0) {



                // With a null model every getter is skipped and the locals keep their defaults.
                // Suspended stays false, so the content and footer become GONE, and the progress
                // unboxes to 0.
                if (details != null) {
                    // read details.showExpiresSoon
                    detailsShowExpiresSoon = details.getShowExpiresSoon();
                    // read details.isSuspended
                    detailsIsSuspended = details.isSuspended();
                    // read details.planExpireDate
                    detailsShowEcgQuotaLeftLabelV = details.getPlanExpireDate();
                    // read details.ecgQuotaConsumedPercentage
                    detailsEcgQuotaConsumedPercentage = details.getEcgQuotaConsumedPercentage();
                    // read details.usageDaysLeft
                    detailsUsageDaysLeft = details.getUsageDaysLeft();
                    // read details.planType
                    detailsPlanType = details.getPlanType();
                    // read details.ecgQuotaLeft
                    detailsEcgQuotaLeft = details.getEcgQuotaLeft();
                    // read details.isPlanExpired
                    detailsIsPlanExpired = details.isPlanExpired();
                    // read details.isSuspended
                    detailsIsSuspended1 = details.isSuspended();
                    // read details.totalNumberOfEcg
                    detailsTotalNumberOfEcg = details.getTotalNumberOfEcg();
                    // read details.numberOfEcgLeft
                    detailsNumberOfEcgLeft = details.getNumberOfEcgLeft();
                }
            if((dirtyFlags & 0x3L) != 0) {
                if(detailsIsSuspended) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }


                // read ViewUtils.safeUnbox(details.ecgQuotaConsumedPercentage)
                detailsEcgQuotaConsumedPercentageInt = androidx.databinding.ViewDataBinding.safeUnbox(detailsEcgQuotaConsumedPercentage);


                // read details.planType.value
                detailsPlanTypeGetValue = detailsPlanType != null ? detailsPlanType.getValue() : null;
                // read ViewUtils.safeUnbox(details.planExpired)
                detailsIsPlanExpiredBoolean = androidx.databinding.ViewDataBinding.safeUnbox(detailsIsPlanExpired);


                // read details.isSuspended ? View.VISIBLE : View.GONE
                viewVISIBLEViewGONE = ((detailsIsSuspended) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            if((dirtyFlags & 0x3L) != 0) {
                if(detailsIsPlanExpiredBoolean) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }


                // read ViewUtils.safeUnbox(details.planExpired) ? View.VISIBLE : View.GONE
                detailsIsPlanExpiredViewVISIBLEViewGONE = ((detailsIsPlanExpiredBoolean) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        if ((dirtyFlags & 0x3L) != 0) {



                // contentLayout and footerLayout both follow isSuspended: VISIBLE when it is true,
                // GONE otherwise.
                this.contentLayout.setVisibility(viewVISIBLEViewGONE);
                // safeUnbox turns a null percentage into 0. A consumed percentage of 75, for
                // example, fills 75 of the 100 maximum.
                this.progressBar.setProgress(detailsEcgQuotaConsumedPercentageInt);
                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.usedText, detailsEcgQuotaLeft);
                // remainingText gets two adapters: this one sets its text from the ECGs left, and
                // the next sets its colour from the consumed percentage.
                app.clinic.ui.BindingAdapters.bindLeftEcgsText(this.remainingText, detailsNumberOfEcgLeft);
                app.clinic.ui.BindingAdapters.bindTextColor(this.remainingText, detailsEcgQuotaConsumedPercentage);
                app.clinic.ui.BindingAdapters.bindPlanStatus(this.percentText, detailsShowExpiresSoon, detailsUsageDaysLeft, detailsIsSuspended1, detailsIsPlanExpired);
                // The plan expiry date, held in detailsShowEcgQuotaLeftLabelV, feeds this label.
                app.clinic.ui.BindingAdapters.bindLeftEcgQuota(this.lastUpdatedText, detailsShowEcgQuotaLeftLabelV);
                app.clinic.ui.BindingAdapters.bindTotalEcg(this.nameText, detailsTotalNumberOfEcg);
                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.statusText, detailsPlanTypeGetValue);
                this.footerLayout.setVisibility(viewVISIBLEViewGONE);
                // Shown only when isPlanExpired unboxes to true; a null flag counts as false and
                // hides the image.
                this.chevronImage.setVisibility(detailsIsPlanExpiredViewVISIBLEViewGONE);
        }
        // Runs only on full invalidation, such as the constructor's first pass. A later setDetails
        // sets only 0x1, so the maximum stays as already set.
        if ((dirtyFlags & 0x2L) != 0) {

            this.progressBar.setMax(100);
        }
    }
    /**
     * Starts with all bits set, then the constructor's invalidateAll overwrites it with 0x2.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
