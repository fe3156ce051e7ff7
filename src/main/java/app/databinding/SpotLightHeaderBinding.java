/*
 * Wraps a RelativeLayout root and its single spotLightHeader TextView. bind is the only factory,
 * so the caller must already hold the inflated view tree.
 */
package app.databinding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norvatra.clinics.doctor.R;

public final class SpotLightHeaderBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView spotLightHeader;

  private SpotLightHeaderBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView spotLightHeader) {
    this.rootView = rootView;
    this.spotLightHeader = spotLightHeader;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SpotLightHeaderBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the missing view.
    int id;
    missingId: {
      id = R.id.spotLightHeader;
      TextView spotLightHeader = ViewBindings.findChildViewById(rootView, id);
      if (spotLightHeader == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout, which throws a ClassCastException for any other root
      // type.
      return new SpotLightHeaderBinding((RelativeLayout) rootView, spotLightHeader);
    }
    // Reached only when the header lookup fails; the error names its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
