/*
 * Gives typed access to the activity_print_configuration layout. Its ConstraintLayout root holds
 * an app bar, a back control, a content area, a ViewPager with its TabLayout, and a test-printer
 * button. inflate creates the tree, and bind resolves the six children by id in declaration order.
 * bind returns a binding only when all six are present; otherwise it throws with the name of the
 * first missing id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.norvatra.clinics.doctor.R;

public final class PrintConfigurationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout appBar;

  @NonNull
  public final ImageView backButton;

  /**
   * Bound from the id linearLayout3. Likewise, backButton comes from back and testPrinterButton
   * from test_printer.
   */
  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final ViewPager pager;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final Button testPrinterButton;

  private PrintConfigurationBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout appBar, @NonNull ImageView backButton,
      @NonNull LinearLayout contentLayout, @NonNull ViewPager pager,
      @NonNull TabLayout tabLayout, @NonNull Button testPrinterButton) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.backButton = backButton;
    this.contentLayout = contentLayout;
    this.pager = pager;
    this.tabLayout = tabLayout;
    this.testPrinterButton = testPrinterButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PrintConfigurationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PrintConfigurationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only lends layout params here. When attachToParent is true it must be non-null,
    // since addView is called on it directly.
    View root = inflater.inflate(R.layout.activity_print_configuration, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PrintConfigurationBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // id is updated before each lookup. If, for example, pager is missing, the break leaves id
      // at R.id.pager, and tab_layout and test_printer are never looked up.
      id = R.id.app_bar;
      LinearLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.back;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.linearLayout3;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.pager;
      ViewPager pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.test_printer;
      Button testPrinterButton = ViewBindings.findChildViewById(rootView, id);
      if (testPrinterButton == null) {
        break missingId;
      }

      // Casting the root to ConstraintLayout throws a ClassCastException if the layout's root has
      // another type.
      return new PrintConfigurationBinding((ConstraintLayout) rootView, appBar, backButton,
          contentLayout, pager, tabLayout, testPrinterButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the full resource name from getResourceName, so a missing view is
    // reported by name rather than by number.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
