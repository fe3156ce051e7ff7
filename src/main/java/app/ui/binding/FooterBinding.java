/*
 * Wraps the footer's root and looks up its two required children once, failing at bind time if
 * either is absent, so callers can use the final fields without null checks.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.belravex.IdResources;

/**
 * View binding of the footer included by the acquisition and preview screens: the close button
 * and the progress layout.
 */
public final class FooterBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final View closeButton;

  @NonNull
  public final View progressLayout;

  private FooterBinding(@NonNull View rootView, @NonNull View closeButton,
      @NonNull View progressLayout) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.progressLayout = progressLayout;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FooterBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id first, and a miss breaks out of this block with id still naming
    // that view. The error therefore reports the first view not found, e.g. the close button when
    // both are missing.
    missingId: {
      id = IdResources.closeButton;
      View closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = IdResources.progressLayout;
      View progressLayout = ViewBindings.findChildViewById(rootView, id);
      if (progressLayout == null) {
        break missingId;
      }

      return new FooterBinding(rootView, closeButton, progressLayout);
    }
    // getResourceName turns the numeric id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
