/*
 * Gives typed access to the views of the fragment_connectivity layout, whose RelativeLayout root
 * holds two device lists, a refresh control with progress, a permission area and two check boxes.
 * inflate builds the view tree and hands it to bind. bind looks up each required child by id in a
 * fixed order and either builds the binding from all of them or throws, naming the first one that
 * is absent. Every field is final and set once in the private constructor, so a binding keeps the
 * views it was bound from.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norvatra.clinics.doctor.R;

public final class ConnectivityBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Found under the id available_devices. Several field names differ from their ids:
   * permissionText comes from permission and savedDevicesList from saved_devices.
   */
  @NonNull
  public final RecyclerView availableDevicesList;

  @NonNull
  public final ImageView availableDevicesRefresh;

  @NonNull
  public final ConstraintLayout connectivityLayout;

  @NonNull
  public final TextView noDeviceFound;

  @NonNull
  public final TextView permissionText;

  @NonNull
  public final ConstraintLayout permissionContainer;

  @NonNull
  public final ProgressBar refreshProgress;

  @NonNull
  public final TextView savedDeviceText;

  @NonNull
  public final RecyclerView savedDevicesList;

  @NonNull
  public final TextView textView2;

  @NonNull
  public final TextView textView4;

  @NonNull
  public final CheckBox thermalCheckBox;

  @NonNull
  public final CheckBox wifiCheckBox;

  private ConnectivityBinding(@NonNull RelativeLayout rootView,
      @NonNull RecyclerView availableDevicesList, @NonNull ImageView availableDevicesRefresh,
      @NonNull ConstraintLayout connectivityLayout, @NonNull TextView noDeviceFound,
      @NonNull TextView permissionText, @NonNull ConstraintLayout permissionContainer,
      @NonNull ProgressBar refreshProgress, @NonNull TextView savedDeviceText,
      @NonNull RecyclerView savedDevicesList, @NonNull TextView textView2,
      @NonNull TextView textView4, @NonNull CheckBox thermalCheckBox,
      @NonNull CheckBox wifiCheckBox) {
    this.rootView = rootView;
    this.availableDevicesList = availableDevicesList;
    this.availableDevicesRefresh = availableDevicesRefresh;
    this.connectivityLayout = connectivityLayout;
    this.noDeviceFound = noDeviceFound;
    this.permissionText = permissionText;
    this.permissionContainer = permissionContainer;
    this.refreshProgress = refreshProgress;
    this.savedDeviceText = savedDeviceText;
    this.savedDevicesList = savedDevicesList;
    this.textView2 = textView2;
    this.textView4 = textView4;
    this.thermalCheckBox = thermalCheckBox;
    this.wifiCheckBox = wifiCheckBox;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConnectivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a parent and is left
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ConnectivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here; the parent only supplies layout params, and attaching is done
    // afterwards by addView. When attachToParent is true, parent must be non-null or addView
    // throws a NullPointerException.
    View root = inflater.inflate(R.layout.fragment_connectivity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the root is attached, so a missing view makes this throw with the root
    // already added to the parent.
    return bind(root);
  }

  @NonNull
  public static ConnectivityBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // id is assigned before each lookup so that after a break it still names the view not found.
      // For example, if available_devices is found but available_devices_refresh is not, the block
      // exits with id set to available_devices_refresh and the remaining eleven lookups are
      // skipped.
      id = R.id.available_devices;
      RecyclerView availableDevicesList = ViewBindings.findChildViewById(rootView, id);
      if (availableDevicesList == null) {
        break missingId;
      }

      id = R.id.available_devices_refresh;
      ImageView availableDevicesRefresh = ViewBindings.findChildViewById(rootView, id);
      if (availableDevicesRefresh == null) {
        break missingId;
      }

      id = R.id.connectivity_layout;
      ConstraintLayout connectivityLayout = ViewBindings.findChildViewById(rootView, id);
      if (connectivityLayout == null) {
        break missingId;
      }

      id = R.id.no_device_found;
      TextView noDeviceFound = ViewBindings.findChildViewById(rootView, id);
      if (noDeviceFound == null) {
        break missingId;
      }

      id = R.id.permission;
      TextView permissionText = ViewBindings.findChildViewById(rootView, id);
      if (permissionText == null) {
        break missingId;
      }

      id = R.id.permission_container;
      ConstraintLayout permissionContainer = ViewBindings.findChildViewById(rootView, id);
      if (permissionContainer == null) {
        break missingId;
      }

      id = R.id.refresh_progress;
      ProgressBar refreshProgress = ViewBindings.findChildViewById(rootView, id);
      if (refreshProgress == null) {
        break missingId;
      }

      id = R.id.saved_device_text;
      TextView savedDeviceText = ViewBindings.findChildViewById(rootView, id);
      if (savedDeviceText == null) {
        break missingId;
      }

      id = R.id.saved_devices;
      RecyclerView savedDevicesList = ViewBindings.findChildViewById(rootView, id);
      if (savedDevicesList == null) {
        break missingId;
      }

      id = R.id.textView2;
      TextView textView2 = ViewBindings.findChildViewById(rootView, id);
      if (textView2 == null) {
        break missingId;
      }

      id = R.id.textView4;
      TextView textView4 = ViewBindings.findChildViewById(rootView, id);
      if (textView4 == null) {
        break missingId;
      }

      id = R.id.thermal_check_box;
      CheckBox thermalCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (thermalCheckBox == null) {
        break missingId;
      }

      id = R.id.wifi_check_box;
      CheckBox wifiCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (wifiCheckBox == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a RelativeLayout; any other root type fails here
      // with a ClassCastException rather than the missing-view error.
      return new ConnectivityBinding((RelativeLayout) rootView, availableDevicesList,
          availableDevicesRefresh, connectivityLayout, noDeviceFound, permissionText,
          permissionContainer, refreshProgress, savedDeviceText, savedDevicesList, textView2,
          textView4, thermalCheckBox, wifiCheckBox);
    }
    // Reached only through a break. getResourceName turns the numeric id into its full
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view surfaces as an exception rather than a null field, so every public field is
    // set once bind returns.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
