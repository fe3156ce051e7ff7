/*
 * Declares the views of a clinic contact list item together with the two values bound to it, a
 * ClinicContact and a ClinicContactHandler. The setters are abstract so a subclass can store each
 * value and schedule a rebind, while the getters return whatever was last stored, which may be
 * null.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.norvatra.clinics.doctor.bean.ClinicContact;

import listeners.ClinicContactHandler;

public abstract class ClinicContactItemBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout itemLayout;

  @NonNull
  public final TextView doctorNameText;

  @NonNull
  public final TextView doctorText;

  @Bindable
  protected ClinicContactHandler mClickHandler;

  @Bindable
  protected ClinicContact mContact;

  /**
   * The three views arrive already located and cast by the subclass.
   */
  protected ClinicContactItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout itemLayout, TextView doctorNameText, TextView doctorText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.itemLayout = itemLayout;
    this.doctorNameText = doctorNameText;
    this.doctorText = doctorText;
  }

  public abstract void setClickHandler(@Nullable ClinicContactHandler clickHandler);

  public abstract void setContact(@Nullable ClinicContact contact);

  @Nullable
  public ClinicContact getContact() {
    return mContact;
  }

  @Nullable
  public ClinicContactHandler getClickHandler() {
    return mClickHandler;
  }
}
