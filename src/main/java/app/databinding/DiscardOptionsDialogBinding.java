/*
 * Declares the typed view fields for the discard-options dialog layout and inflates that layout
 * through the data binding library. Both inflate overloads send
 * R.layout.dialogue_patient_details_discard_options to ViewDataBinding.inflateInternal and cast
 * the binding it returns to this type. The protected constructor stores the four views in final
 * fields, so callers read them directly instead of looking views up by id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.norvatra.clinics.doctor.R;

public abstract class DiscardOptionsDialogBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatButton cancelButton;

  @NonNull
  public final TextView chooseOptionText;

  @NonNull
  public final AppCompatButton discardButton;

  @NonNull
  public final TextView headerText;

  protected DiscardOptionsDialogBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatButton cancelButton, TextView chooseOptionText, AppCompatButton discardButton,
      TextView headerText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cancelButton = cancelButton;
    this.chooseOptionText = chooseOptionText;
    this.discardButton = discardButton;
    this.headerText = headerText;
  }

  @NonNull
  public static DiscardOptionsDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with DataBindingUtil's default binding component; null stays a valid component
    // value.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static DiscardOptionsDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // The parent is null and attachToRoot is false, so the returned root view is detached and
    // takes no layout params from a parent; the caller must place it in a dialog or container
    // itself. The cast fails if the layout resource maps to a different binding class.
    return (DiscardOptionsDialogBinding)ViewDataBinding.inflateInternal(inflater, R.layout.dialogue_patient_details_discard_options, null, false, component);
  }
}
