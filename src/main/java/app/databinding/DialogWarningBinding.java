/*
 * Holds the warning dialog's four TextViews as final fields, which a subclass constructor sets
 * once. Inflates the layout so that the runtime supplies the matching subclass.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.norvatra.clinics.doctor.R;

/**
 * Binding for dialog_warning: a header, a message and two buttons.
 */
public abstract class DialogWarningBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.TextView buttonNegative;

  @NonNull
  public final android.widget.TextView buttonPositive;

  @NonNull
  public final android.widget.TextView messageText;

  @NonNull
  public final android.widget.TextView tvHeader;

  /**
   * All four parameters are TextViews, so every subclass must keep the order: negative, positive,
   * message, header. A swap still compiles and mislabels the buttons.
   */
  protected DialogWarningBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.TextView buttonNegative, android.widget.TextView buttonPositive, android.widget.TextView messageText, android.widget.TextView tvHeader) {
    super(_bindingComponent, _root, _localFieldCount);
    this.buttonNegative = buttonNegative;
    this.buttonPositive = buttonPositive;
    this.messageText = messageText;
    this.tvHeader = tvHeader;
  }

  /**
   * inflateInternal returns the concrete binding for whichever dialog_warning variant is inflated,
   * and the cast to this base fits both variants. getDefaultComponent is null unless a component
   * was set.
   */
  @NonNull
  public static DialogWarningBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return (DialogWarningBinding)ViewDataBinding.inflateInternal(inflater, R.layout.dialog_warning, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
