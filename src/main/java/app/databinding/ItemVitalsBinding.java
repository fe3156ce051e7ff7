/*
 * Holds the vital card's views and the VitalItem shown in it. A subclass passes the views in and
 * implements setVitalItem. setItem forwards to that setter, and getVitalItem returns the stored
 * item.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.norvatra.clinics.doctor.bean.VitalItem;

/**
 * Base of the vital card binding (item_vitals): the card's views and the bound VitalItem.
 */
public abstract class ItemVitalsBinding extends ViewDataBinding {
  @NonNull
  public final ImageView editImg;

  @NonNull
  public final ConstraintLayout editVitalsBtn;

  @NonNull
  public final View emptyView;

  @NonNull
  public final ImageView vitalIcon;

  @NonNull
  public final TextView vitalTitle;

  @NonNull
  public final TextView vitalUnit;

  @NonNull
  public final TextView vitalValue;

  @NonNull
  public final CardView vitalsParentLl;

  /**
   * The card that shows the values; emptyView stands in its place when there are none.
   */
  @NonNull
  public final CardView contentView;

  @Bindable
  protected VitalItem vitalItem;

  /**
   * vitalValue comes before vitalUnit here, which is the reverse of the field order. Both are
   * TextViews, so a subclass that followed the field order would swap them without any error.
   */
  protected ItemVitalsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView editImg, ConstraintLayout editVitalsBtn, View emptyView, ImageView vitalIcon,
      TextView vitalTitle, TextView vitalValue, TextView vitalUnit, CardView vitalsParentLl) {
    super(_bindingComponent, _root, _localFieldCount);
    this.editImg = editImg;
    this.editVitalsBtn = editVitalsBtn;
    this.emptyView = emptyView;
    this.vitalIcon = vitalIcon;
    this.vitalTitle = vitalTitle;
    this.vitalValue = vitalValue;
    this.vitalUnit = vitalUnit;
    this.vitalsParentLl = vitalsParentLl;
    // contentView has no parameter of its own: it is the same CardView object as vitalsParentLl,
    // so a change made through one shows through the other.
    this.contentView = vitalsParentLl;
  }

  public abstract void setVitalItem(@Nullable VitalItem vitalItem);

  @Nullable
  public VitalItem getVitalItem() {
    return vitalItem;
  }

  /**
   * Forwards to the abstract setter, so a caller that uses the name item reaches the same storage
   * as setVitalItem.
   */
  public void setItem(@Nullable VitalItem item) {
    setVitalItem(item);
  }
}
