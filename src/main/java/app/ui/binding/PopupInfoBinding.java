/*
 * Base type for the info popup: it holds the infoText view and the info string, and the subclass's
 * setInfo pushes the string into that view.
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

import app.belravex.LayoutIds;

/**
 * Holds the settings info popup: one text bound to the info string.
 */
public abstract class PopupInfoBinding extends ViewDataBinding {
  @Bindable
  protected String info;
  @NonNull
  public final TextView infoText;
  public PopupInfoBinding(Object _bindingComponent, View _root
    ,TextView infoText) {
        super(_bindingComponent, _root, 0);
        this.infoText = infoText;
    }
    public abstract void setInfo(@Nullable String info);
    @Nullable
    public String getInfo() {
        return info;
    }
  /**
   * Inflates with no parent and attachToRoot false, so the returned root is detached and the
   * caller must place it, for example as a popup's content.
   */
  @NonNull
  public static PopupInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return (PopupInfoBinding) ViewDataBinding.inflateInternal(inflater, LayoutIds.settings_info_popup, null, false, DataBindingUtil.getDefaultComponent());
  }
}
