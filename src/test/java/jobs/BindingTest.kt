/*
 * One test inflates every layout in mapped, in its resource variant, through DataBindingUtil. For
 * each it checks the binding class, that every public view field is set, and that the root is left
 * detached. Failures are collected across all layouts and reported together, so one run lists
 * every broken mapping. The other test checks the two-way binding between the patient name field
 * and PatientDetailViewModel in both directions.
 */
package jobs

import android.app.Application
import android.content.Context
import android.content.res.Configuration
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ContextThemeWrapper
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.viewbinding.ViewBinding
import app.belravex.LayoutIds
import app.databinding.PatientDetailsActivityBinding
import app.patient.OrderRepository
import app.patient.PatientDetailViewModel
import com.norvatra.clinics.doctor.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.lang.reflect.Modifier

/**
 * Robolectric supplies the resources, themes and configuration contexts that inflating these
 * layouts needs.
 */
@RunWith(RobolectricTestRunner::class)
class BindingTest {

    /** Every layout the two mappers know, per resource variant, with the binding class each maps to. */
    private val mapped = listOf(
        Triple(R.layout.activity_code_scanner, "", "ScanCodeBindingImpl"),
        Triple(R.layout.activity_code_scanner, "land", "ScanCodeBindingImpl2"),
        Triple(R.layout.activity_ecg_list, "", "EcgListBinding"),
        Triple(R.layout.activity_edit_echo_vitals, "", "VitalsHistoryBinding"),
        Triple(R.layout.activity_edit_vitals_details, "", "PatientFormBinding2"),
        Triple(R.layout.activity_patient_details, "", "PatientDetailsActivityBindingImpl"),
        Triple(R.layout.activity_patient_details, "land", "PatientDetailsBinding"),
        Triple(R.layout.activity_troubleshoot, "", "TroubleShootingBinding"),
        Triple(R.layout.activity_troubleshoot, "land", "TroubleshootingBindingImpl"),
        Triple(R.layout.bottom_sheet_installed_apps, "", "InstalledAppsBindingImpl"),
        Triple(R.layout.centre_billing_usage_details_card, "", "BillingDetailsBinding"),
        Triple(R.layout.centre_billing_usage_details_card, "land", "BillingDetailsFragmentBinding"),
        Triple(R.layout.dialog_broadcast_report, "", "BroadcastReportDialogBindingImpl"),
        Triple(R.layout.dialog_runtime_permission_info, "", "ActionDialogBindingImpl"),
        Triple(R.layout.dialog_warning, "", "DialogWarningBindingImpl"),
        Triple(R.layout.dialog_warning, "large", "DialogWarningBindingImpl2"),
        Triple(R.layout.dialogue_patient_details_discard_options, "", "DiscardOptionsDialogBindingImpl"),
        Triple(R.layout.echo_details_viewpager, "", "EchoDetailsBinding"),
        Triple(R.layout.echo_final_impressions_layout, "", "FinalImpressionBinding"),
        Triple(R.layout.fragment_add_contact, "", "ClinicContactBinding"),
        Triple(R.layout.fragment_broadcast_report_settings, "", "AppDetailsFormBindingImpl"),
        Triple(R.layout.fragment_contact_details, "", "ClinicContactBindingImpl"),
        Triple(R.layout.fragment_contact_list, "", "ContactListBindingImpl"),
        Triple(R.layout.fragment_ecg_filter, "", "CaseFilterBindingImpl"),
        Triple(R.layout.fragment_profile_view, "", "ClinicSettingsBindingImpl"),
        Triple(R.layout.item_clinic_contact, "", "ClinicContactItemBindingImpl"),
        Triple(R.layout.item_installed_app, "", "InstalledAppItemBindingImpl"),
        Triple(R.layout.item_orders, "", "PatientInfoBindingImpl"),
        Triple(R.layout.item_trouble_shooting_list, "", "TroubleShootingItemBindingImpl"),
        Triple(R.layout.item_vitals, "", "VitalItemBinding"),
        Triple(R.layout.lvef_confirmation_dialog, "", "ConfirmationDialogBinding"),
        Triple(R.layout.patient_complaints_layout, "", "PatientComplaintsBinding"),
        Triple(R.layout.patient_info_layout, "", "PatientDetailsBindingImpl"),
        Triple(R.layout.tool_tip_popup, "", "TextBindingImpl"),
        Triple(LayoutIds.fragment_acquisition, "", "app.ui.binding.LiveAcquisitionBinding"),
        Triple(LayoutIds.fragment_preview, "", "app.ui.binding.PreviewBindingImpl"),
        Triple(LayoutIds.item_3x1_lead_name_selection, "", "app.ui.binding.InfoBindingImpl"),
        Triple(LayoutIds.item_comb_live_filter, "", "app.ui.binding.ItemCombLiveFilterBinding"),
        Triple(LayoutIds.item_layout_type, "", "app.ui.binding.ItemLayoutTypeBinding"),
        Triple(LayoutIds.item_long_lead_name, "", "app.ui.binding.ItemLongLeadNameBinding"),
        Triple(LayoutIds.item_measurement, "", "app.ui.binding.ItemMeasurementBinding"),
        Triple(LayoutIds.item_notch_filter, "", "app.ui.binding.ItemNotchFilterBinding"),
        Triple(LayoutIds.settings_info_popup, "", "app.ui.binding.SettingsInfoPopupBinding"),
    )

    /** View fields a variant leaves empty on purpose (the port layouts have no guideline). */
    private val mayBeNull = setOf("guideline", "contentLayout")

    private fun activity(): AppCompatActivity {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        // The theme must be set before setup runs onCreate, because AppCompatActivity refuses to
        // create itself under a non-AppCompat theme.
        controller.get().setTheme(R.style.AppTheme)
        return controller.setup().get()
    }

    private fun variantContext(base: Context, qualifier: String): Context {
        // The config is a copy, so the host activity's own configuration stays unchanged.
        val config = Configuration(base.resources.configuration)
        when (qualifier) {
            "land" -> config.orientation = Configuration.ORIENTATION_LANDSCAPE
            "large" -> config.screenLayout = (config.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK.inv()) or
                Configuration.SCREENLAYOUT_SIZE_LARGE
        }
        // The configuration context is wrapped in AppTheme so theme attributes in the variant
        // layouts resolve when inflating with it.
        return ContextThemeWrapper(base.createConfigurationContext(config), R.style.AppTheme)
    }

    @Test
    fun everyMappedLayoutInflatesToItsBindingWithItsViews() {
        val host = activity()
        // The parent lets each root get FrameLayout layout params. attachToRoot is false, so
        // nothing is added to it.
        val parent = FrameLayout(host)
        val failures = mutableListOf<String>()
        for ((layout, qualifier, expected) in mapped) {
            // A label such as activity_patient_details-land names the layout and variant in every
            // failure message.
            val name = host.resources.getResourceEntryName(layout) + (if (qualifier.isEmpty()) "" else "-$qualifier")
            // Catching Throwable also catches assertion errors, so one bad layout does not stop
            // the rest from being checked.
            try {
                val context = if (qualifier.isEmpty()) host else variantContext(host, qualifier)
                val binding: ViewDataBinding =
                    DataBindingUtil.inflate(LayoutInflater.from(context), layout, parent, false)
                // A short name is taken from app.databinding, while a name with a dot is already
                // fully qualified.
                val expectedClass = if (expected.contains('.')) expected else "app.databinding.$expected"
                assertEquals(name, expectedClass, binding.javaClass.name)
                var c: Class<*>? = binding.javaClass
                // The walk climbs the superclasses up to ViewDataBinding, so fields declared on
                // any class between the concrete binding and it are checked too.
                while (c != null && c != ViewDataBinding::class.java) {
                    for (f in c.declaredFields) {
                        // Only public instance fields are checked, because f.get below needs no
                        // setAccessible for them.
                        if (Modifier.isStatic(f.modifiers) || !Modifier.isPublic(f.modifiers)) continue
                        // View fields and nested bindings of included layouts count; other public
                        // fields such as variables are skipped.
                        if (!View::class.java.isAssignableFrom(f.type) && !ViewBinding::class.java.isAssignableFrom(f.type)) continue
                        // These names are skipped in every class and variant alike.
                        if (f.name in mayBeNull) continue
                        assertNotNull("$name: ${c.simpleName}.${f.name}", f.get(binding))
                    }
                    c = c.superclass
                }
                // The root must be unattached, since it was inflated with attachToRoot false.
                assertTrue(name, binding.root.parent == null)
            } catch (e: Throwable) {
                failures += "$name: $e"
            }
        }
        // All failures are joined into one message, so a single assertion reports every broken
        // layout.
        assertTrue(failures.joinToString("\n"), failures.isEmpty())
    }

    @Test
    fun typingThePatientNameUpdatesTheViewModel() {
        val host = activity()
        val binding = PatientDetailsActivityBinding.inflate(host.layoutInflater)
        val app = RuntimeEnvironment.getApplication() as Application
        // The view model is built directly with a repository over the test Application, outside
        // any ViewModelProvider.
        val viewModel = PatientDetailViewModel(OrderRepository(app), app)
        binding.setViewModel(viewModel)
        // The lifecycle owner must be set before the first executePendingBindings, so any LiveData
        // used in the layout is observed.
        binding.lifecycleOwner = host
        host.setContentView(binding.root)
        // This applies the view model's values to the views now instead of on the next frame.
        binding.executePendingBindings()

        // The form's name field is the one bound two-way to viewModel.firstName.
        val nameField: EditText = binding.emailEditText
        // Setting the text fires the two-way binding's text listener, which writes to the field at
        // once, so no pending bindings need to run first.
        nameField.setText("Asha Rao")
        assertEquals("Asha Rao", viewModel.getFirstName().get())

        viewModel.getFirstName().set("Ravi")
        // The other direction needs a rebind, because a field change only schedules the view
        // update.
        binding.executePendingBindings()
        assertEquals("Ravi", nameField.text.toString())
    }
}
