/*
 * Holds final references to the views of a contact form layout, among them a CountryCodePicker,
 * name, email, phone and OTP edit fields, three LinearLayout sections, a loading overlay and
 * several status texts, together with a bindable ContactFormViewModel. A concrete subclass
 * supplies every view through the protected constructor and implements setViewModel. getViewModel
 * returns whatever sits in the protected viewModel field. The class has no binding logic of its
 * own and only fixes the shape that callers program against.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.rilixtech.CountryCodePicker;

import contact.form.ContactFormViewModel;

public abstract class CountryCodeFormBinding extends ViewDataBinding {
  @NonNull
  public final CountryCodePicker countryCodePicker;

  @NonNull
  public final ImageView backImageView;

  @NonNull
  public final Button submitButton;

  @NonNull
  public final TextView titleTextView;

  @NonNull
  public final TextView errorTextView;

  @NonNull
  public final TextView secondLayoutTimerTextView;

  @NonNull
  public final TextView resendTextView;

  @NonNull
  public final TextView termsTextView;

  @NonNull
  public final LinearLayout firstLayout;

  @NonNull
  public final RelativeLayout rootLayout;

  @NonNull
  public final FrameLayout loadingLayout;

  @NonNull
  public final TextView secondLayoutTitleTextView;

  @NonNull
  public final TextView secondLayoutHintTextView;

  @NonNull
  public final EditText nameEditText;

  @NonNull
  public final TextView infoTextView;

  @NonNull
  public final EditText otpEditText;

  @NonNull
  public final ImageView logoImageView;

  @NonNull
  public final LinearLayout secondLayout;

  @NonNull
  public final LinearLayout thirdLayout;

  @NonNull
  public final EditText emailEditText;

  @NonNull
  public final EditText phoneNumberEditText;

  @Bindable
  protected ContactFormViewModel viewModel;

  /**
   * Parameters arrive in a different order from the field declarations, so a subclass must match
   * this signature by position rather than by the field list. Each view is stored once and is
   * never reassigned, since every field is final.
   */
  protected CountryCodeFormBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CountryCodePicker countryCodePicker, ImageView backImageView, EditText nameEditText,
      EditText emailEditText, EditText phoneNumberEditText, Button submitButton,
      TextView titleTextView, TextView errorTextView, TextView secondLayoutTimerTextView,
      EditText otpEditText, TextView resendTextView, TextView termsTextView,
      TextView secondLayoutTitleTextView, TextView secondLayoutHintTextView,
      TextView infoTextView, LinearLayout firstLayout, LinearLayout secondLayout,
      LinearLayout thirdLayout, FrameLayout loadingLayout, RelativeLayout rootLayout,
      ImageView logoImageView) {
    // The base ViewDataBinding records the component, the root view and the number of observable
    // slots before any view field is filled.
    super(_bindingComponent, _root, _localFieldCount);
    this.countryCodePicker = countryCodePicker;
    this.backImageView = backImageView;
    this.submitButton = submitButton;
    this.titleTextView = titleTextView;
    this.errorTextView = errorTextView;
    this.secondLayoutTimerTextView = secondLayoutTimerTextView;
    this.resendTextView = resendTextView;
    this.termsTextView = termsTextView;
    this.firstLayout = firstLayout;
    this.rootLayout = rootLayout;
    this.loadingLayout = loadingLayout;
    this.secondLayoutTitleTextView = secondLayoutTitleTextView;
    this.secondLayoutHintTextView = secondLayoutHintTextView;
    this.nameEditText = nameEditText;
    this.infoTextView = infoTextView;
    this.otpEditText = otpEditText;
    this.logoImageView = logoImageView;
    this.secondLayout = secondLayout;
    this.thirdLayout = thirdLayout;
    this.emailEditText = emailEditText;
    this.phoneNumberEditText = phoneNumberEditText;
  }

  /**
   * Left abstract so that the concrete binding decides how a new model is stored and rebound. The
   * annotation allows null to be passed.
   */
  public abstract void setViewModel(@Nullable ContactFormViewModel viewModel);

  @Nullable
  public ContactFormViewModel getViewModel() {
    return viewModel;
  }
}
