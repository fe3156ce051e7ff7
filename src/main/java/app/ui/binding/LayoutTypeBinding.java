/*
 * Base type for the layout-type row binding: it owns the label and the TypeKey, and leaves setData
 * to the subclass that tracks dirty state.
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

import ecg.layout.TypeKey;
import app.belravex.LayoutIds;

/**
 * Holds a label bound to a layout TypeKey.
 */
public abstract class LayoutTypeBinding extends ViewDataBinding {
  /**
   * Written by the subclass's setData; getData returns it as stored.
   */
  @Bindable
  protected TypeKey data;
  @NonNull
  public final TextView label;
  public LayoutTypeBinding(Object _bindingComponent, View _root
    ,TextView label) {
        // 0 observable fields are tracked, so only the setter can mark the data as changed.
        super(_bindingComponent, _root, 0);
        this.label = label;
    }
    public abstract void setData(@Nullable TypeKey data);
    @Nullable
    public TypeKey getData() {
        return data;
    }
  /**
   * Inflates item_layout_type with the default component and casts the result to this base type;
   * attachToRoot decides whether the view is added to root.
   */
  @NonNull
  public static LayoutTypeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return (LayoutTypeBinding) ViewDataBinding.inflateInternal(inflater, LayoutIds.item_layout_type, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
