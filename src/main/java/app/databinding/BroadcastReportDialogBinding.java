/*
 * Holds typed references to the four views of the broadcast report dialog and creates instances by
 * inflating R.layout.dialog_broadcast_report through ViewDataBinding.inflateInternal. inflate
 * supplies the default binding component and hands off to inflateWithComponent, which casts the
 * inflated binding to this type.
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

public abstract class BroadcastReportDialogBinding extends ViewDataBinding {
  @NonNull
  public final TextView headerText;

  @NonNull
  public final TextView bodyText;

  @NonNull
  public final LinearLayout buttonsLayout;

  @NonNull
  public final TextView footerText;

  /**
   * Receives views that a subclass has already located and cast, and stores them. The base
   * constructor gets the component, the root view and the count of observed local fields.
   */
  protected BroadcastReportDialogBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView headerText, TextView bodyText, LinearLayout buttonsLayout, TextView footerText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.headerText = headerText;
    this.bodyText = bodyText;
    this.buttonsLayout = buttonsLayout;
    this.footerText = footerText;
  }

  @NonNull
  public static BroadcastReportDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true the inflated root is added to root; with false, root only supplies
    // layout parameters and the caller attaches the view itself.
    return inflateWithComponent(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static BroadcastReportDialogBinding inflateWithComponent(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (BroadcastReportDialogBinding)ViewDataBinding.inflateInternal(inflater, R.layout.dialog_broadcast_report, root, attachToRoot, component);
  }
}
