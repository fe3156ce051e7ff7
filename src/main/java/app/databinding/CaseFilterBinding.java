/*
 * Holds typed references to the views of a case filter layout, plus a bindable EcgListViewModel,
 * so screen code can read and set filter check boxes, date buttons and option layouts without
 * looking views up by ID. A subclass supplies every view through the protected constructor and
 * implements setViewModel. getViewModel returns the viewModel field, which stays null until a
 * model is set. The check boxes form groups: ECG, echo and TMT toggles, then status and sex
 * options for ECG and echo. Text views act as buttons, and the date picker views sit alongside
 * them.
 */
package app.databinding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import app.center.EcgListViewModel;
import com.wisnu.datetimerangepickerandroid.CalendarPickerView;

public abstract class CaseFilterBinding extends ViewDataBinding {
  /**
   * Written by the subclass's setViewModel, which also marks the binding dirty and requests a
   * rebind. Assigning this field any other way skips both steps, so titleText would not refresh.
   */
  @Bindable
  protected EcgListViewModel viewModel;

  @NonNull
  public final TextView applyDateFilterBtn;

  @NonNull
  public final TextView applyFiltersBtn;

  @NonNull
  public final LinearLayout applyFiltersLl;

  /**
   * Typed as the calendar picker class itself, so date range calls can be made on it without a
   * cast.
   */
  @NonNull
  public final CalendarPickerView calendarView;

  @NonNull
  public final LinearLayout caseTypeBroadLl;

  @NonNull
  public final LinearLayout caseTypeFilterOptionsLl;

  @NonNull
  public final LinearLayout caseTypeLl;

  /**
   * Each check box is a separate final field with its own constructor parameter. Adding or
   * removing one means changing the field list, the constructor and the subclass's argument list
   * together.
   */
  @NonNull
  public final CheckBox ecgCheckBox;

  @NonNull
  public final CheckBox ecgAbnormalCheckBox;

  @NonNull
  public final CheckBox ecgApiErrorCheckBox;

  @NonNull
  public final CheckBox ecgCriticalCheckBox;

  @NonNull
  public final CheckBox ecgDiagnosedCheckBox;

  @NonNull
  public final CheckBox ecgErroredCheckBox;

  @NonNull
  public final CheckBox ecgFemaleCheckBox;

  @NonNull
  public final CheckBox ecgMaleCheckBox;

  @NonNull
  public final CheckBox ecgNormalCheckBox;

  @NonNull
  public final CheckBox ecgOthersCheckBox;

  @NonNull
  public final CheckBox ecgPendingCheckBox;

  @NonNull
  public final CheckBox ecgPendingSubmissionCheckBox;

  @NonNull
  public final CheckBox ecgSkippedCheckBox;

  @NonNull
  public final CheckBox echoCheckBox;

  @NonNull
  public final CheckBox echoDiagnosedCheckBox;

  @NonNull
  public final CheckBox echoFemaleCheckBox;

  @NonNull
  public final CheckBox echoMaleCheckBox;

  @NonNull
  public final CheckBox echoOthersCheckBox;

  @NonNull
  public final CheckBox echoPendingCheckBox;

  @NonNull
  public final CheckBox echoPendingSubmissionCheckBox;

  @NonNull
  public final CheckBox echoSkippedCheckBox;

  @NonNull
  public final CheckBox tmtCheckBox;

  /**
   * A TextView rather than a Button, so click handling is set on a plain text view.
   */
  @NonNull
  public final TextView clearAllBtn;

  @NonNull
  public final ImageView closeBtn;

  @NonNull
  public final ImageView closeDatePickerBtn;

  @NonNull
  public final TextView titleText;

  /**
   * Typed as ConstraintLayout, not as a generic layout. A cast in the subclass must match the view
   * type in the layout, or construction fails with ClassCastException.
   */
  @NonNull
  public final ConstraintLayout dateTimePickerLayout;

  @NonNull
  public final LinearLayout soldaTecOptionsLayout;

  @NonNull
  public final LinearLayout ecgLayout;

  @NonNull
  public final LinearLayout echoFilterOptionsLayout;

  @NonNull
  public final LinearLayout echoLayout;

  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final TextView selectEcgDateBtn;

  @NonNull
  public final TextView selectEchoDateBtn;

  @NonNull
  public final LinearLayout tmtLayout;

  /**
   * Declared as a plain View, so only generic View operations such as visibility are available
   * without a cast.
   */
  @NonNull
  public final View ulView;

  /**
   * Parameters must arrive in exactly this order, because the subclass passes positional arguments
   * and many share a type. Swapping two CheckBox arguments would compile but wire the wrong boxes.
   * _localFieldCount tells the base class how many observable sources the subclass tracks;
   * CaseFilterBindingImpl passes 1 for the date range LiveData.
   */
  protected CaseFilterBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView applyDateFilterBtn, TextView applyFiltersBtn, LinearLayout applyFiltersLl,
      CalendarPickerView calendarView, LinearLayout caseTypeBroadLl,
      LinearLayout caseTypeFilterOptionsLl, LinearLayout caseTypeLl, CheckBox ecgCheckBox,
      CheckBox ecgAbnormalCheckBox, CheckBox ecgApiErrorCheckBox, CheckBox ecgCriticalCheckBox,
      CheckBox ecgDiagnosedCheckBox, CheckBox ecgErroredCheckBox, CheckBox ecgFemaleCheckBox,
      CheckBox ecgMaleCheckBox, CheckBox ecgNormalCheckBox, CheckBox ecgOthersCheckBox,
      CheckBox ecgPendingCheckBox, CheckBox ecgPendingSubmissionCheckBox,
      CheckBox ecgSkippedCheckBox, CheckBox echoCheckBox, CheckBox echoDiagnosedCheckBox,
      CheckBox echoFemaleCheckBox, CheckBox echoMaleCheckBox, CheckBox echoOthersCheckBox,
      CheckBox echoPendingCheckBox, CheckBox echoPendingSubmissionCheckBox,
      CheckBox echoSkippedCheckBox, CheckBox tmtCheckBox, TextView clearAllBtn,
      ImageView closeBtn, ImageView closeDatePickerBtn, TextView titleText,
      ConstraintLayout dateTimePickerLayout, LinearLayout soldaTecOptionsLayout,
      LinearLayout ecgLayout, LinearLayout echoFilterOptionsLayout, LinearLayout echoLayout,
      ConstraintLayout rootLayout, TextView selectEcgDateBtn, TextView selectEchoDateBtn,
      LinearLayout tmtLayout, View ulView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.applyDateFilterBtn = applyDateFilterBtn;
    this.applyFiltersBtn = applyFiltersBtn;
    this.applyFiltersLl = applyFiltersLl;
    this.calendarView = calendarView;
    this.caseTypeBroadLl = caseTypeBroadLl;
    this.caseTypeFilterOptionsLl = caseTypeFilterOptionsLl;
    this.caseTypeLl = caseTypeLl;
    this.ecgCheckBox = ecgCheckBox;
    this.ecgAbnormalCheckBox = ecgAbnormalCheckBox;
    this.ecgApiErrorCheckBox = ecgApiErrorCheckBox;
    this.ecgCriticalCheckBox = ecgCriticalCheckBox;
    this.ecgDiagnosedCheckBox = ecgDiagnosedCheckBox;
    this.ecgErroredCheckBox = ecgErroredCheckBox;
    this.ecgFemaleCheckBox = ecgFemaleCheckBox;
    this.ecgMaleCheckBox = ecgMaleCheckBox;
    this.ecgNormalCheckBox = ecgNormalCheckBox;
    this.ecgOthersCheckBox = ecgOthersCheckBox;
    this.ecgPendingCheckBox = ecgPendingCheckBox;
    this.ecgPendingSubmissionCheckBox = ecgPendingSubmissionCheckBox;
    this.ecgSkippedCheckBox = ecgSkippedCheckBox;
    this.echoCheckBox = echoCheckBox;
    this.echoDiagnosedCheckBox = echoDiagnosedCheckBox;
    this.echoFemaleCheckBox = echoFemaleCheckBox;
    this.echoMaleCheckBox = echoMaleCheckBox;
    this.echoOthersCheckBox = echoOthersCheckBox;
    this.echoPendingCheckBox = echoPendingCheckBox;
    this.echoPendingSubmissionCheckBox = echoPendingSubmissionCheckBox;
    this.echoSkippedCheckBox = echoSkippedCheckBox;
    this.tmtCheckBox = tmtCheckBox;
    this.clearAllBtn = clearAllBtn;
    this.closeBtn = closeBtn;
    this.closeDatePickerBtn = closeDatePickerBtn;
    this.titleText = titleText;
    this.dateTimePickerLayout = dateTimePickerLayout;
    this.soldaTecOptionsLayout = soldaTecOptionsLayout;
    this.ecgLayout = ecgLayout;
    this.echoFilterOptionsLayout = echoFilterOptionsLayout;
    this.echoLayout = echoLayout;
    this.rootLayout = rootLayout;
    this.selectEcgDateBtn = selectEcgDateBtn;
    this.selectEchoDateBtn = selectEchoDateBtn;
    this.tmtLayout = tmtLayout;
    this.ulView = ulView;
  }

  /**
   * Implementations store the model, set a dirty bit and schedule a rebind. Null is accepted, and
   * the next bind then sets titleText to a null value.
   */
  public abstract void setViewModel(@Nullable EcgListViewModel viewModel);

  /**
   * Returns whatever setViewModel last stored, or null before the first call.
   */
  @Nullable
  public EcgListViewModel getViewModel() {
    return viewModel;
  }
}
