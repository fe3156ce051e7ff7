/*
 * Base type for the notch filter row: it holds the container TextView and the NotchFilter, leaving
 * setNotchFilter to the subclass that marks the row dirty and rebinds.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import ecg.layout.NotchFilter;
import app.belravex.LayoutIds;

/**
 * Holds the notch filter row: the container that shows the filter and takes the click.
 */
public abstract class NotchItemBinding extends ViewDataBinding {
  /**
   * Set by setNotchFilter; getNotchFilter returns the last value, which may be null.
   */
  @Bindable
  protected NotchFilter notchFilter;
  @NonNull
  public final TextView container;
  public NotchItemBinding(Object _bindingComponent, View _root
    ,TextView container) {
        super(_bindingComponent, _root, 0);
        this.container = container;
    }
    public abstract void setNotchFilter(@Nullable NotchFilter notchFilter);
    @Nullable
    public NotchFilter getNotchFilter() {
        return notchFilter;
    }
  /**
   * Inflates item_notch_filter with the default binding component, adding it to root only when
   * attachToRoot is true.
   */
  @NonNull
  public static NotchItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return (NotchItemBinding) ViewDataBinding.inflateInternal(inflater, LayoutIds.item_notch_filter, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
