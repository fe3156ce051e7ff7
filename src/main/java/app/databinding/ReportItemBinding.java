/*
 * Holds final references to the views of a report list item, including a nested
 * AddPatientVitalsBinding for an included layout. It has no bound model variable and no inflate
 * helper. A concrete subclass supplies every reference through the protected constructor, and the
 * base ViewDataBinding receives the root view and the slot count.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class ReportItemBinding extends ViewDataBinding {
  @NonNull
  public final ImageView avatarImageView;

  @NonNull
  public final ImageView iconImageView;

  @NonNull
  public final TextView titleTextView;

  /**
   * Typed as a plain View, so only generic View calls apply to it.
   */
  @NonNull
  public final View dividerView;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final TextView valueTextView;

  @NonNull
  public final TextView labelTextView;

  /**
   * headerBinding is a binding object rather than a View. The included layout's views are reached
   * through that binding's own fields.
   */
  @NonNull
  public final AddPatientVitalsBinding headerBinding;

  @NonNull
  public final TextView subtitleTextView;

  @NonNull
  public final TextView dateTextView;

  @NonNull
  public final ConstraintLayout itemLayout;

  /**
   * Arguments are stored in the same order the fields are declared. A subclass that passes two
   * same-typed views in swapped positions would still compile.
   */
  protected ReportItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView avatarImageView, ImageView iconImageView, TextView titleTextView, View dividerView,
      LinearLayout contentLayout, TextView valueTextView, TextView labelTextView,
      AddPatientVitalsBinding headerBinding, TextView subtitleTextView, TextView dateTextView,
      ConstraintLayout itemLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.avatarImageView = avatarImageView;
    this.iconImageView = iconImageView;
    this.titleTextView = titleTextView;
    this.dividerView = dividerView;
    this.contentLayout = contentLayout;
    this.valueTextView = valueTextView;
    this.labelTextView = labelTextView;
    this.headerBinding = headerBinding;
    this.subtitleTextView = subtitleTextView;
    this.dateTextView = dateTextView;
    this.itemLayout = itemLayout;
  }
}
