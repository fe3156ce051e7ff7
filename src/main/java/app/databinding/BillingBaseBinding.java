/*
 * Declares the abstract data-binding base for a billing layout. It holds one final reference to
 * each view of that layout, all passed in once through the constructor, plus one bindable
 * CenterBillingViewModel slot. A concrete subclass must supply the views and implement
 * setViewModel. getViewModel reads the same protected field, so it returns only what a subclass
 * stored there. The view fields are assigned during construction and cannot change afterwards, so
 * callers can keep them across rebinds.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.billing.CenterBillingViewModel;

public abstract class BillingBaseBinding extends ViewDataBinding {

    /**
     * Marked bindable so data binding can treat it as an observable property. It is protected so
     * that a subclass's setViewModel can write it. It stays null until that happens, which is why
     * getViewModel is nullable.
     */
    @Bindable
    protected CenterBillingViewModel viewModel;
    @NonNull
    public final ConstraintLayout rootLayout;
    @NonNull
    public final LinearLayout planLayout;
    @NonNull
    public final LinearLayout planDetailsLayout;
    @NonNull
    public final LinearLayout statusLayout;
    @NonNull
    public final LinearLayout quotaProgress;
    @NonNull
    public final LinearLayout quotaLayout;
    @NonNull
    public final LinearLayout quotaText;
    @NonNull
    public final LinearLayout usageLayout;
    @NonNull
    public final LinearLayout usageLayoutContainer;
    @NonNull
    public final RecyclerView historyList;
    @NonNull
    public final View dividerView;
    @NonNull
    public final CoordinatorLayout coordinatorLayout;
    @NonNull
    public final ConstraintLayout contentLayout;
    @NonNull
    public final TextView headerText;
    @NonNull
    public final ImageButton printButton;
    @NonNull
    public final LinearLayout autoPrintLayout;
    @NonNull
    public final Spinner printerSpinner;
    @NonNull
    public final ConstraintLayout detailsLayout;
    @NonNull
    public final ImageView pauseIcon;
    @NonNull
    public final TextView warningHeaderText;
    @NonNull
    public final LinearLayout warningLayout;
    @NonNull
    public final ProgressBar loadingProgress;
    @NonNull
    public final LinearLayout rechargeLayout;
    @NonNull
    public final Button rechargeButton;
    @NonNull
    public final LinearLayout footerLayout;
    @NonNull
    public final ImageView infoIcon;
    @NonNull
    public final ScrollView scrollContainer;
    @NonNull
    public final TextView usageLimitText;
    @NonNull
    public final TextView usageValueText;
    @NonNull
    public final TextView expiryText;
    @NonNull
    public final TextView ecgCountText;
    @NonNull
    public final TextView planTypeText;
    @NonNull
    public final TextView billingStatusText;
    @NonNull
    public final TextView quotaHintText;

    /**
     * Takes the views in a fixed positional order and stores each argument in the field of the
     * same name. A caller that swaps two arguments of the same type, for example two TextViews,
     * still compiles but binds the wrong view. Every view is annotated non-null and must already
     * exist in the inflated layout.
     */
    protected BillingBaseBinding(Object bindingComponent, View root, int localFieldCount,
                               ConstraintLayout rootLayout, LinearLayout planLayout, LinearLayout planDetailsLayout,
                               LinearLayout statusLayout, LinearLayout quotaProgress, LinearLayout quotaLayout,
                               LinearLayout quotaText, LinearLayout usageLayout, LinearLayout usageLayoutContainer,
                               RecyclerView historyList, View dividerView, CoordinatorLayout coordinatorLayout,
                               ConstraintLayout contentLayout, TextView headerText, ImageButton printButton,
                               LinearLayout autoPrintLayout, Spinner printerSpinner, ConstraintLayout detailsLayout,
                               ImageView pauseIcon, TextView warningHeaderText, LinearLayout warningLayout,
                               ProgressBar loadingProgress, LinearLayout rechargeLayout, Button rechargeButton,
                               LinearLayout footerLayout, ImageView infoIcon, ScrollView scrollContainer,
                               TextView usageLimitText, TextView usageValueText, TextView expiryText, TextView ecgCountText,
                               TextView planTypeText, TextView billingStatusText, TextView quotaHintText) {
        // Hands the binding component, the inflated root and the count of observable local fields
        // to ViewDataBinding. A Java constructor must call super before assigning any field.
        super(bindingComponent, root, localFieldCount);
        this.rootLayout = rootLayout;
        this.planLayout = planLayout;
        this.planDetailsLayout = planDetailsLayout;
        this.statusLayout = statusLayout;
        this.quotaProgress = quotaProgress;
        this.quotaLayout = quotaLayout;
        this.quotaText = quotaText;
        this.usageLayout = usageLayout;
        this.usageLayoutContainer = usageLayoutContainer;
        this.historyList = historyList;
        this.dividerView = dividerView;
        this.coordinatorLayout = coordinatorLayout;
        this.contentLayout = contentLayout;
        this.headerText = headerText;
        this.printButton = printButton;
        this.autoPrintLayout = autoPrintLayout;
        this.printerSpinner = printerSpinner;
        this.detailsLayout = detailsLayout;
        this.pauseIcon = pauseIcon;
        this.warningHeaderText = warningHeaderText;
        this.warningLayout = warningLayout;
        this.loadingProgress = loadingProgress;
        this.rechargeLayout = rechargeLayout;
        this.rechargeButton = rechargeButton;
        this.footerLayout = footerLayout;
        this.infoIcon = infoIcon;
        this.scrollContainer = scrollContainer;
        this.usageLimitText = usageLimitText;
        this.usageValueText = usageValueText;
        this.expiryText = expiryText;
        this.ecgCountText = ecgCountText;
        this.planTypeText = planTypeText;
        this.billingStatusText = billingStatusText;
        this.quotaHintText = quotaHintText;
    }
    
    /**
     * Each subclass decides how a new model is stored and when the views refresh. Null is
     * accepted, for example to detach the current model.
     */
    public abstract void setViewModel(@Nullable CenterBillingViewModel viewModel);

    @Nullable
    public CenterBillingViewModel getViewModel() {
        return viewModel;
    }
}
