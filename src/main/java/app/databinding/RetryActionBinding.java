/*
 * Wraps a LinearLayout root that must contain a child with ID actionRetry, and exposes that child
 * as a TextView. The constructor is private, so bind creates each instance; it throws
 * NullPointerException naming the resource when the child is missing.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norvatra.clinics.doctor.R;

public final class RetryActionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView actionRetry;

  private RetryActionBinding(@NonNull LinearLayout rootView, @NonNull TextView actionRetry) {
    this.rootView = rootView;
    this.actionRetry = actionRetry;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RetryActionBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.actionRetry;
      TextView actionRetry = ViewBindings.findChildViewById(rootView, id);
      if (actionRetry == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout; any other root type throws
      // ClassCastException.
      return new RetryActionBinding((LinearLayout) rootView, actionRetry);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
