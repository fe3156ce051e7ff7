package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * View binding of the action bar included by the acquisition screen. Nothing reads its views, so it
 * holds only the root.
 */
public final class ActionBarBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private ActionBarBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ActionBarBinding bind(@NonNull View rootView) {
    return new ActionBarBinding(rootView);
  }
}
