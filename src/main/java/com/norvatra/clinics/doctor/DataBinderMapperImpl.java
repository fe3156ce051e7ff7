/*
 * Connects this module's layout resources to the data binding classes that wrap their inflated
 * views. getLayoutId turns a root view's tag string into a layout resource id. getDataBinder turns
 * that resource id into a small local number through INTERNAL_LAYOUT_ID_LOOKUP, switches on it,
 * and picks the binding class whose tag the view carries; several layouts have landscape or
 * large-screen variants with their own classes. convertBrIdToString turns numeric binding property
 * ids into names. The three lookup tables are filled in static initializers and are only read
 * afterwards, while collectDependencies names further mappers for the layouts and ids that return
 * null, 0 or a missing name here.
 */
package com.norvatra.clinics.doctor;

import app.databinding.ActionDialogBindingImpl;
import app.databinding.InstalledAppItemBindingImpl;
import app.databinding.DialogWarningBindingImpl;
import app.databinding.ScanCodeBindingImpl2;
import app.databinding.DialogWarningBindingImpl2;
import app.databinding.PatientInfoBindingImpl;
import app.databinding.EcgListBinding;
import app.databinding.DiscardOptionsDialogBindingImpl;
import app.databinding.TroubleShootingItemBindingImpl;
import app.databinding.VitalsHistoryBinding;
import app.databinding.EchoDetailsBinding;
import app.databinding.VitalItemBinding;
import app.databinding.PatientFormBinding2;
import app.databinding.FinalImpressionBinding;
import app.databinding.ConfirmationDialogBinding;
import app.databinding.PatientDetailsActivityBindingImpl;
import app.databinding.ClinicContactBinding;
import app.databinding.PatientComplaintsBinding;
import app.databinding.PatientDetailsBinding;
import app.databinding.AppDetailsFormBindingImpl;
import app.databinding.PatientDetailsBindingImpl;
import app.databinding.TroubleShootingBinding;
import app.databinding.TroubleshootingBindingImpl;
import app.databinding.ClinicContactBindingImpl;
import app.databinding.TextBindingImpl;
import app.databinding.ContactListBindingImpl;
import app.databinding.InstalledAppsBindingImpl;
import app.databinding.CaseFilterBindingImpl;
import app.databinding.BillingDetailsBinding;
import app.databinding.BillingDetailsFragmentBinding;
import app.databinding.ClinicSettingsBindingImpl;
import app.databinding.BroadcastReportDialogBindingImpl;
import app.databinding.ClinicContactItemBindingImpl;
import app.databinding.ScanCodeBindingImpl;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Adding a layout takes three matching edits: a put in INTERNAL_LAYOUT_ID_LOOKUP, a case in the
 * single-view getDataBinder, and one sKeys entry per tag variant. Missing the first or second
 * makes getDataBinder return null for that layout, and missing the third makes getLayoutId return
 * 0 for that tag.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local layout numbers run from 1 to 29 without gaps. They must stay positive and distinct,
   * because getDataBinder treats 0 as "not one of this module's layouts".
   */
  private static final int LAYOUT_ACTIVITYCODESCANNER = 1;

  private static final int LAYOUT_ACTIVITYECGLIST = 2;

  private static final int LAYOUT_ACTIVITYEDITECHOVITALS = 3;

  private static final int LAYOUT_ACTIVITYEDITVITALSDETAILS = 4;

  private static final int LAYOUT_ACTIVITYPATIENTDETAILS = 5;

  private static final int LAYOUT_ACTIVITYTROUBLESHOOT = 6;

  private static final int LAYOUT_BOTTOMSHEETINSTALLEDAPPS = 7;

  private static final int LAYOUT_CENTREBILLINGUSAGEDETAILSCARD = 8;

  private static final int LAYOUT_DIALOGBROADCASTREPORT = 9;

  private static final int LAYOUT_DIALOGRUNTIMEPERMISSIONINFO = 10;

  private static final int LAYOUT_DIALOGWARNING = 11;

  private static final int LAYOUT_DIALOGUEPATIENTDETAILSDISCARDOPTIONS = 12;

  private static final int LAYOUT_ECHODETAILSVIEWPAGER = 13;

  private static final int LAYOUT_ECHOFINALIMPRESSIONSLAYOUT = 14;

  private static final int LAYOUT_FRAGMENTADDCONTACT = 15;

  private static final int LAYOUT_FRAGMENTBROADCASTREPORTSETTINGS = 16;

  private static final int LAYOUT_FRAGMENTCONTACTDETAILS = 17;

  private static final int LAYOUT_FRAGMENTCONTACTLIST = 18;

  private static final int LAYOUT_FRAGMENTECGFILTER = 19;

  private static final int LAYOUT_FRAGMENTPROFILEVIEW = 20;

  private static final int LAYOUT_ITEMCLINICCONTACT = 21;

  private static final int LAYOUT_ITEMINSTALLEDAPP = 22;

  private static final int LAYOUT_ITEMORDERS = 23;

  private static final int LAYOUT_ITEMTROUBLESHOOTINGLIST = 24;

  private static final int LAYOUT_ITEMVITALS = 25;

  private static final int LAYOUT_LVEFCONFIRMATIONDIALOG = 26;

  private static final int LAYOUT_PATIENTCOMPLAINTSLAYOUT = 27;

  private static final int LAYOUT_PATIENTINFOLAYOUT = 28;

  private static final int LAYOUT_TOOLTIPPOPUP = 29;

  /**
   * Built with capacity 29, one slot for each local number. The keys are the generated R.layout
   * resource ids and the values are the LAYOUT_ constants above. SparseIntArray.get returns 0 for
   * a missing key, which is why no constant uses 0.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(29);

  static {
    // Each R.layout id is registered once, even when the layout has several tag variants. The tag,
    // not this table, decides between variants later in getDataBinder.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_code_scanner, LAYOUT_ACTIVITYCODESCANNER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_ecg_list, LAYOUT_ACTIVITYECGLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_edit_echo_vitals, LAYOUT_ACTIVITYEDITECHOVITALS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_edit_vitals_details, LAYOUT_ACTIVITYEDITVITALSDETAILS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_patient_details, LAYOUT_ACTIVITYPATIENTDETAILS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_troubleshoot, LAYOUT_ACTIVITYTROUBLESHOOT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.bottom_sheet_installed_apps, LAYOUT_BOTTOMSHEETINSTALLEDAPPS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.centre_billing_usage_details_card, LAYOUT_CENTREBILLINGUSAGEDETAILSCARD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_broadcast_report, LAYOUT_DIALOGBROADCASTREPORT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_runtime_permission_info, LAYOUT_DIALOGRUNTIMEPERMISSIONINFO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_warning, LAYOUT_DIALOGWARNING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialogue_patient_details_discard_options, LAYOUT_DIALOGUEPATIENTDETAILSDISCARDOPTIONS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.echo_details_viewpager, LAYOUT_ECHODETAILSVIEWPAGER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.echo_final_impressions_layout, LAYOUT_ECHOFINALIMPRESSIONSLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_add_contact, LAYOUT_FRAGMENTADDCONTACT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_broadcast_report_settings, LAYOUT_FRAGMENTBROADCASTREPORTSETTINGS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_contact_details, LAYOUT_FRAGMENTCONTACTDETAILS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_contact_list, LAYOUT_FRAGMENTCONTACTLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_ecg_filter, LAYOUT_FRAGMENTECGFILTER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_profile_view, LAYOUT_FRAGMENTPROFILEVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_clinic_contact, LAYOUT_ITEMCLINICCONTACT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_installed_app, LAYOUT_ITEMINSTALLEDAPP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_orders, LAYOUT_ITEMORDERS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_trouble_shooting_list, LAYOUT_ITEMTROUBLESHOOTINGLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_vitals, LAYOUT_ITEMVITALS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.lvef_confirmation_dialog, LAYOUT_LVEFCONFIRMATIONDIALOG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.patient_complaints_layout, LAYOUT_PATIENTCOMPLAINTSLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.patient_info_layout, LAYOUT_PATIENTINFOLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.tool_tip_popup, LAYOUT_TOOLTIPPOPUP);
  }

  /**
   * A new list and new mapper instances are created on every call, and nothing is cached in this
   * class.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Mappers from the base adapters library and from com.norvatra.vcardiasdk are returned. Layouts
    // and ids this class does not know can then be resolved by them. The capacity of 2 matches the
    // two entries.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.norvatra.vcardiasdk.DataBinderMapperImpl());
    return result;
  }

  /**
   * Looks the id up in BrIdNames. For example, 12 gives "model" and 0 gives "_all", while any id
   * outside 0 to 21 gives null, because SparseArray.get returns null for a missing key. The first
   * call also triggers the class initialization that fills brNames.
   */
  @Override
  public String convertBrIdToString(int localId) {
    return BrIdNames.brNames.get(localId);
  }

  /**
   * Returns a new binding object for one inflated view, or null when layoutId is not one of this
   * module's layouts. It throws RuntimeException when the view has no tag, and
   * IllegalArgumentException when the tag matches none of the variants listed for that layout.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    // A resource id that is not in the table gives 0, not an exception.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // The guard lets every unknown id fall through to return null, without reading the view's tag.
    if(localizedLayoutId > 0) {
      // The tag is only checked for null and compared with equals. A non-String tag therefore
      // matches no case and ends in the IllegalArgumentException, whose message shows the tag's
      // toString.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case compares the tag against every variant of its layout in turn. Because the tag
      // strings are all distinct, the order of the comparisons does not change which class is
      // chosen.
      switch(localizedLayoutId) {
        // The code scanner layout has two variants. Tag "layout/activity_code_scanner_0" yields
        // ScanCodeBindingImpl, and "layout-land/activity_code_scanner_0" yields
        // ScanCodeBindingImpl2.
        case  LAYOUT_ACTIVITYCODESCANNER: {
          if("layout/activity_code_scanner_0".equals(tag)) {
            return new ScanCodeBindingImpl(bindingComponent, view);
          }
          if("layout-land/activity_code_scanner_0".equals(tag)) {
            return new ScanCodeBindingImpl2(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_code_scanner is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYECGLIST: {
          if("layout/activity_ecg_list_0".equals(tag)) {
            return new EcgListBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_ecg_list is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYEDITECHOVITALS: {
          if("layout/activity_edit_echo_vitals_0".equals(tag)) {
            return new VitalsHistoryBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_edit_echo_vitals is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYEDITVITALSDETAILS: {
          if("layout/activity_edit_vitals_details_0".equals(tag)) {
            return new PatientFormBinding2(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_edit_vitals_details is invalid. Received: " + tag);
        }
        // Worked example: for R.layout.activity_patient_details the lookup gives 5, and this case
        // is taken. Tag "layout-land/activity_patient_details_0" yields PatientDetailsBinding, tag
        // "layout/activity_patient_details_0" yields PatientDetailsActivityBindingImpl, and any
        // other tag throws.
        case  LAYOUT_ACTIVITYPATIENTDETAILS: {
          if("layout-land/activity_patient_details_0".equals(tag)) {
            return new PatientDetailsBinding(bindingComponent, view);
          }
          if("layout/activity_patient_details_0".equals(tag)) {
            return new PatientDetailsActivityBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_patient_details is invalid. Received: " + tag);
        }
        // The default tag maps to TroubleShootingBinding and the landscape tag to
        // TroubleshootingBindingImpl. The two class names differ only in capitalisation and
        // suffix, so check which one is meant when editing.
        case  LAYOUT_ACTIVITYTROUBLESHOOT: {
          if("layout/activity_troubleshoot_0".equals(tag)) {
            return new TroubleShootingBinding(bindingComponent, view);
          }
          if("layout-land/activity_troubleshoot_0".equals(tag)) {
            return new TroubleshootingBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_troubleshoot is invalid. Received: " + tag);
        }
        case  LAYOUT_BOTTOMSHEETINSTALLEDAPPS: {
          if("layout/bottom_sheet_installed_apps_0".equals(tag)) {
            return new InstalledAppsBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for bottom_sheet_installed_apps is invalid. Received: " + tag);
        }
        // Both billing card variants are handled here. The default tag yields
        // BillingDetailsBinding and the landscape tag yields BillingDetailsFragmentBinding.
        case  LAYOUT_CENTREBILLINGUSAGEDETAILSCARD: {
          if("layout/centre_billing_usage_details_card_0".equals(tag)) {
            return new BillingDetailsBinding(bindingComponent, view);
          }
          if("layout-land/centre_billing_usage_details_card_0".equals(tag)) {
            return new BillingDetailsFragmentBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for centre_billing_usage_details_card is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGBROADCASTREPORT: {
          if("layout/dialog_broadcast_report_0".equals(tag)) {
            return new BroadcastReportDialogBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for dialog_broadcast_report is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGRUNTIMEPERMISSIONINFO: {
          if("layout/dialog_runtime_permission_info_0".equals(tag)) {
            return new ActionDialogBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for dialog_runtime_permission_info is invalid. Received: " + tag);
        }
        // This layout's second variant is qualified by screen size, not orientation. Tag
        // "layout-large/dialog_warning_0" selects DialogWarningBindingImpl2.
        case  LAYOUT_DIALOGWARNING: {
          if("layout/dialog_warning_0".equals(tag)) {
            return new DialogWarningBindingImpl(bindingComponent, view);
          }
          if("layout-large/dialog_warning_0".equals(tag)) {
            return new DialogWarningBindingImpl2(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for dialog_warning is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGUEPATIENTDETAILSDISCARDOPTIONS: {
          if("layout/dialogue_patient_details_discard_options_0".equals(tag)) {
            return new DiscardOptionsDialogBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for dialogue_patient_details_discard_options is invalid. Received: " + tag);
        }
        case  LAYOUT_ECHODETAILSVIEWPAGER: {
          if("layout/echo_details_viewpager_0".equals(tag)) {
            return new EchoDetailsBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for echo_details_viewpager is invalid. Received: " + tag);
        }
        case  LAYOUT_ECHOFINALIMPRESSIONSLAYOUT: {
          if("layout/echo_final_impressions_layout_0".equals(tag)) {
            return new FinalImpressionBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for echo_final_impressions_layout is invalid. Received: " + tag);
        }
        // ClinicContactBinding is returned here, while fragment_contact_details below returns
        // ClinicContactBindingImpl. These are two separate classes for two separate layouts.
        case  LAYOUT_FRAGMENTADDCONTACT: {
          if("layout/fragment_add_contact_0".equals(tag)) {
            return new ClinicContactBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_add_contact is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTBROADCASTREPORTSETTINGS: {
          if("layout/fragment_broadcast_report_settings_0".equals(tag)) {
            return new AppDetailsFormBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_broadcast_report_settings is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCONTACTDETAILS: {
          if("layout/fragment_contact_details_0".equals(tag)) {
            return new ClinicContactBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_contact_details is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCONTACTLIST: {
          if("layout/fragment_contact_list_0".equals(tag)) {
            return new ContactListBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_contact_list is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTECGFILTER: {
          if("layout/fragment_ecg_filter_0".equals(tag)) {
            return new CaseFilterBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_ecg_filter is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTPROFILEVIEW: {
          if("layout/fragment_profile_view_0".equals(tag)) {
            return new ClinicSettingsBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_profile_view is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMCLINICCONTACT: {
          if("layout/item_clinic_contact_0".equals(tag)) {
            return new ClinicContactItemBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_clinic_contact is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMINSTALLEDAPP: {
          if("layout/item_installed_app_0".equals(tag)) {
            return new InstalledAppItemBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_installed_app is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMORDERS: {
          if("layout/item_orders_0".equals(tag)) {
            return new PatientInfoBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_orders is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMTROUBLESHOOTINGLIST: {
          if("layout/item_trouble_shooting_list_0".equals(tag)) {
            return new TroubleShootingItemBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_trouble_shooting_list is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMVITALS: {
          if("layout/item_vitals_0".equals(tag)) {
            return new VitalItemBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_vitals is invalid. Received: " + tag);
        }
        case  LAYOUT_LVEFCONFIRMATIONDIALOG: {
          if("layout/lvef_confirmation_dialog_0".equals(tag)) {
            return new ConfirmationDialogBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for lvef_confirmation_dialog is invalid. Received: " + tag);
        }
        case  LAYOUT_PATIENTCOMPLAINTSLAYOUT: {
          if("layout/patient_complaints_layout_0".equals(tag)) {
            return new PatientComplaintsBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for patient_complaints_layout is invalid. Received: " + tag);
        }
        // patient_info_layout maps to PatientDetailsBindingImpl, and item_orders above maps to
        // PatientInfoBindingImpl. Match on the layout name in the tag, not on the class name.
        case  LAYOUT_PATIENTINFOLAYOUT: {
          if("layout/patient_info_layout_0".equals(tag)) {
            return new PatientDetailsBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for patient_info_layout is invalid. Received: " + tag);
        }
        // The last case, number 29. Any new layout needs its own case before the closing brace of
        // the switch.
        case  LAYOUT_TOOLTIPPOPUP: {
          if("layout/tool_tip_popup_0".equals(tag)) {
            return new TextBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for tool_tip_popup is invalid. Received: " + tag);
        }
      }
    }
    // This is reached only when the lookup gave 0. Every known layout either returns a binding or
    // throws inside its case, so no recognised layout ends here.
    return null;
  }

  /**
   * This overload takes an array of root views. A null or empty array returns null before any
   * lookup is done.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    // The same resource id to local number translation is used as in the single-view overload, and
    // an unknown id skips the tag check.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is examined. A missing tag on a known layout throws the same
      // "view must have a tag" RuntimeException.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    // Every path that does not throw returns null.
    return null;
  }

  /**
   * Turns a root view's tag string back into its R.layout id, or 0 when the tag is null or
   * unknown. For example, "layout-large/dialog_warning_0" and "layout/dialog_warning_0" both give
   * R.layout.dialog_warning.
   */
  @Override
  public int getLayoutId(String tag) {
    // The null check comes first, so a null tag neither reaches the map nor triggers
    // InnerLayoutIdLookup's initialization.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // The unboxing to int happens only after the null test, so a missing key gives 0 instead of a
    // NullPointerException.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * The map is held in a nested class so that, under Java's class-initialization rules, it is
   * built on the first getLayoutId call with a non-null tag, not when the outer class loads.
   */
  private static class InnerLayoutIdLookup {
    /**
     * The capacity of 34 equals the number of tag strings put below, one for each layout variant.
     * That is five more than the 29 layouts, because of the landscape and large-screen variants.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(34);

    static {
      // Every tag string here must equal, character for character, the string that getDataBinder
      // compares for the same layout. Otherwise the id found here leads to an
      // IllegalArgumentException there.
      sKeys.put("layout/activity_code_scanner_0", R.layout.activity_code_scanner);
      sKeys.put("layout-land/activity_code_scanner_0", R.layout.activity_code_scanner);
      sKeys.put("layout/activity_ecg_list_0", R.layout.activity_ecg_list);
      sKeys.put("layout/activity_edit_echo_vitals_0", R.layout.activity_edit_echo_vitals);
      sKeys.put("layout/activity_edit_vitals_details_0", R.layout.activity_edit_vitals_details);
      // Variant tags of one layout share a single resource id, which is how getLayoutId and
      // getDataBinder stay consistent. The id picks the case, and the tag then picks the class.
      sKeys.put("layout-land/activity_patient_details_0", R.layout.activity_patient_details);
      sKeys.put("layout/activity_patient_details_0", R.layout.activity_patient_details);
      sKeys.put("layout/activity_troubleshoot_0", R.layout.activity_troubleshoot);
      sKeys.put("layout-land/activity_troubleshoot_0", R.layout.activity_troubleshoot);
      sKeys.put("layout/bottom_sheet_installed_apps_0", R.layout.bottom_sheet_installed_apps);
      sKeys.put("layout/centre_billing_usage_details_card_0", R.layout.centre_billing_usage_details_card);
      sKeys.put("layout-land/centre_billing_usage_details_card_0", R.layout.centre_billing_usage_details_card);
      sKeys.put("layout/dialog_broadcast_report_0", R.layout.dialog_broadcast_report);
      sKeys.put("layout/dialog_runtime_permission_info_0", R.layout.dialog_runtime_permission_info);
      sKeys.put("layout/dialog_warning_0", R.layout.dialog_warning);
      // The only screen-size qualified tag in the table. The other four extra variants are
      // layout-land.
      sKeys.put("layout-large/dialog_warning_0", R.layout.dialog_warning);
      sKeys.put("layout/dialogue_patient_details_discard_options_0", R.layout.dialogue_patient_details_discard_options);
      sKeys.put("layout/echo_details_viewpager_0", R.layout.echo_details_viewpager);
      sKeys.put("layout/echo_final_impressions_layout_0", R.layout.echo_final_impressions_layout);
      sKeys.put("layout/fragment_add_contact_0", R.layout.fragment_add_contact);
      sKeys.put("layout/fragment_broadcast_report_settings_0", R.layout.fragment_broadcast_report_settings);
      sKeys.put("layout/fragment_contact_details_0", R.layout.fragment_contact_details);
      sKeys.put("layout/fragment_contact_list_0", R.layout.fragment_contact_list);
      sKeys.put("layout/fragment_ecg_filter_0", R.layout.fragment_ecg_filter);
      sKeys.put("layout/fragment_profile_view_0", R.layout.fragment_profile_view);
      sKeys.put("layout/item_clinic_contact_0", R.layout.item_clinic_contact);
      sKeys.put("layout/item_installed_app_0", R.layout.item_installed_app);
      sKeys.put("layout/item_orders_0", R.layout.item_orders);
      sKeys.put("layout/item_trouble_shooting_list_0", R.layout.item_trouble_shooting_list);
      sKeys.put("layout/item_vitals_0", R.layout.item_vitals);
      sKeys.put("layout/lvef_confirmation_dialog_0", R.layout.lvef_confirmation_dialog);
      sKeys.put("layout/patient_complaints_layout_0", R.layout.patient_complaints_layout);
      sKeys.put("layout/patient_info_layout_0", R.layout.patient_info_layout);
      sKeys.put("layout/tool_tip_popup_0", R.layout.tool_tip_popup);
    }
  }

  // Binding resource ids mapped to their property names
  private static class BrIdNames {
    static final SparseArray<String> brNames = new SparseArray<String>(22);

    static {
      // Id 0 is "_all", the only entry not named after a single bindable property.
      brNames.put(0, "_all");
      brNames.put(1, "billingDetails");
      brNames.put(2, "combLiveFilter");
      brNames.put(3, "info");
      brNames.put(4, "isDemoECG");
      brNames.put(5, "isDemoModeEnabled");
      brNames.put(6, "isHighlighted");
      brNames.put(7, "isSelected");
      brNames.put(8, "itemClickListener");
      brNames.put(9, "layoutType");
      brNames.put(10, "leadName");
      brNames.put(11, "longLeadName");
      brNames.put(12, "model");
      brNames.put(13, "notchFilterName");
      brNames.put(14, "patientDetailViewModel");
      brNames.put(15, "patientInfo");
      brNames.put(16, "questionNumber");
      brNames.put(17, "selectionIndex");
      brNames.put(18, "troubleShootingQuestionsModel");
      brNames.put(19, "value");
      brNames.put(20, "viewModel");
      // This is the highest id. Any larger value passed to convertBrIdToString returns null.
      brNames.put(21, "vital");
    }
  }
}
