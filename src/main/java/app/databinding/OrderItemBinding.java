/*
 * Holds an order row's three TextViews and its LinearLayout as final fields, and inflates
 * item_orders through the data binding runtime.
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
 * Binding for item_orders: an order row with three lines of text.
 */
public abstract class OrderItemBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.TextView primaryText;

  /**
   * rootLayout is a public field here, whereas in the other bindings it is private, so callers can
   * reach the row's container directly.
   */
  @NonNull
  public final android.widget.LinearLayout rootLayout;

  @NonNull
  public final android.widget.TextView secondaryText;

  @NonNull
  public final android.widget.TextView tertiaryText;

  /**
   * The three TextViews are not adjacent in this order; a subclass must pass rootLayout second,
   * between primaryText and secondaryText.
   */
  protected OrderItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.TextView primaryText, android.widget.LinearLayout rootLayout, android.widget.TextView secondaryText, android.widget.TextView tertiaryText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.primaryText = primaryText;
    this.rootLayout = rootLayout;
    this.secondaryText = secondaryText;
    this.tertiaryText = tertiaryText;
  }

  /**
   * The cast holds because the runtime returns the subclass for item_orders. getDefaultComponent
   * is null unless a component was set through DataBindingUtil.setDefaultComponent.
   */
  @NonNull
  public static OrderItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return (OrderItemBinding)ViewDataBinding.inflateInternal(inflater, R.layout.item_orders, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
