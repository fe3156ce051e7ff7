/*
 * Abstract data-binding base for a troubleshooting screen layout. The constructor receives views
 * that have already been resolved and stores each one in a public final field, so callers reach
 * the views directly. The bindable viewModel field holds a ContactDetailViewModel. getViewModel
 * only reads that protected field. setViewModel is left abstract, so storing the model and
 * triggering any rebind falls to subclasses.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.norvatra.clinics.doctor.widget.FloatingTextButton;

import contact.form.ContactDetailViewModel;

public abstract class TroubleShootingBaseBinding extends ViewDataBinding {

    // bound data
    @Bindable
    protected ContactDetailViewModel viewModel;

    /**
     * Each view field is fixed at construction and marked non-null. The constructor's parameter
     * order differs from the order the fields are declared in, so match arguments by name, not by
     * position, when adding or reordering a view.
     */
    @NonNull
    public final ImageView backIcon;
    @NonNull
    public final ImageView infoIcon;
    @NonNull
    public final FloatingTextButton submitButton;
    @NonNull
    public final FrameLayout questionsContainer;
    @NonNull
    public final LinearLayout headerContainer;
    @NonNull
    public final LinearLayout headerRow;
    @NonNull
    public final TextView bodyText;
    @NonNull
    public final TextView subtitleText;
    @NonNull
    public final TextView hintText;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final TextView footerText;
    @NonNull
    public final RelativeLayout footerBar;
    @NonNull
    public final RelativeLayout troubleShootBar;
    @NonNull
    public final RelativeLayout leftPanel;
    @NonNull
    public final RelativeLayout rightPanel;
    @NonNull
    public final LinearLayout stepHeader;

    /**
     * localFieldCount passes to ViewDataBinding unchanged and sets how many observable
     * registrations a subclass can hold. Each view argument is stored in the field of the same
     * name.
     */
    protected TroubleShootingBaseBinding(Object bindingComponent, View root, int localFieldCount, ImageView backIcon,
                                         ImageView infoIcon, FloatingTextButton submitButton, TextView titleText, TextView subtitleText,
                                         TextView bodyText, TextView footerText, TextView hintText, LinearLayout stepHeader,
                                         LinearLayout headerContainer, FrameLayout questionsContainer, RelativeLayout troubleShootBar,
                                         RelativeLayout leftPanel, RelativeLayout rightPanel, LinearLayout headerRow,
                                         RelativeLayout footerBar) {
        super(bindingComponent, root, localFieldCount);
        this.backIcon = backIcon;
        this.infoIcon = infoIcon;
        this.submitButton = submitButton;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.bodyText = bodyText;
        this.footerText = footerText;
        this.hintText = hintText;
        this.stepHeader = stepHeader;
        this.headerContainer = headerContainer;
        this.questionsContainer = questionsContainer;
        this.troubleShootBar = troubleShootBar;
        this.leftPanel = leftPanel;
        this.rightPanel = rightPanel;
        this.headerRow = headerRow;
        this.footerBar = footerBar;
    }

    public abstract void setViewModel(@Nullable ContactDetailViewModel viewModel);

    /**
     * Returns null until some subclass code has stored a model in the field.
     */
    @Nullable
    public ContactDetailViewModel getViewModel() {
        return viewModel;
    }
}
