/*
 * Holds the nine views of the patient info card as final fields, so callers reach them without a
 * lookup. A subclass finds the views in the inflated layout and hands them to the constructor. The
 * constructor passes the binding component, root view and local field count up to ViewDataBinding,
 * then stores each view.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Base of the patient info card binding (patient_info_layout): its views, found by id.
 */
public abstract class PatientDetailsBinding2 extends ViewDataBinding {
  @NonNull
  public final android.widget.TextView centerNameTV;

  @NonNull
  public final android.widget.TextView editPatientDetails;

  @NonNull
  public final android.widget.LinearLayout editPatientDetailsBtn;

  @NonNull
  public final android.widget.TextView patientAgeTV;

  @NonNull
  public final android.widget.TextView patientEmailTV;

  @NonNull
  public final android.widget.TextView patientGenderTV;

  @NonNull
  public final android.widget.TextView patientIdTv;

  @NonNull
  public final android.widget.TextView patientMobileTV;

  @NonNull
  public final android.widget.TextView patientNameTV;

  /**
   * Each view argument goes into the field of the same name, so a subclass must pass the views in
   * exactly this parameter order.
   */
  protected PatientDetailsBinding2(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.TextView centerNameTV,
      android.widget.TextView editPatientDetails,
      android.widget.LinearLayout editPatientDetailsBtn,
      android.widget.TextView patientAgeTV,
      android.widget.TextView patientEmailTV,
      android.widget.TextView patientGenderTV,
      android.widget.TextView patientIdTv,
      android.widget.TextView patientMobileTV,
      android.widget.TextView patientNameTV) {
    // ViewDataBinding is set up first, and the views are stored only after it returns.
    super(_bindingComponent, _root, _localFieldCount);
    this.centerNameTV = centerNameTV;
    this.editPatientDetails = editPatientDetails;
    this.editPatientDetailsBtn = editPatientDetailsBtn;
    this.patientAgeTV = patientAgeTV;
    this.patientEmailTV = patientEmailTV;
    this.patientGenderTV = patientGenderTV;
    this.patientIdTv = patientIdTv;
    this.patientMobileTV = patientMobileTV;
    this.patientNameTV = patientNameTV;
  }

}
