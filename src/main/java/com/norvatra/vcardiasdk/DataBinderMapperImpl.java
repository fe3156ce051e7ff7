/*
 * Maps this module's layouts to their data-binding classes and back. A LayoutIds resource id is
 * first translated through INTERNAL_LAYOUT_ID_LOOKUP into a local constant from 1 to 9;
 * getDataBinder then checks the root view's tag against that layout's expected string before
 * building the binding. getLayoutId goes the other way, from tag to layout id, through
 * InnerLayoutIdLookup. convertBrIdToString names binding variables through InnerBrLookup. Adding a
 * layout means updating the constant, both lookup tables and the switch together.
 */
package com.norvatra.vcardiasdk;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.belravex.LayoutIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.ui.binding.LiveAcquisitionBinding;
import app.ui.binding.PreviewBindingImpl;
import app.ui.binding.InfoBindingImpl;
import app.ui.binding.ItemCombLiveFilterBinding;
import app.ui.binding.ItemLayoutTypeBinding;
import app.ui.binding.ItemLongLeadNameBinding;
import app.ui.binding.ItemMeasurementBinding;
import app.ui.binding.ItemNotchFilterBinding;
import app.ui.binding.SettingsInfoPopupBinding;

public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Local ids start at 1 because SparseIntArray.get returns 0 for a missing key, which the callers
   * read as an unknown layout.
   */
  private static final int LAYOUT_FRAGMENTACQUISITION = 1;

  private static final int LAYOUT_FRAGMENTPREVIEW = 2;

  private static final int LAYOUT_ITEM3X1LEADNAMESELECTION = 3;

  private static final int LAYOUT_ITEMCOMBLIVEFILTER = 4;

  private static final int LAYOUT_ITEMLAYOUTTYPE = 5;

  private static final int LAYOUT_ITEMLONGLEADNAME = 6;

  private static final int LAYOUT_ITEMMEASUREMENT = 7;

  private static final int LAYOUT_ITEMNOTCHFILTER = 8;

  private static final int LAYOUT_SETTINGSINFOPOPUP = 9;

  /**
   * Keyed by LayoutIds values and filled once in the static block below; its capacity matches the
   * nine entries.
   */
  public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(9);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(LayoutIds.fragment_acquisition, LAYOUT_FRAGMENTACQUISITION);
        INTERNAL_LAYOUT_ID_LOOKUP.put(LayoutIds.fragment_preview, LAYOUT_FRAGMENTPREVIEW);
        INTERNAL_LAYOUT_ID_LOOKUP.put(LayoutIds.item_3x1_lead_name_selection, LAYOUT_ITEM3X1LEADNAMESELECTION);
        INTERNAL_LAYOUT_ID_LOOKUP.put(LayoutIds.item_comb_live_filter, LAYOUT_ITEMCOMBLIVEFILTER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(LayoutIds.item_layout_type, LAYOUT_ITEMLAYOUTTYPE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(LayoutIds.item_long_lead_name, LAYOUT_ITEMLONGLEADNAME);
        INTERNAL_LAYOUT_ID_LOOKUP.put(LayoutIds.item_measurement, LAYOUT_ITEMMEASUREMENT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(LayoutIds.item_notch_filter, LAYOUT_ITEMNOTCHFILTER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(LayoutIds.settings_info_popup, LAYOUT_SETTINGSINFOPOPUP);
  }

  @Override
  public final ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Zero means the layout is not one of this module's nine, so the method falls through to
    // return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Each expected tag is "layout/" plus the layout name plus "_0". A null tag throws
      // RuntimeException, and a non-matching tag throws IllegalArgumentException naming the tag
      // received, so a view from another layout never gets the wrong binding class.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_FRAGMENTACQUISITION: {
          if ("layout/fragment_acquisition_0".equals(tag)) {
            return new LiveAcquisitionBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_acquisition is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTPREVIEW: {
          if ("layout/fragment_preview_0".equals(tag)) {
            return new PreviewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_preview is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEM3X1LEADNAMESELECTION: {
          if ("layout/item_3x1_lead_name_selection_0".equals(tag)) {
            return new InfoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_3x1_lead_name_selection is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMCOMBLIVEFILTER: {
          if ("layout/item_comb_live_filter_0".equals(tag)) {
            return new ItemCombLiveFilterBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_comb_live_filter is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMLAYOUTTYPE: {
          if ("layout/item_layout_type_0".equals(tag)) {
            return new ItemLayoutTypeBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_layout_type is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMLONGLEADNAME: {
          if ("layout/item_long_lead_name_0".equals(tag)) {
            return new ItemLongLeadNameBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_long_lead_name is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMMEASUREMENT: {
          if ("layout/item_measurement_0".equals(tag)) {
            return new ItemMeasurementBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_measurement is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMNOTCHFILTER: {
          if ("layout/item_notch_filter_0".equals(tag)) {
            return new ItemNotchFilterBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_notch_filter is invalid. Received: " + tag);
        }
        case  LAYOUT_SETTINGSINFOPOPUP: {
          if ("layout/settings_info_popup_0".equals(tag)) {
            return new SettingsInfoPopupBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for settings_info_popup is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public final ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Null or empty arrays give null, and only the first view's tag is checked. For a known layout
    // a missing tag throws; every other path returns null, so no binding is built from a view
    // array.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public final int getLayoutId(String tag) {
    // Null and unknown tags both give 0, the same not-found value used by the lookups above. For
    // example, "layout/item_measurement_0" gives LayoutIds.item_measurement.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public final String convertBrIdToString(int localId) {
    // SparseArray.get returns null for an id not in InnerBrLookup. For example, 8 gives "leadName"
    // and 0 gives "_all".
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public final List<DataBinderMapper> collectDependencies() {
    // Builds a fresh list holding one mapper from the androidx data-binding base adapters library,
    // so its bindings are offered alongside this module's.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Binding variable ids 0 to 12 mapped to their names; the capacity of 13 matches the entries.
   */
  public static final class InnerBrLookup {
    public static final SparseArray<String> sKeys = new SparseArray<String>(13);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "combLiveFilter");
      sKeys.put(2, "info");
      sKeys.put(3, "isDemoECG");
      sKeys.put(4, "isDemoModeEnabled");
      sKeys.put(5, "isHighlighted");
      sKeys.put(6, "isSelected");
      sKeys.put(7, "layoutType");
      sKeys.put(8, "leadName");
      sKeys.put(9, "longLeadName");
      sKeys.put(10, "notchFilterName");
      sKeys.put(11, "patientInfo");
      sKeys.put(12, "value");
    }
  }

  /**
   * The inverse of the tags checked in getDataBinder: each tag string maps to its LayoutIds value,
   * so a tag added there needs a matching entry here.
   */
  public static final class InnerLayoutIdLookup {
    public static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(9);

    static {
      sKeys.put("layout/fragment_acquisition_0", LayoutIds.fragment_acquisition);
      sKeys.put("layout/fragment_preview_0", LayoutIds.fragment_preview);
      sKeys.put("layout/item_3x1_lead_name_selection_0", LayoutIds.item_3x1_lead_name_selection);
      sKeys.put("layout/item_comb_live_filter_0", LayoutIds.item_comb_live_filter);
      sKeys.put("layout/item_layout_type_0", LayoutIds.item_layout_type);
      sKeys.put("layout/item_long_lead_name_0", LayoutIds.item_long_lead_name);
      sKeys.put("layout/item_measurement_0", LayoutIds.item_measurement);
      sKeys.put("layout/item_notch_filter_0", LayoutIds.item_notch_filter);
      sKeys.put("layout/settings_info_popup_0", LayoutIds.settings_info_popup);
    }
  }
}
