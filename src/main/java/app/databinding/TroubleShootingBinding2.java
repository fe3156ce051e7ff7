/*
 * Declares the views of a contact list screen and a bindable ContactListViewModel item, and leaves
 * how the item is applied to subclasses through setItem. The constructor receives every view
 * already located and keeps each in a public final field. It also keeps the root view itself as
 * the view for error snackbars. Callers read the item back with getItem, which returns whatever a
 * subclass stored in mItem.
 */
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
 * Abstract, so instances come only from subclasses that implement setItem.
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
    public final RecyclerView contactOthersRV;
    @NonNull
    public final RecyclerView contactOwnerRV;
    @NonNull
    public final TextView openEcgLayout;
    @NonNull
    public final LinearLayout addContactLayout;
    @NonNull
    public final RelativeLayout openCustomerPortalLay;
    @NonNull
    public final TextView otherText;
    @NonNull
    public final TextView otherTextDivider;
    @NonNull
    public final TextView ownerText;
    @NonNull
    public final TextView ownerTextDivider;
    @NonNull
    public final RelativeLayout rootLayout;
    @NonNull
    public final ProgressBar progressBar;
    /**
     * Holds a nested binding object rather than a view, so the views inside it are reached through
     * its own fields.
     */
    @NonNull
    public final SpotLightHeaderBinding portalBanner;
    @NonNull
    public final LinearLayout layoutContent;
    /**
     * The view error snackbars are shown on: the root.
     */
    @NonNull
    public final View errorText;
    /**
     * Null until a subclass's setItem stores a value here; getItem reads only this field.
     */
    @Bindable
    protected ContactListViewModel mItem;

    /**
     * The four text views arrive in order as other, other divider, owner and owner divider. Reordering
     * the arguments swaps which view each field holds. localFieldCount is passed straight to
     * ViewDataBinding.
     */
    protected TroubleShootingBinding2(final Object bindingComponent, final View root, final int localFieldCount,
                                      final LinearLayout layoutHeader, final LinearLayout layoutStepHeader, final FloatingTextButton nextButton,
                                      final ImageView backButton, final LinearLayout layoutQuestions,
                                      final RecyclerView contactOthersRV, final RecyclerView contactOwnerRV, final TextView openEcgLayout,
                                      final LinearLayout addContactLayout, final RelativeLayout openCustomerPortalLay, final TextView tvFirst,
                                      final TextView tvSecond, final TextView tvThird, final TextView tvFourth,
                                      final RelativeLayout rootLayout, final ProgressBar progressBar, final SpotLightHeaderBinding portalBanner, final LinearLayout layoutContent) {
        // localFieldCount tells ViewDataBinding how many observable slots a subclass may register.
        super(bindingComponent, root, localFieldCount);
        this.layoutHeader = layoutHeader;
        this.layoutStepHeader = layoutStepHeader;
        this.nextButton = nextButton;
        this.backButton = backButton;
        this.layoutQuestions = layoutQuestions;
        this.contactOthersRV = contactOthersRV;
        this.contactOwnerRV = contactOwnerRV;
        this.openEcgLayout = openEcgLayout;
        this.addContactLayout = addContactLayout;
        this.openCustomerPortalLay = openCustomerPortalLay;
        this.otherText = tvFirst;
        this.otherTextDivider = tvSecond;
        this.ownerText = tvThird;
        this.ownerTextDivider = tvFourth;
        this.rootLayout = rootLayout;
        this.progressBar = progressBar;
        this.portalBanner = portalBanner;
        this.layoutContent = layoutContent;
        this.errorText = root;
    }

    /**
     * Implementations must assign mItem for getItem to return the new value; a null item is
     * allowed by the annotation.
     */
    public abstract void setItem(@Nullable ContactListViewModel item);

    @Nullable
    public ContactListViewModel getItem() {
        return mItem;
    }
}
