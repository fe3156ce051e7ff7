/*
 * Abstract binding for one troubleshooting list row: seven view fields plus three bindable inputs,
 * a row number, a selected option index and a Question. The setters are abstract so the concrete
 * class can mark its own dirty bits and request a rebind, while the getters return the stored
 * fields. The inflate overloads build the row from R.layout.item_trouble_shooting_list, optionally
 * under a parent.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.norvatra.clinics.doctor.R;

import setup.binding.Question;

public abstract class TroubleShootingItemBinding extends ViewDataBinding {
  @NonNull
  public final CheckBox optionCheckBox;

  @NonNull
  public final RadioButton firstRadio;

  @NonNull
  public final RadioButton secondRadio;

  @NonNull
  public final RadioGroup radioGroup;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView labelText;

  @NonNull
  public final TextView numberText;

  /**
   * Boxed so null is representable; the concrete class concatenates a null number into the text
   * "null. " and unboxes a null selected option as 0.
   */
  @Bindable
  protected Integer mNumber;

  @Bindable
  protected Integer mSelectedOption;

  @Bindable
  protected Question mItem;

  protected TroubleShootingItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CheckBox optionCheckBox, RadioButton firstRadio, RadioButton secondRadio,
      RadioGroup radioGroup, TextView titleText, TextView labelText, TextView numberText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.optionCheckBox = optionCheckBox;
    this.firstRadio = firstRadio;
    this.secondRadio = secondRadio;
    this.radioGroup = radioGroup;
    this.titleText = titleText;
    this.labelText = labelText;
    this.numberText = numberText;
  }

  /**
   * Implementations update the stored field at once, so the getters see the new value immediately,
   * while the views change only after executeBindings runs.
   */
  public abstract void setNumber(@Nullable Integer number);

  public abstract void setSelectedOption(@Nullable Integer selectedOption);

  public abstract void setItem(@Nullable Question item);

  @Nullable
  public Integer getNumber() {
    return mNumber;
  }

  @Nullable
  public Integer getSelectedOption() {
    return mSelectedOption;
  }

  @Nullable
  public Question getItem() {
    return mItem;
  }

  @NonNull
  public static TroubleShootingItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // For RecyclerView rows attachToRoot must be false, because RecyclerView attaches item views
    // itself.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static TroubleShootingItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root only supplies layout params; the cast relies on the layout
    // mapping to this binding class.
    return (TroubleShootingItemBinding)ViewDataBinding.inflateInternal(inflater, R.layout.item_trouble_shooting_list, root, attachToRoot, component);
  }
}
