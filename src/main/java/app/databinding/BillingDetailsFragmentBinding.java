/*
 * Fills a billing usage card from a CentreBillingDetails model through Android data binding, using
 * the same dirty-bit cycle as the other card binding. Construction maps the layout into 18 slots,
 * passes typed views up, clears their tags and requests a first rebind. setDetails marks bit 0x1
 * and invalidateAll marks bit 0x2. executeBindings consumes the bits under the lock, reads every
 * model getter once, then writes text, colour, progress and visibility into the views. Bit 0x2
 * also sets the progress bar maximum, which a plain model change leaves alone.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.norvatra.clinics.doctor.R;
import com.norvatra.clinics.doctor.bean.BillingPlanType;

public class BillingDetailsFragmentBinding extends CentreBillingUsageCardBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slots 11 to 17 hold views that have an id but no binding expression. The bound views occupy
     * 1 to 10 and the root occupies 0.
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
     * Root ConstraintLayout from slot 0; the superclass has no field for it.
     */
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout3;

    public BillingDetailsFragmentBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the hierarchy once and returns an array of 18 entries, matching the
        // highest index 17 plus one.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds));
    }
    private BillingDetailsFragmentBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The slot order of these casts must follow the superclass constructor's parameter list. A
        // mismatch either throws ClassCastException or wires views of the same type to the wrong
        // fields.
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
        // Tags were only used to locate bound views during mapping, so they are cleared
        // afterwards.
        this.contentLayout.setTag(null);
        this.rootLayout3 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout3.setTag(null);
        this.progressBar.setTag(null);
        this.usedText.setTag(null);
        this.remainingText.setTag(null);
        this.percentText.setTag(null);
        this.lastUpdatedText.setTag(null);
        this.nameText.setTag(null);
        this.statusText.setTag(null);
        this.footerLayout.setTag(null);
        this.chevronImage.setTag(null);
        // Attaches this binding to the root view before the first rebind is queued.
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
        com.norvatra.clinics.doctor.bean.CentreBillingDetails details = this.details;
        java.lang.Boolean detailsIsPlanExpired = null;
        boolean detailsIsSuspendedBoolean = false;
        boolean detailsIsSuspended = false;
        boolean detailsIsPlanExpiredBoolean = false;
        java.lang.Integer detailsNumberOfEcgLeft = null;
        java.lang.Integer detailsEcgQuotaConsumedPercentage = null;
        java.lang.Boolean detailsShowExpiresSoon = null;
        int detailsEcgQuotaConsumedPercentageInt = 0;
        int detailsIsPlanExpiredViewVISIBLEViewGONE = 0;
        BillingPlanType detailsPlanType = null;
        java.lang.Integer detailsUsageDaysLeft = null;
        java.lang.String detailsPlanTypeGetValue = null;
        int viewVISIBLEViewGONE = 0;
        java.lang.String detailsShowEcgQuotaLeftLabelV = null;
        java.lang.String detailsEcgQuotaLeft = null;
        java.lang.Integer detailsTotalNumberOfEcg = null;

        // Bit 0x1 or 0x2 means every model-driven value is read again.
        if ((dirtyFlags & 0x3L) != 0) {



                // isSuspended is read twice. detailsIsSuspendedBoolean drives the two
                // visibilities, and detailsIsSuspended goes to bindPlanStatus. With a null model
                // both stay false, so the content and footer are GONE.
                if (details != null) {
                    // read details.showExpiresSoon
                    detailsShowExpiresSoon = details.getShowExpiresSoon();
                    // read details.isSuspended
                    detailsIsSuspendedBoolean = details.isSuspended();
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
                    detailsIsSuspended = details.isSuspended();
                    // read details.totalNumberOfEcg
                    detailsTotalNumberOfEcg = details.getTotalNumberOfEcg();
                    // read details.numberOfEcgLeft
                    detailsNumberOfEcgLeft = details.getNumberOfEcgLeft();
                }
                // read ViewUtils.safeUnbox(details.ecgQuotaConsumedPercentage)
                detailsEcgQuotaConsumedPercentageInt = androidx.databinding.ViewDataBinding.safeUnbox(detailsEcgQuotaConsumedPercentage);
                // read ViewUtils.safeUnbox(details.isPlanExpired)
                detailsIsPlanExpiredBoolean = androidx.databinding.ViewDataBinding.safeUnbox(detailsIsPlanExpired);
            if((dirtyFlags & 0x3L) != 0) {
                if(detailsIsSuspendedBoolean) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }
                // read details.planType.value
                detailsPlanTypeGetValue = detailsPlanType != null ? detailsPlanType.getValue() : null;
                // read details.isSuspended ? View.VISIBLE : View.GONE
                viewVISIBLEViewGONE = ((detailsIsSuspendedBoolean) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            if((dirtyFlags & 0x3L) != 0) {
                if(detailsIsPlanExpiredBoolean) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }
                // read ViewUtils.safeUnbox(details.isPlanExpired) ? View.VISIBLE : View.GONE
                detailsIsPlanExpiredViewVISIBLEViewGONE = ((detailsIsPlanExpiredBoolean) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // All model-driven views are written in one block, so they always reflect the same model
        // snapshot.
        if ((dirtyFlags & 0x3L) != 0) {



                // Suspended shows contentLayout; not suspended, or no model, hides it with GONE.
                this.contentLayout.setVisibility(viewVISIBLEViewGONE);
                // A null percentage becomes 0 through safeUnbox; 40, for example, draws 40 of 100.
                this.progressBar.setProgress(detailsEcgQuotaConsumedPercentageInt);
                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.usedText, detailsEcgQuotaLeft);
                // The ECGs-left count sets the text of remainingText, and the consumed percentage
                // then sets its colour.
                app.clinic.ui.BindingAdapters.bindLeftEcgsText(this.remainingText, detailsNumberOfEcgLeft);
                app.clinic.ui.BindingAdapters.bindTextColor(this.remainingText, detailsEcgQuotaConsumedPercentage);
                // Receives the raw boxed flags and day count, so null reaches the adapter
                // unchanged when the model lacks them.
                app.clinic.ui.BindingAdapters.bindPlanStatus(this.percentText, detailsShowExpiresSoon, detailsUsageDaysLeft, detailsIsSuspended, detailsIsPlanExpired);
                // Receives the plan expiry date stored in detailsShowEcgQuotaLeftLabelV.
                app.clinic.ui.BindingAdapters.bindLeftEcgQuota(this.lastUpdatedText, detailsShowEcgQuotaLeftLabelV);
                app.clinic.ui.BindingAdapters.bindTotalEcg(this.nameText, detailsTotalNumberOfEcg);
                // A null plan type yields null text, because getValue is called only when the type
                // exists.
                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.statusText, detailsPlanTypeGetValue);
                this.footerLayout.setVisibility(viewVISIBLEViewGONE);
                // Visible only when isPlanExpired unboxes to true; null or false gives GONE.
                this.chevronImage.setVisibility(detailsIsPlanExpiredViewVISIBLEViewGONE);
        }
        // Only a full invalidation, such as the constructor's first pass, sets the maximum to 100.
        if ((dirtyFlags & 0x2L) != 0) {

            this.progressBar.setMax(100);
        }
    }
    /**
     * Initialised to all ones, then reset to 0x2 by the constructor's invalidateAll.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
