/*
 * Holds final references to the views of a contact screen layout, passed in once by a subclass
 * through the protected constructor. It has no variables, listeners or binding logic of its own.
 * It hands the binding component, root and observed-field count to ViewDataBinding, then keeps
 * each view so callers can use it directly instead of looking it up.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Abstract, so it is only created through a subclass that supplies every view.
 */
public abstract class ClinicContactLayoutBinding extends ViewDataBinding {


    @NonNull
    public final Button saveButton;
    @NonNull
    public final TextView titleTv;
    @NonNull
    public final TextView nameTv;
    @NonNull
    public final CheckBox consentCheckBox;
    @NonNull
    public final TextView subtitleTv;
    @NonNull
    public final LinearLayout actionLayout;
    /**
     * phoneInput and emailInput are the Material text fields. nameInputLayout and emailInputLayout
     * further down are the container type, not text fields themselves.
     */
    @NonNull
    public final TextInputEditText phoneInput;
    @NonNull
    public final TextInputEditText emailInput;
    @NonNull
    public final TextView dobTv;
    @NonNull
    public final ImageView avatarImage;
    @NonNull
    public final ImageView iconImage;
    @NonNull
    public final ConstraintLayout topContainer;
    @NonNull
    public final ConstraintLayout contentContainer;
    @NonNull
    public final ConstraintLayout bottomContainer;


    @NonNull
    public final ProgressBar loadingProgress;

    @NonNull
    public final TextView loadingTv;

    /**
     * Filled from the constructor parameter sv_form, not from a parameter with the same name.
     */
    @NonNull
    public final ScrollView scrollContainer;

    @NonNull
    public final ConstraintLayout detailsContainer;

    @NonNull
    public final TextView bannerTv;

    @NonNull
    public final TextInputLayout nameInputLayout;

    @NonNull
    public final TextInputLayout emailInputLayout;

    @NonNull
    public final TextView genderTv1;
    @NonNull
    public final TextView genderTv2;
    @NonNull
    public final TextView ageTv;

    @NonNull
    public final TextView phoneLabelTv;

    @NonNull
    public final TextView phoneTv;


    @NonNull
    public final TextView emailLabelTv;

    @NonNull
    public final TextView emailTv;

    @NonNull
    public final TextView genderLabelTv;

    @NonNull
    public final TextView notesTv;

    /**
     * Typed as plain View, so any view class the layout uses for this element fits.
     */
    @NonNull
    public final View divider;

    /**
     * Arguments are stored in the order given and none of them is checked. A subclass that swaps
     * two arguments of the same type, such as two TextViews, still compiles but fills the wrong
     * fields.
     */
    protected ClinicContactLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount
            , Button saveButton, TextView titleTv, TextView nameTv, CheckBox consentCheckBox,
                                         TextView subtitleTv, LinearLayout actionLayout,
                                         TextInputEditText phoneInput, TextInputEditText emailInput, TextView dobTv,
                                         ImageView avatarImage, ImageView iconImage, ConstraintLayout topContainer,
                                         ConstraintLayout contentContainer, ConstraintLayout bottomContainer,
                                         ProgressBar loadingProgress, TextView loadingTv, ScrollView sv_form,
                                         ConstraintLayout detailsContainer, TextView bannerTv, TextInputLayout nameInputLayout,
                                         TextInputLayout emailInputLayout, TextView genderTv1, TextView genderTv2, TextView ageTv,
                                         TextView phoneLabelTv, TextView phoneTv,
                                         TextView emailLabelTv, TextView emailTv, TextView genderLabelTv, TextView notesTv,
                                         View divider) {
        // The base constructor runs first. _localFieldCount tells ViewDataBinding how many
        // observable slots a subclass may register.
        super(_bindingComponent, _root, _localFieldCount);
        this.saveButton = saveButton;
        this.titleTv = titleTv;
        this.nameTv = nameTv;
        this.consentCheckBox = consentCheckBox;
        this.subtitleTv = subtitleTv;
        this.actionLayout = actionLayout;
        this.phoneInput = phoneInput;
        this.emailInput = emailInput;
        this.dobTv = dobTv;
        this.avatarImage = avatarImage;
        this.iconImage = iconImage;
        this.topContainer = topContainer;
        this.contentContainer = contentContainer;
        this.bottomContainer = bottomContainer;

        this.loadingProgress = loadingProgress;
        this.loadingTv = loadingTv;

        this.scrollContainer = sv_form;
        this.detailsContainer = detailsContainer;
        this.bannerTv = bannerTv;
        this.nameInputLayout = nameInputLayout;
        this.emailInputLayout = emailInputLayout;

        this.genderTv1 = genderTv1;
        this.genderTv2 = genderTv2;

        this.ageTv = ageTv;
        this.phoneLabelTv = phoneLabelTv;
        this.phoneTv = phoneTv;
        this.emailLabelTv = emailLabelTv;
        this.emailTv = emailTv;
        this.genderLabelTv = genderLabelTv;

        this.notesTv = notesTv;
        this.divider = divider;
    }
}
