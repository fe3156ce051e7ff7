/*
 * Abstract binding holding the views of a patient form layout: containers, titles, lists,
 * empty-state texts, text inputs, a coordinator layout and a nested toolbar binding, plus a
 * bindable ReportViewModel. A concrete subclass resolves these from the inflated tree and passes
 * them to the protected constructor, which only stores them in final fields, fixed for the life of
 * the binding. This class declares no setter for the view model; getViewModel reads the protected
 * field that a subclass assigns.
 */
package app.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import doctor.viewmodel.ReportViewModel;

public abstract class PatientFormBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout firstContainer;

  @NonNull
  public final LinearLayout secondContainer;

  @NonNull
  public final TextView firstTitle;

  @NonNull
  public final RecyclerView firstList;

  @NonNull
  public final TextView firstEmptyText;

  @NonNull
  public final EditText firstInput;

  @NonNull
  public final RecyclerView secondList;

  @NonNull
  public final TextView secondTitle;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final EditText secondInput;

  @NonNull
  public final EditText thirdInput;

  @NonNull
  public final RecyclerView thirdList;

  @NonNull
  public final TextView thirdTitle;

  @NonNull
  public final EditText fourthInput;

  @NonNull
  public final TextView fourthTitle;

  @NonNull
  public final EditText fifthInput;

  @NonNull
  public final RecyclerView fourthList;

  @NonNull
  public final TextView fourthEmptyText;

  @NonNull
  public final EditText sixthInput;

  @NonNull
  public final TextView fifthTitle;

  @NonNull
  public final EditText seventhInput;

  @NonNull
  public final TextView sixthTitle;

  @NonNull
  public final EditText eighthInput;

  @NonNull
  public final TextView seventhTitle;

  @NonNull
  public final EditText ninthInput;

  /**
   * A child binding object for an included layout, not a View; reach its views through its own
   * fields or its getRoot().
   */
  @NonNull
  public final DialogToolbarBinding summaryBinding;

  @NonNull
  public final EditText tenthInput;

  @NonNull
  public final TextView tenthTitle;

  @Bindable
  protected ReportViewModel mViewModel;

  protected PatientFormBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout firstContainer, LinearLayout secondContainer, TextView firstTitle,
      RecyclerView firstList, TextView firstEmptyText, EditText firstInput, RecyclerView secondList,
      TextView secondTitle, CoordinatorLayout coordinatorLayout, EditText secondInput,
      EditText thirdInput, RecyclerView thirdList, TextView thirdTitle, EditText fourthInput,
      TextView fourthTitle, EditText fifthInput, RecyclerView fourthList, TextView fourthEmptyText,
      EditText sixthInput, TextView fifthTitle, EditText seventhInput, TextView sixthTitle,
      EditText eighthInput, TextView seventhTitle, EditText ninthInput,
      DialogToolbarBinding summaryBinding, EditText tenthInput, TextView tenthTitle) {
    // Parameters are positional and many share a type (EditText, TextView, RecyclerView), so a
    // subclass passing two same-typed views in the wrong order still compiles and binds the wrong
    // field. _localFieldCount tells the parent how many observable fields to track.
    super(_bindingComponent, _root, _localFieldCount);
    this.firstContainer = firstContainer;
    this.secondContainer = secondContainer;
    this.firstTitle = firstTitle;
    this.firstList = firstList;
    this.firstEmptyText = firstEmptyText;
    this.firstInput = firstInput;
    this.secondList = secondList;
    this.secondTitle = secondTitle;
    this.coordinatorLayout = coordinatorLayout;
    this.secondInput = secondInput;
    this.thirdInput = thirdInput;
    this.thirdList = thirdList;
    this.thirdTitle = thirdTitle;
    this.fourthInput = fourthInput;
    this.fourthTitle = fourthTitle;
    this.fifthInput = fifthInput;
    this.fourthList = fourthList;
    this.fourthEmptyText = fourthEmptyText;
    this.sixthInput = sixthInput;
    this.fifthTitle = fifthTitle;
    this.seventhInput = seventhInput;
    this.sixthTitle = sixthTitle;
    this.eighthInput = eighthInput;
    this.seventhTitle = seventhTitle;
    this.ninthInput = ninthInput;
    this.summaryBinding = summaryBinding;
    this.tenthInput = tenthInput;
    this.tenthTitle = tenthTitle;
  }

  @Nullable
  public ReportViewModel getViewModel() {
    // Returns null until a subclass assigns mViewModel, so callers must handle null before the
    // first binding.
    return mViewModel;
  }
}
