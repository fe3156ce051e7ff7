/*
 * Declares the binding for the layout at LayoutIds.preview: twenty references, one of them a
 * nested FooterBinding, plus two bindable inputs, a PatientDetails model and a nullable Boolean
 * enabled flag. Subclasses supply the setters and the logic that maps the inputs onto the views;
 * the getters only return what was last stored. The inflate overloads build the tree through
 * inflateInternal with the default component and cast it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.norvatra.clinics.doctor.graph.CapturedEcgGraphView;
import com.norvatra.vcardiasdk.ui.acquisition.MenuSpinner;
import patient.PatientDetails;
import app.belravex.LayoutIds;

public abstract class PreviewBinding extends ViewDataBinding {
  @Bindable
  protected PatientDetails model;
  /**
   * Kept as a Boolean, so it can be null; PreviewBindingImpl reads null as false.
   */
  @Bindable
  protected Boolean enabled;
  @NonNull
  public final ImageButton closeButton;
  @NonNull
  public final AppCompatButton actionButton;
  @NonNull
  public final AppCompatTextView labelText;
  @NonNull
  public final TextView maxText;
  @NonNull
  public final TextView minText;
  @NonNull
  public final TextView statusText;
  @NonNull
  public final TextView titleText;
  @NonNull
  public final AppCompatTextView unitText;
  @NonNull
  public final AppCompatButton secondaryButton;
  @NonNull
  public final CapturedEcgGraphView graphView;
  @NonNull
  public final AppCompatTextView valueText;
  @NonNull
  public final AppCompatTextView timeText;
  @NonNull
  public final ConstraintLayout rootLayout;
  @NonNull
  public final MenuSpinner spinner;
  /**
   * Holds the nested binding of an included layout rather than a view.
   */
  @NonNull
  public final FooterBinding footer;
  @NonNull
  public final RecyclerView list;
  @NonNull
  public final TextView loaderDot;
  @NonNull
  public final View loaderMeasurements;
  @NonNull
  public final TextView tvSoftLeadOffs;
  @NonNull
  public final TextView tvTonalInterference;
  /**
   * The parameters come in a different order from the fields, so a caller must pass each view in
   * this exact position; most share a type, and a swap would still compile.
   */
  public PreviewBinding(Object _bindingComponent, View _root
    ,ImageButton closeButton, TextView maxText, TextView minText, MenuSpinner spinner
    ,ConstraintLayout rootLayout, AppCompatButton actionButton, RecyclerView list, AppCompatTextView timeText
    ,AppCompatButton secondaryButton, AppCompatTextView valueText, AppCompatTextView unitText, AppCompatTextView labelText
    ,TextView titleText, TextView statusText, CapturedEcgGraphView graphView, FooterBinding footer
    ,TextView loaderDot, View loaderMeasurements, TextView tvSoftLeadOffs, TextView tvTonalInterference) {
        super(_bindingComponent, _root, 0);
        this.closeButton = closeButton;
        this.actionButton = actionButton;
        this.labelText = labelText;
        this.maxText = maxText;
        this.minText = minText;
        this.statusText = statusText;
        this.titleText = titleText;
        this.unitText = unitText;
        this.secondaryButton = secondaryButton;
        this.graphView = graphView;
        this.valueText = valueText;
        this.timeText = timeText;
        this.rootLayout = rootLayout;
        this.spinner = spinner;
        this.footer = footer;
        this.list = list;
        this.loaderDot = loaderDot;
        this.loaderMeasurements = loaderMeasurements;
        this.tvSoftLeadOffs = tvSoftLeadOffs;
        this.tvTonalInterference = tvTonalInterference;
    }
    /**
     * Implementations store the value and schedule a rebind; setting the field alone changes
     * nothing on screen.
     */
    public abstract void setModel(@Nullable PatientDetails model);
    public abstract void setEnabled(@Nullable Boolean enabled);
    @Nullable
    public PatientDetails getModel() {
        return model;
    }
    @Nullable
    public Boolean getEnabled() {
        return enabled;
    }
  /**
   * The layout resource must produce a PreviewBinding, or the cast throws ClassCastException.
   */
  @NonNull
  public static PreviewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return (PreviewBinding) ViewDataBinding.inflateInternal(inflater, LayoutIds.preview, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
  /**
   * Equivalent to the three-argument form with attachToRoot false.
   */
  @NonNull
  public static PreviewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root) {
    DataBindingComponent component = DataBindingUtil.getDefaultComponent();
    return (PreviewBinding) ViewDataBinding.inflateInternal(inflater, LayoutIds.preview, root, false, component);
  }
}
