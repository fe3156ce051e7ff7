/*
 * Declares the typed view references and the bindable PatientDetailViewModel for the
 * activity_patient_details layout, and creates that binding from a LayoutInflater. Both inflate
 * overloads end in ViewDataBinding.inflateInternal, which builds the view tree without a parent
 * and returns the binding registered for the layout, cast to this type. A subclass hands every
 * view to the protected constructor and implements setViewModel. getViewModel simply returns the
 * stored field. Two references, guideline and contentLayout, are nullable, so callers must check
 * them before use; the rest are annotated non-null.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

import app.patient.PatientDetailViewModel;

import com.norvatra.clinics.doctor.R;

public abstract class PatientDetailsActivityBinding extends ViewDataBinding {
  @NonNull
  public final TextView ageTextView;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final EditText firstNameEditText;

  @NonNull
  public final EditText lastNameEditText;

  @NonNull
  public final TextView middleNameTextView;

  @NonNull
  public final TextView emailIdTextView;

  @NonNull
  public final TextView addressTextView;

  @NonNull
  public final RadioButton femaleRadioButton;

  @NonNull
  public final TextView genderTextView;

  /**
   * Nullable, unlike most fields here, so any code that uses the guideline has to handle its
   * absence.
   */
  @Nullable
  public final Guideline guideline;

  @NonNull
  public final ImageView iconIndicationImageView;

  @NonNull
  public final ImageView scanCodeButton;

  @NonNull
  public final ConstraintLayout loadingContainer;

  @NonNull
  public final RadioButton maleRadioButton;

  @NonNull
  public final TextView nameTextView;

  @NonNull
  public final RecyclerView ordersRecyclerView;

  @NonNull
  public final RadioButton othersRadioButton;

  @NonNull
  public final TextView patientDetailTextView;

  @NonNull
  public final ConstraintLayout topBarLayout;

  /**
   * Also nullable, so read it only behind a null check.
   */
  @Nullable
  public final ConstraintLayout contentLayout;

  @NonNull
  public final TextView phoneLabelTextView;

  @NonNull
  public final TextView emailLabelTextView;

  @NonNull
  public final TextView patientIdTextView;

  @NonNull
  public final EditText mobileEditText;

  @NonNull
  public final EditText phoneEditText;

  @NonNull
  public final TextView phoneNumberTextView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RadioGroup genderRadioGroup;

  @NonNull
  public final Button saveButton;

  @NonNull
  public final EditText emailEditText;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView loadingTextView;

  /**
   * Bound model. It is null until setViewModel runs, and getViewModel hands back whatever is
   * stored here.
   */
  @Bindable
  protected PatientDetailViewModel viewModel;

  /**
   * The argument order does not follow the field declarations; for example, firstNameEditText
   * comes before ageTextView. A subclass must therefore pass views in exactly this position.
   * Swapping two arguments of the same type still compiles but wires the wrong view to the field.
   */
  protected PatientDetailsActivityBinding(Object _bindingComponent, View _root, int _localFieldCount,
      EditText firstNameEditText, TextView ageTextView, ImageView backButton,
      EditText lastNameEditText, TextView middleNameTextView, TextView emailIdTextView,
      TextView addressTextView, RadioButton femaleRadioButton, TextView genderTextView,
      Guideline guideline, ImageView scanCodeButton, ImageView iconIndicationImageView,
      ConstraintLayout loadingContainer, RadioButton maleRadioButton, TextView nameTextView,
      RecyclerView ordersRecyclerView, RadioButton othersRadioButton,
      ConstraintLayout topBarLayout, TextView patientDetailTextView,
      ConstraintLayout contentLayout, EditText phoneEditText, TextView phoneLabelTextView,
      TextView patientIdTextView, EditText emailEditText, TextView emailLabelTextView,
      EditText mobileEditText, TextView phoneNumberTextView, ProgressBar progressBar,
      RadioGroup genderRadioGroup, Button saveButton, ScrollView scrollView,
      TextView loadingTextView) {
    // The parent records the component, the root and the observable slot count before the view
    // fields are assigned.
    super(_bindingComponent, _root, _localFieldCount);
    this.ageTextView = ageTextView;
    this.backButton = backButton;
    this.firstNameEditText = firstNameEditText;
    this.lastNameEditText = lastNameEditText;
    this.middleNameTextView = middleNameTextView;
    this.emailIdTextView = emailIdTextView;
    this.addressTextView = addressTextView;
    this.femaleRadioButton = femaleRadioButton;
    this.genderTextView = genderTextView;
    this.guideline = guideline;
    this.iconIndicationImageView = iconIndicationImageView;
    this.scanCodeButton = scanCodeButton;
    this.loadingContainer = loadingContainer;
    this.maleRadioButton = maleRadioButton;
    this.nameTextView = nameTextView;
    this.ordersRecyclerView = ordersRecyclerView;
    this.othersRadioButton = othersRadioButton;
    this.patientDetailTextView = patientDetailTextView;
    this.topBarLayout = topBarLayout;
    this.contentLayout = contentLayout;
    this.phoneLabelTextView = phoneLabelTextView;
    this.emailLabelTextView = emailLabelTextView;
    this.patientIdTextView = patientIdTextView;
    this.mobileEditText = mobileEditText;
    this.phoneEditText = phoneEditText;
    this.phoneNumberTextView = phoneNumberTextView;
    this.progressBar = progressBar;
    this.genderRadioGroup = genderRadioGroup;
    this.saveButton = saveButton;
    this.emailEditText = emailEditText;
    this.scrollView = scrollView;
    this.loadingTextView = loadingTextView;
  }

  /**
   * Abstract so that the concrete binding decides how a new model triggers a rebind.
   */
  public abstract void setViewModel(@Nullable PatientDetailViewModel viewModel);

  @NonNull
  public static PatientDetailsActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses the process-wide default DataBindingComponent held by DataBindingUtil, which is null
    // when none was set.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Overload that takes a component directly and forwards it unchanged to inflateInternal.
   */
  @Deprecated
  @NonNull
  public static PatientDetailsActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent with attachToRoot false means the returned root has no parent. The caller must
    // attach it, for example with setContentView(binding.getRoot()).
    return (PatientDetailsActivityBinding) ViewDataBinding.inflateInternal(inflater,
        R.layout.activity_patient_details, null, false, component);
  }

  @Nullable
  public PatientDetailViewModel getViewModel() {
    return viewModel;
  }
}
