/*
 * Holds direct references to each view of the acquisition screen, plus two bindable values, a
 * PatientDetails view model and a loading flag, for use with Android data binding. The constructor
 * only stores the views it is handed and tells ViewDataBinding that no local fields are observed.
 * The static inflate builds the layout through ViewDataBinding.inflateInternal and returns it
 * unattached. Subclasses supply the two setters. The getters read the protected fields, which stay
 * null until a subclass assigns them.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.belravex.LayoutIds;

import com.norvatra.vcardiasdk.components.LiveRenderingGraphView;
import com.norvatra.vcardiasdk.ui.acquisition.MenuSpinner;

import patient.PatientDetails;

/**
 * Abstract because setViewModel and setLoading have no body here, so only a subclass that
 * implements both can be instantiated.
 */
public abstract class AcquisitionFragmentBinding extends ViewDataBinding {
    @NonNull
    public final ImageButton backButton;

    @NonNull
    public final ImageButton nextButton;

    /**
     * This and the other Binding-typed fields are bindings of included layouts rather than Views,
     * so the views inside an include are reached through that binding's own fields.
     */
    @NonNull
    public final ToolbarBinding headerInclude;

    @NonNull
    public final ActionBarBinding footerInclude;

    @NonNull
    public final FrameLayout contentFrame;

    @NonNull
    public final ConstraintLayout contentLayout;

    @NonNull
    public final LiveRenderingGraphView liveGraphView;

    @NonNull
    public final MenuSpinner menuSpinnerFirst;

    @NonNull
    public final MenuSpinner menuSpinnerSecond;

    @NonNull
    public final MenuSpinner menuSpinnerThird;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final AppCompatTextView titleLabel;

    @NonNull
    public final AppCompatTextView subtitleLabel;

    @NonNull
    public final TextView valueTextFirst;

    @NonNull
    public final TextView valueTextSecond;

    @NonNull
    public final TextView valueTextThird;

    @NonNull
    public final TextView valueTextFourth;

    @NonNull
    public final AppCompatTextView ageGenderLabel;

    @NonNull
    public final AppCompatTextView idNameLabel;

    @NonNull
    public final AppCompatTextView patientNoLabel;

    @NonNull
    public final TextView valueTextFifth;

    @NonNull
    public final FooterBinding toolbarInclude;

    @NonNull
    public final ConstraintLayout bottomLayout;

    /**
     * Marked Bindable so layout expressions can refer to it by name. It is null until a subclass's
     * setViewModel assigns it.
     */
    @Bindable
    protected PatientDetails viewModel;

    /**
     * A boxed Boolean, so it has three states: null (never set), true and false. Writing if
     * (getLoading()) throws a NullPointerException on null through unboxing.
     */
    @Bindable
    protected Boolean loading;

    /**
     * dataBindingComponent is typed Object and handed unchanged to ViewDataBinding. Every view
     * argument is stored as given without checks, so the NonNull on each field holds only if the
     * caller passes non-null views.
     */
    public AcquisitionFragmentBinding(Object dataBindingComponent, View root,
            ImageButton backButton, ImageButton nextButton, ToolbarBinding headerInclude,
            ActionBarBinding footerInclude, FrameLayout contentFrame, ConstraintLayout contentLayout,
            LiveRenderingGraphView liveGraphView, MenuSpinner menuSpinnerFirst,
            MenuSpinner menuSpinnerSecond, MenuSpinner menuSpinnerThird, ProgressBar progressBar,
            AppCompatTextView titleLabel, AppCompatTextView subtitleLabel, TextView valueTextFirst,
            TextView valueTextSecond, TextView valueTextThird, TextView valueTextFourth,
            AppCompatTextView ageGenderLabel, AppCompatTextView idNameLabel, AppCompatTextView patientNoLabel,
            TextView valueTextFifth, FooterBinding toolbarInclude, ConstraintLayout bottomLayout) {
        // The 0 tells ViewDataBinding that this binding observes no local fields, so it reserves
        // no listener slots for viewModel or loading.
        super(dataBindingComponent, root, 0);
        this.backButton = backButton;
        this.nextButton = nextButton;
        this.headerInclude = headerInclude;
        this.footerInclude = footerInclude;
        this.contentFrame = contentFrame;
        this.contentLayout = contentLayout;
        this.liveGraphView = liveGraphView;
        this.menuSpinnerFirst = menuSpinnerFirst;
        this.menuSpinnerSecond = menuSpinnerSecond;
        this.menuSpinnerThird = menuSpinnerThird;
        this.progressBar = progressBar;
        this.titleLabel = titleLabel;
        this.subtitleLabel = subtitleLabel;
        this.valueTextFirst = valueTextFirst;
        this.valueTextSecond = valueTextSecond;
        this.valueTextThird = valueTextThird;
        this.valueTextFourth = valueTextFourth;
        this.ageGenderLabel = ageGenderLabel;
        this.idNameLabel = idNameLabel;
        this.patientNoLabel = patientNoLabel;
        this.valueTextFifth = valueTextFifth;
        this.toolbarInclude = toolbarInclude;
        this.bottomLayout = bottomLayout;
    }

    public abstract void setViewModel(@Nullable PatientDetails viewModel);

    public abstract void setLoading(@Nullable Boolean loading);

    @Nullable
    public PatientDetails getViewModel() {
        return viewModel;
    }

    @Nullable
    public Boolean getLoading() {
        return loading;
    }

    /**
     * attachToRoot is false, so a non-null parent only supplies layout params, and the caller must
     * add getRoot() to a container itself. The component passed on is whatever default
     * DataBindingUtil currently holds, which may be null.
     */
    @NonNull
    public static AcquisitionFragmentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent) {
        DataBindingComponent component = DataBindingUtil.getDefaultComponent();
        return ViewDataBinding.inflateInternal(inflater, LayoutIds.acquisitionFragment, parent,
                false, component);
    }
}
