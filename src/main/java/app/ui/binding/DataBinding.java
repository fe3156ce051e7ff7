/*
 * Declares the binding for the layout at LayoutIds.data: it holds the layout's single TextView,
 * label, and a bindable DataModel whose setter each subclass must supply. Both inflate overloads
 * build the view tree through ViewDataBinding.inflateInternal with the default binding component
 * and cast the result, so the layout's binding must be a DataBinding or the cast throws.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import ecg.layout.DataModel;
import app.belravex.LayoutIds;

public abstract class DataBinding extends ViewDataBinding {
  @Bindable
  protected DataModel data;
  @NonNull
  public final TextView label;
  public DataBinding(Object _bindingComponent, View _root
    ,TextView label) {
        super(_bindingComponent, _root, 0);
        this.label = label;
    }
    public abstract void setData(@Nullable DataModel data);
    @Nullable
    public DataModel getData() {
        return data;
    }
  @NonNull
  public static DataBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return (DataBinding) ViewDataBinding.inflateInternal(inflater, LayoutIds.data, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
  /**
   * Same as the three-argument form with attachToRoot false, so the inflated view is not added to
   * root here.
   */
  @NonNull
  public static DataBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root) {
    DataBindingComponent component = DataBindingUtil.getDefaultComponent();
    return (DataBinding) ViewDataBinding.inflateInternal(inflater, LayoutIds.data, root, false, component);
  }
}
