/*
 * Exposes the views of the centre billing usage card, together with a bindable
 * CentreBillingDetails value, for a subclass to display. Both inflate methods end in the base
 * class's inflateInternal with the card layout; the three-argument form supplies the default
 * binding component. The subclass implements setDetails. getDetails returns the details field,
 * which is null until something sets it.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.norvatra.clinics.doctor.R;
import com.norvatra.clinics.doctor.bean.CentreBillingDetails;

/**
 * Data binding class for the centre billing usage details card layout.
 */
public abstract class CentreBillingUsageCardBinding extends ViewDataBinding {
  /**
   * Written by the subclass's setDetails. Reading it through getDetails starts no binding work.
   */
  @Bindable
  protected CentreBillingDetails details;

  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final ConstraintLayout contentLayout;

  /**
   * The progress bar and retry button are separate fields from contentLayout, so code that
   * switches between loading, error and content states must toggle each view itself.
   */
  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Button retryButton;

  @NonNull
  public final TextView usedText;

  @NonNull
  public final TextView limitText;

  @NonNull
  public final TextView remainingText;

  @NonNull
  public final TextView percentText;

  @NonNull
  public final TextView lastUpdatedText;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final TextView dateText;

  @NonNull
  public final TextView valueText;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final ConstraintLayout footerLayout;

  @NonNull
  public final ImageView chevronImage;

  /**
   * Stores each view once, in the positional order the subclass passes. Two neighbouring TextView
   * arguments could be swapped without a compile error. _localFieldCount is passed to the base
   * class unchanged.
   */
  protected CentreBillingUsageCardBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ConstraintLayout rootLayout, TextView titleText, ImageView iconImage,
      ConstraintLayout contentLayout, ProgressBar progressBar, Button retryButton, TextView usedText,
      TextView limitText, TextView remainingText, TextView percentText, TextView lastUpdatedText,
      TextView nameText, TextView dateText, TextView valueText, TextView statusText,
      ConstraintLayout footerLayout, ImageView chevronImage) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rootLayout = rootLayout;
    this.titleText = titleText;
    this.iconImage = iconImage;
    this.contentLayout = contentLayout;
    this.progressBar = progressBar;
    this.retryButton = retryButton;
    this.usedText = usedText;
    this.limitText = limitText;
    this.remainingText = remainingText;
    this.percentText = percentText;
    this.lastUpdatedText = lastUpdatedText;
    this.nameText = nameText;
    this.dateText = dateText;
    this.valueText = valueText;
    this.statusText = statusText;
    this.footerLayout = footerLayout;
    this.chevronImage = chevronImage;
  }

  /**
   * Implementations are expected to store the value in details; null is allowed by the annotation.
   */
  public abstract void setDetails(@Nullable CentreBillingDetails details);

  @NonNull
  public static CentreBillingUsageCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses whatever component DataBindingUtil currently holds as its default; that may be null if
    // none was set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CentreBillingUsageCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Takes the component as a plain Object and returns the binding for
    // centre_billing_usage_details_card. The inflated card is added to root only when attachToRoot
    // is true and root is given.
    return ViewDataBinding.<CentreBillingUsageCardBinding>inflateInternal(inflater, R.layout.centre_billing_usage_details_card, root, attachToRoot, component);
  }

  @Nullable
  public CentreBillingDetails getDetails() {
    return details;
  }
}
