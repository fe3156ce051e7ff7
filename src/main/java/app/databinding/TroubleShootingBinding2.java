package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.norvatra.clinics.doctor.widget.FloatingTextButton;

import contact.form.ContactListViewModel;

/**
 * Holds the views of a layout bound to a ContactListViewModel. A subclass supplies setItem and the
 * actual bindings.
 */
public abstract class TroubleShootingBinding2 extends ViewDataBinding {

    @NonNull
    public final LinearLayout layoutHeader;
    @NonNull
    public final LinearLayout layoutStepHeader;
    @NonNull
    public final FloatingTextButton nextButton;
    @NonNull
    public final ImageView backButton;
    @NonNull
    public final LinearLayout layoutQuestions;
    @NonNull
    public final RecyclerView rvTroubleShootingQuestions;
    @NonNull
    public final RecyclerView rvOptions;
    @NonNull
    public final TextView tvTitle;
    @NonNull
    public final LinearLayout layoutSteps;
    @NonNull
    public final RelativeLayout layoutToolbar;
    @NonNull
    public final TextView tvSubtitle;
    @NonNull
    public final TextView tvDescription;
    @NonNull
    public final TextView tvFooter;
    @NonNull
    public final TextView tvHint;
    @NonNull
    public final RelativeLayout layoutFooter;
    @NonNull
    public final ProgressBar progressBar;
    /**
     * This is the binding of an included layout, not a plain view.
     */
    @NonNull
    public final SpotLightHeaderBinding spotLightHeader;
    @NonNull
    public final LinearLayout layoutContent;
    @Bindable
    protected ContactListViewModel item;

    /**
     * The four text views arrive in order as subtitle, description, footer and hint. Reordering
     * the arguments swaps which view each field holds. localFieldCount is passed straight to
     * ViewDataBinding.
     */
    protected TroubleShootingBinding2(final Object bindingComponent, final View root, final int localFieldCount,
                                      final LinearLayout layoutHeader, final LinearLayout layoutStepHeader, final FloatingTextButton nextButton,
                                      final ImageView backButton, final LinearLayout layoutQuestions,
                                      final RecyclerView rvTroubleShootingQuestions, final RecyclerView rvOptions, final TextView tvTitle,
                                      final LinearLayout layoutSteps, final RelativeLayout layoutToolbar, final TextView tvFirst,
                                      final TextView tvSecond, final TextView tvThird, final TextView tvFourth,
                                      final RelativeLayout layoutFooter, final ProgressBar progressBar, final SpotLightHeaderBinding spotLightHeader, final LinearLayout layoutContent) {
        super(bindingComponent, root, localFieldCount);
        this.layoutHeader = layoutHeader;
        this.layoutStepHeader = layoutStepHeader;
        this.nextButton = nextButton;
        this.backButton = backButton;
        this.layoutQuestions = layoutQuestions;
        this.rvTroubleShootingQuestions = rvTroubleShootingQuestions;
        this.rvOptions = rvOptions;
        this.tvTitle = tvTitle;
        this.layoutSteps = layoutSteps;
        this.layoutToolbar = layoutToolbar;
        this.tvSubtitle = tvFirst;
        this.tvDescription = tvSecond;
        this.tvFooter = tvThird;
        this.tvHint = tvFourth;
        this.layoutFooter = layoutFooter;
        this.progressBar = progressBar;
        this.spotLightHeader = spotLightHeader;
        this.layoutContent = layoutContent;
    }

    public abstract void setItem(@Nullable ContactListViewModel item);
}
