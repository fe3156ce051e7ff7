/*
 * Declares the binding for the layout at LayoutIds.info, which shows one TextView label driven by
 * three bindable inputs: a Lead plus active and selected flags. Subclasses supply the setters,
 * which also have to schedule the rebind; the getters only return the last stored values. The two
 * inflate overloads mirror each other, and the two-argument one never attaches to root.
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

import ecg.layout.Lead;
import app.belravex.LayoutIds;

public abstract class InfoBinding extends ViewDataBinding {
  @Bindable
  protected Lead info;
  /**
   * Both flags are primitives, so they read false until a setter runs; info starts null.
   */
  @Bindable
  protected boolean active;
  @Bindable
  protected boolean selected;
  @NonNull
  public final TextView label;
  public InfoBinding(Object _bindingComponent, View _root
    ,TextView label) {
        super(_bindingComponent, _root, 0);
        this.label = label;
    }
    public abstract void setInfo(@Nullable Lead info);
    public abstract void setActive(boolean active);
    public abstract void setSelected(boolean selected);
    @Nullable
    public Lead getInfo() {
        return info;
    }
    public boolean getActive() {
        return active;
    }
    public boolean getSelected() {
        return selected;
    }
  @NonNull
  public static InfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return (InfoBinding) ViewDataBinding.inflateInternal(inflater, LayoutIds.info, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  public static InfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root) {
    DataBindingComponent component = DataBindingUtil.getDefaultComponent();
    return (InfoBinding) ViewDataBinding.inflateInternal(inflater, LayoutIds.info, root, false, component);
  }
}
