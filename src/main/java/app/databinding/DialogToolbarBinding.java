/*
 * Holds the close button, save text and toolbar of a dialog toolbar layout rooted at a
 * FrameLayout, and builds them with bind, which requires all three children.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norvatra.clinics.doctor.R;

public final class DialogToolbarBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootFrame;

  @NonNull
  public final ImageView closeBtn;

  @NonNull
  public final TextView save;

  @NonNull
  public final Toolbar toolbar;

  private DialogToolbarBinding(@NonNull FrameLayout rootView, @NonNull ImageView closeBtn,
      @NonNull TextView save, @NonNull Toolbar toolbar) {
    this.rootFrame = rootView;
    this.closeBtn = closeBtn;
    this.save = save;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootFrame;
  }

  @NonNull
  public static DialogToolbarBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id before checking it, so breaking out of the labelled block leaves id on
    // the first view not found; for example, if closeBtn exists but save does not, the message
    // names save and toolbar is never looked up.
    missingId: {
      id = R.id.closeBtn;
      ImageView closeBtn = ViewBindings.findChildViewById(rootView, id);
      if (closeBtn == null) {
        break missingId;
      }

      id = R.id.save;
      TextView save = ViewBindings.findChildViewById(rootView, id);
      if (save == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only when all three views were found; a root that is not a FrameLayout throws
      // ClassCastException here.
      return new DialogToolbarBinding((FrameLayout) rootView, closeBtn, save, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
