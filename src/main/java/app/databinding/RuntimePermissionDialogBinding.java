/*
 * Holds typed references to the title, message, content layout and two action views of the runtime
 * permission info dialog, and builds instances by inflating
 * R.layout.dialog_runtime_permission_info through ViewDataBinding.inflateInternal. inflate fills
 * in the default binding component and hands off to inflateWithComponent, which casts the result
 * to this type.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.norvatra.clinics.doctor.R;

public abstract class RuntimePermissionDialogBinding extends ViewDataBinding {
  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final TextView buttonAction1;

  @NonNull
  public final TextView buttonAction2;

  /**
   * The five views arrive already located and cast by a subclass, which also supplies the count of
   * observed local fields.
   */
  protected RuntimePermissionDialogBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView titleText, TextView messageText, LinearLayout contentLayout,
      TextView buttonAction1, TextView buttonAction2) {
    super(_bindingComponent, _root, _localFieldCount);
    this.titleText = titleText;
    this.messageText = messageText;
    this.contentLayout = contentLayout;
    this.buttonAction1 = buttonAction1;
    this.buttonAction2 = buttonAction2;
  }

  @NonNull
  public static RuntimePermissionDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false the parent only provides layout parameters and the caller adds the
    // returned root itself.
    return inflateWithComponent(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static RuntimePermissionDialogBinding inflateWithComponent(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (RuntimePermissionDialogBinding)ViewDataBinding.inflateInternal(inflater, R.layout.dialog_runtime_permission_info, root, attachToRoot, component);
  }
}
