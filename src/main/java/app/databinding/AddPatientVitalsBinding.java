/*
 * Holds direct references to a layout whose root is a LinearLayout with one required child, the
 * LinearLayout with id addPatientVitalsBtn, and bind is the only way to build one.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norvatra.clinics.doctor.R;

public final class AddPatientVitalsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout addPatientVitalsBtn;

  private AddPatientVitalsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout addPatientVitalsBtn) {
    this.rootView = rootView;
    this.addPatientVitalsBtn = addPatientVitalsBtn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AddPatientVitalsBinding bind(@NonNull View rootView) {
    LinearLayout addPatientVitalsBtn = ViewBindings.findChildViewById(rootView, R.id.addPatientVitalsBtn);
    // A missing child fails at once with the id's resource name in the message, so
    // addPatientVitalsBtn is never null on a built binding.
    if (addPatientVitalsBtn == null) {
      String missingId = rootView.getResources().getResourceName(R.id.addPatientVitalsBtn);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The root itself must be a LinearLayout, or this cast throws ClassCastException.
    return new AddPatientVitalsBinding((LinearLayout) rootView, addPatientVitalsBtn);
  }
}
