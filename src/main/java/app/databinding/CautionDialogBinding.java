/*
 * Looks up the two buttons and two text views of the caution dialog layout under its
 * ConstraintLayout root and holds them in final fields. inflate builds the layout and passes its
 * root to bind. bind checks each required child in turn and either returns a binding or throws an
 * exception naming the first missing ID.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norvatra.clinics.doctor.R;

/**
 * Binding class for the caution dialog layout.
 */
public final class CautionDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonNegative;

  @NonNull
  public final Button buttonPositive;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final TextView dialogueHeaderText;

  private CautionDialogBinding(@NonNull ConstraintLayout rootView, @NonNull Button buttonNegative,
      @NonNull Button buttonPositive, @NonNull TextView descriptionText,
      @NonNull TextView dialogueHeaderText) {
    this.rootView = rootView;
    this.buttonNegative = buttonNegative;
    this.buttonPositive = buttonPositive;
    this.descriptionText = descriptionText;
    this.dialogueHeaderText = dialogueHeaderText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CautionDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout parameters are not resolved against any
    // container and the view is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CautionDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is always inflated unattached and added afterwards, so bind receives the dialog
    // root itself rather than the parent. If attachToParent is true, parent must be non-null, or
    // addView throws.
    View root = inflater.inflate(R.layout.caution_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CautionDialogBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup assigns id before its null check, so when a break leaves this block, id holds
    // the first missing view's ID. The order of the lookups decides which ID is reported when
    // several views are missing.
    missingId: {
      id = R.id.button_negative;
      Button buttonNegative = ViewBindings.findChildViewById(rootView, id);
      if (buttonNegative == null) {
        break missingId;
      }

      id = R.id.button_positive;
      Button buttonPositive = ViewBindings.findChildViewById(rootView, id);
      if (buttonPositive == null) {
        break missingId;
      }

      id = R.id.descriptionTextView;
      TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = R.id.dialogueHeader;
      TextView dialogueHeaderText = ViewBindings.findChildViewById(rootView, id);
      if (dialogueHeaderText == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout; any other root type throws
      // ClassCastException here.
      return new CautionDialogBinding((ConstraintLayout) rootView, buttonNegative, buttonPositive,
          descriptionText, dialogueHeaderText);
    }
    // getResourceName returns the full package:type/name form of the ID used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
