/*
 * Holds an installed-app row's icon and name views as final fields. Inflates item_installed_app
 * through the data binding runtime, which returns the concrete subclass.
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
 * Binding for item_installed_app: an app's icon and name.
 */
public abstract class InstalledAppItemBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.ImageView appIcon;

  @NonNull
  public final android.widget.TextView appName;

  protected InstalledAppItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.ImageView appIcon, android.widget.TextView appName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appIcon = appIcon;
    this.appName = appName;
  }

  /**
   * root and attachToRoot work as in LayoutInflater.inflate. With attachToRoot false, root only
   * supplies layout params, and the root of the returned binding is not attached.
   */
  @NonNull
  public static InstalledAppItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return (InstalledAppItemBinding)ViewDataBinding.inflateInternal(inflater, R.layout.item_installed_app, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
