/*
 * Declares the typed view fields and the view-model slot for the activity_troubleshoot
 * data-binding layout, and leaves setViewModel to a concrete subclass. The constructor receives
 * every view already resolved and stores each one once in a final field. inflate goes through
 * ViewDataBinding.inflateInternal, which builds the tree and returns a binding that is cast to
 * this type. getViewModel only reads the viewModel field, which this class never assigns itself.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.norvatra.clinics.doctor.R;

import setup.binding.TroubleShootingViewModel;

public abstract class TroubleshootBinding extends ViewDataBinding {
  @NonNull
  public final ImageView imageBack;

  @NonNull
  public final Button buttonPrimary;

  @NonNull
  public final Button buttonSecondary;

  @NonNull
  public final Button buttonTertiary;

  @NonNull
  public final CheckBox checkBox;

  @NonNull
  public final EditText editText;

  /**
   * Unlike the other views, this one is marked nullable, so callers must check it before use.
   */
  @Nullable
  public final Guideline guideline;

  @NonNull
  public final ImageView imageFirst;

  @NonNull
  public final ImageView imageSecond;

  @NonNull
  public final ImageView imageThird;

  @NonNull
  public final ConstraintLayout layoutFirst;

  @NonNull
  public final ConstraintLayout layoutSecond;

  @NonNull
  public final ConstraintLayout layoutThird;

  @NonNull
  public final ConstraintLayout layoutFourth;

  @NonNull
  public final ConstraintLayout layoutFifth;

  @NonNull
  public final TextView textTitle;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final ConstraintLayout layoutMain;

  @NonNull
  public final TextView textOne;

  @NonNull
  public final TextView textTwo;

  @NonNull
  public final TextView textThree;

  @NonNull
  public final TextView textFour;

  @NonNull
  public final TextView textFive;

  @NonNull
  public final TextView textSix;

  @NonNull
  public final TextView textSeven;

  @NonNull
  public final TextView textEight;

  @Bindable
  protected TroubleShootingViewModel viewModel;

  protected TroubleshootBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imageBack, Button buttonPrimary, Button buttonSecondary, Button buttonTertiary,
      CheckBox checkBox, EditText editText, Guideline guideline, ImageView imageFirst,
      ImageView imageSecond, ImageView imageThird, ConstraintLayout layoutFirst,
      ConstraintLayout layoutSecond, ConstraintLayout layoutThird, ConstraintLayout layoutFourth,
      ConstraintLayout layoutFifth, TextView textTitle, RecyclerView recyclerView,
      ScrollView scrollView, ConstraintLayout layoutMain, TextView textOne, TextView textTwo,
      TextView textThree, TextView textFour, TextView textFive, TextView textSix,
      TextView textSeven, TextView textEight) {
    // _localFieldCount tells the base class how many observable local fields this layout watches.
    super(_bindingComponent, _root, _localFieldCount);
    this.imageBack = imageBack;
    this.buttonPrimary = buttonPrimary;
    this.buttonSecondary = buttonSecondary;
    this.buttonTertiary = buttonTertiary;
    this.checkBox = checkBox;
    this.editText = editText;
    this.guideline = guideline;
    this.imageFirst = imageFirst;
    this.imageSecond = imageSecond;
    this.imageThird = imageThird;
    this.layoutFirst = layoutFirst;
    this.layoutSecond = layoutSecond;
    this.layoutThird = layoutThird;
    this.layoutFourth = layoutFourth;
    this.layoutFifth = layoutFifth;
    this.textTitle = textTitle;
    this.recyclerView = recyclerView;
    this.scrollView = scrollView;
    this.layoutMain = layoutMain;
    this.textOne = textOne;
    this.textTwo = textTwo;
    this.textThree = textThree;
    this.textFour = textFour;
    this.textFive = textFive;
    this.textSix = textSix;
    this.textSeven = textSeven;
    this.textEight = textEight;
  }

  /**
   * The annotation allows null, so implementations must accept a call that clears the model.
   */
  public abstract void setViewModel(@Nullable TroubleShootingViewModel viewModel);

  @NonNull
  public static TroubleshootBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses the app-wide default binding component, which can be null if none was set.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static TroubleshootBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // No parent is given and attach is false, so the returned root is detached. The cast relies on
    // this layout resource producing a TroubleshootBinding subclass.
    return (TroubleshootBinding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_troubleshoot, null, false, bindingComponent);
  }

  @Nullable
  public TroubleShootingViewModel getViewModel() {
    return viewModel;
  }
}
