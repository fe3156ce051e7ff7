package app.ecg

import android.content.Context
import android.graphics.Color
import androidx.core.content.res.ResourcesCompat
import app.belravex.BelravexManager
import app.belravex.FontResources
import leads.LeadParser
import app.lead.selection.AppState
import app.device.DeviceType
import patient.PatientDetails
import app.preview.UnitLabels
import app.prefs2.PrintPreferences
import dsp.FilterCoefficients
import ecg.layout.ColorStyle
import ecg.layout.DashStyle
import ecg.layout.EcgLayout
import ecg.layout.FontSize
import ecg.layout.HeaderFooterConfig
import ecg.layout.HeaderFooterPosition
import ecg.layout.Lead
import ecg.layout.LayoutType
import ecg.layout.LeadNameConfig
import ecg.layout.PrintLayout
import ecg.layout.ThermalLayout
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * ReportBuilder
 *
 * Builds all structured report content required for ECG printing.
 *
 * Functional role:
 * - Creates header and footer content
 * - Prepares patient identification lines
 * - Builds measurement summaries
 * - Configures ECG layout architecture
 * - Determines print scaling and gain values
 */
class ReportBuilder(
    private val context: Context?
) {

    /**
     * Layout configuration values used during rendering.
     *
     * - primaryLayout: initial 3x4 layout.
     * - secondaryLayout: layout selected from the print preferences, used when building the layout.
     */
    var primaryLayout: LayoutType = LayoutType.T3x4
    /**
     * buildLayout overwrites this from preferences; it selects scaleFactor and the type of the
     * built layout.
     */
    var secondaryLayout: LayoutType = LayoutType.T3x4_1

    /**
     * Selected leads used in rendering.
     *
     * - leads: leads shown by the layout.
     * - extraLead: long lead used by the 3x4+1 layout.
     */
    var leads = EcgLayout.STANDARD_LEADS
    /**
     * Only changed when a 3x4+1 layout is chosen; otherwise the last value stays.
     */
    var extraLead = Lead.II

    /**
     * Lead data matrix; its first row gives the sample count of the layout.
     */
    var leadData: Array<DoubleArray>? = null

    /**
     * Selected standard and thermal print layout names.
     */
    private val deviceSerial =
        PrintPreferences.getStandardPrintLayoutType()

    /**
     * Both layout names are read once at construction, so later preference changes need a new
     * builder.
     */
    private val deviceModel =
        PrintPreferences.getThermalPrintLayoutType()

    /**
     * Date formatting pattern used for timestamps in printed reports.
     */
    private val dateTimeFormat = "dd-MMM-yyyy HH:mm:ss"

    /**
     * Human-readable representation of the selected print layout.
     */
    var layoutLabel = ""

    /**
     * Scaling factor applied during rendering.
     */
    val scale: Float = when (PrintSettings.toSpeedRate(BelravexManager.paperSpeed.label)) {
        // Fixed at construction: 2.0 at 50 mm/s, 1.0 otherwise, including unknown labels.
        PrintSettings.SweepSpeed.RATE50MM -> 2.0f
        else -> 1.0f
    }

    /**
     * Text styling used for ECG labels and report text.
     */
    private var textStyle = LeadNameConfig(
        textSize = 42f,
        typeface = context?.let {
            ResourcesCompat.getFont(it, FontResources.reportFont)
        },
        color = Color.parseColor("#222222"),
        margin = FontSize.MEDIUM
    )

    var sessionLabel = ""

    /**
     * Builds patient demographic information printed in report header.
     *
     * @param patient Patient details
     *
     * @return Formatted patient information lines
     */
    fun buildPatientLines(patient: PatientDetails?): Array<String?> {
        // Always three lines; a null patient gives "ID: ", "Name: " and "- years" with an empty
        // gender.
        val lines = arrayOfNulls<String>(3)
        val id = patient?.patientId ?:""
        lines[0] = "ID: $id"
        val name = patient?.name ?: ""
        lines[1] = "Name: $name"
        val age = patient?.age ?: "-"
        val gender = toGenderLabel(patient?.gender)
        lines[2] = "$age years     $gender"
        return lines
    }

    /**
     * Converts gender code into display label.
     *
     * @param gender Gender code from patient details.
     *
     * @return Human-readable gender label.
     */
    private fun toGenderLabel(gender: String?): String = when {
        // Case-insensitive prefix match; any other non-null value, even empty, gives "Others", and
        // only null gives an empty label.
        gender?.startsWith("M", true) == true -> "Male"
        gender?.startsWith("F", true) == true -> "Female"
        gender != null -> "Others"
        else -> ""
    }

    /**
     * Builds report summary information.
     *
     * @param patient Patient details.
     * @param json Raw report JSON.
     *
     * @return Array of report summary lines.
     */
    fun buildReportLines(patient: PatientDetails?, json: String?): Array<String?> {
        // Malformed or null JSON gives a null report and an empty date line.
        val report = json?.let {
            try {
                JSONObject(it)
            } catch (ex: Exception) {
                null
            }
        }
        val timestamp = report?.optString("timestamp")?.toLongOrNull()
        val dateText = if (timestamp != null) {
            val calendar = Calendar.getInstance()
            // The timestamp string is taken as epoch milliseconds and formatted in the default
            // locale and time zone.
            calendar.timeInMillis = timestamp
            SimpleDateFormat(dateTimeFormat, Locale.getDefault()).format(calendar.time)
        } else ""
        // Four lines: fixed device name, ID, age with gender, and date; the patient name is not
        // included.
        return arrayOf(
            "Acme EK100",
            "ID: ${patient?.patientId ?: ""}",
            "${patient?.age ?: "-"} years     ${toGenderLabel(patient?.gender)}",
            dateText
        )
    }

    /**
     * Base value for the current layout, divided by the speed scale when building the layout.
     */
    private val scaleFactor: Float
        get() = when (secondaryLayout) {
            // Divided by scale to give mmPerMv, e.g. 3x4 at 50 mm/s gives 2.4 / 2.0 = 1.2, and 3x1
            // at 25 mm/s gives 9.6.
            LayoutType.T3x1 -> 9.6f
            LayoutType.T6x2 -> 4.8f
            LayoutType.T3x4_1, LayoutType.T3x4 -> 2.4f
            LayoutType.T12x1 -> 9.6f
        }

    /**
     * Parses ECG measurements from report JSON.
     *
     * @param reportJson Raw ECG report JSON.
     *
     * @return Map containing measurement labels and formatted values.
     */
    fun parseMeasurements(
        reportJson: String?
    ): LinkedHashMap<String, String> {

        val map = LinkedHashMap<String, String>()

        val obj = reportJson?.let {
            try {
                // Bad JSON or a missing "Measurements" object leaves obj null, so every entry
                // becomes "NA".
                JSONObject(it).optJSONObject("Measurements")
            } catch (ex: Exception) {
                null
            }
        }

        fun JSONObject?.value(key: String, unit: String, separator: String = " "): String {
            val v = this?.opt(key)?.toString()
            // Absent or empty values print "NA" without a unit; otherwise the value, separator and
            // unit are joined, e.g. 72 gives "72 " then the unit.
            return if (v.isNullOrEmpty()) "NA" else "$v$separator$unit"
        }

        map["AR"] = obj.value("AtrialRate", UnitLabels.unitLabel(2))
        map["VR"] = obj.value("VentricularRate", UnitLabels.unitLabel(1))
        map["QRSD"] = obj.value("QRSDuration", UnitLabels.unitLabel(6))
        map["QT"] = obj.value("QTInterval", UnitLabels.unitLabel(4))
        map["QTc"] = obj.value("QTCorrected", UnitLabels.unitLabel(3))
        map["PRI"] = obj.value("PRInterval", UnitLabels.unitLabel(5))

        // Axis values carry their unit without a space.
        val pAxis = obj.value("PAxis", UnitLabels.unitLabel(7), "")
        val rAxis = obj.value("RAxis", UnitLabels.unitLabel(7), "")
        val tAxis = obj.value("TAxis", UnitLabels.unitLabel(7), "")

        // Three axis values joined by spaces; all absent gives "NA NA NA".
        map["P-R-T"] = "$pAxis $rAxis $tAxis"

        return map
    }

    fun buildFooter(isDemo: Boolean,
                    serial: String?,
                    model: String?): String {

        // A null context makes appName read "null-null".
        val appInfo = context?.let { AppInfoReader.readAppInfo(it) }

        val appName = "${appInfo?.appName}-${appInfo?.versionName}"

        return if (isDemo) {

            "DEMO, sdk-2.0.1, $appName"

        }
        else {

            // Null or empty serial and model print as "-", e.g. "-_-, sdk-2.0.1, name-version".
            val safeSerial = if (serial.isNullOrEmpty()) "-" else serial
            val safeModel = if (model.isNullOrEmpty()) "-" else model

            "$safeSerial${'_'}$safeModel, sdk-2.0.1, $appName"
        }
    }

    /**
     * Builds the printed paper speed and gain label.
     *
     * @return Formatted speed and gain string for the report.
     */
    fun getSpeedAndGainLabel(): String {

        val speed = when (PrintSettings.toSpeedRate(BelravexManager.paperSpeed.label)) {

            // 5 mm/s and 25 mm/s both print as 25.0 mm/s.
            PrintSettings.SweepSpeed.RATE5MM,
            PrintSettings.SweepSpeed.RATE25MM -> "25.0 mm/s"

            PrintSettings.SweepSpeed.RATE50MM -> "50.0 mm/s"
        }

        // An unmatched gain label leaves gain null, which prints as "null".
        val gain = when (BelravexManager.gain.label) {

            PrintSettings.GainSetting.RATE5MM.label -> "5.0 mm/mV"

            PrintSettings.GainSetting.RATE10MM.label -> "10.0 mm/mV"

            PrintSettings.GainSetting.RATE20MM.label -> "20.0 mm/mV"

            else -> null
        }

        return "$speed     $gain"
    }

    /**
     * Relative to 10 mm/mV: 5 gives 0.5, 20 gives 2.0; unknown labels use 1.0.
     */
    fun getGainScale(): Float = when (BelravexManager.gain.label) {

        PrintSettings.GainSetting.RATE5MM.label -> 0.5f

        PrintSettings.GainSetting.RATE10MM.label -> 1.0f

        PrintSettings.GainSetting.RATE20MM.label -> 2.0f

        else -> 1.0f
    }

    fun getFilterSummary(): String {

        val ratio = FilterCoefficients.defaultRatio
        val order = FilterCoefficients.defaultOrder
        val label = FilterCoefficients.defaultLabel

        // This trim drops spaces and control characters; a blank label leaves only
        // "<ratio>-<order>Hz", otherwise " Hz" in the label is joined to "Hz".
        val cleanLabel = label.trim { it <= ' ' }

        return if (cleanLabel.isEmpty()) {
            "$ratio-${order}Hz"
        } else {
            "$ratio-${order}Hz, ${label.replace(" Hz", "Hz", false)}"
        }
    }

    /**
     * Mutates secondaryLayout, leads, extraLead, layoutLabel and textStyle; these persist, so a
     * 12x1 call leaves the small font and a 3x1 call leaves its leads for later calls.
     */
    fun buildLayout(isDemo: Boolean, leadArray: Array<Lead>?): ecg.layout.EcgLayout {

        // Determine layout, leads and long lead
        if (isDemo) {
            // Demo mode ignores preferences and keeps layoutLabel; a null leadArray keeps the
            // current leads.
            secondaryLayout = LayoutType.T3x1
            leadArray?.let { leads = leadArray }
        } else {
            when (BelravexManager.printLayoutType) {
                DeviceType.THERMAL -> {
                    // valueOf throws IllegalArgumentException when the stored name is not a
                    // ThermalLayout constant; the same holds for PrintLayout below.
                    when (ThermalLayout.valueOf(deviceModel)) {
                        ThermalLayout.T3X4 -> {
                            secondaryLayout = LayoutType.T3x4
                            layoutLabel = "3X4"
                        }
                        ThermalLayout.T3X4_1 -> {
                            secondaryLayout = LayoutType.T3x4_1
                            // A missing preference falls back to II; a stored name that is not a
                            // Lead constant makes valueOf throw.
                            extraLead = PrintPreferences.prefs
                                ?.getString("thermal_print_long_lead_3x4_1", "II")
                                ?.let { Lead.valueOf(it) }
                                ?: Lead.II
                            layoutLabel = "3X4+1"
                        }
                        ThermalLayout.T3X1 -> {
                            secondaryLayout = LayoutType.T3x1
                            // Comma-separated lead names, defaulting to AppState.DEFAULT_LEADS_3X1
                            // when unset or without preferences.
                            leads = LeadParser.parse(
                                (PrintPreferences.prefs
                                    ?.getString("thermal_print_leads_3x1",
                                        AppState.DEFAULT_LEADS_3X1.joinToString(",")) ?: AppState.DEFAULT_LEADS_3X1.joinToString(","))
                            ).toTypedArray()
                            layoutLabel = "3X1"
                        }
                    }
                }
                else -> {
                    when (PrintLayout.valueOf(deviceSerial)) {
                        PrintLayout.T3X4 -> {
                            secondaryLayout = LayoutType.T3x4
                            layoutLabel = "3X4"
                        }
                        PrintLayout.T3X4_1 -> {
                            secondaryLayout = LayoutType.T3x4_1
                            extraLead = PrintPreferences.prefs
                                ?.getString("standard_print_long_lead_3x4_1", "II")
                                ?.let { Lead.valueOf(it) }
                                ?: Lead.II
                            layoutLabel = "3X4+1"
                        }
                        PrintLayout.T3X1 -> {
                            secondaryLayout = LayoutType.T3x1
                            leads = LeadParser.parse(
                                (PrintPreferences.prefs
                                    ?.getString("standard_print_leads_3x1",
                                        AppState.DEFAULT_LEADS_3X1.joinToString(",")) ?: AppState.DEFAULT_LEADS_3X1.joinToString(","))
                            ).toTypedArray()
                            layoutLabel = "3X1"
                        }
                        PrintLayout.T6X2 -> {
                            secondaryLayout = LayoutType.T6x2
                            layoutLabel = "6X2"
                        }
                        PrintLayout.T12X1 -> {
                            secondaryLayout = LayoutType.T12x1
                            layoutLabel = "12X1"
                            // Only 12x1 switches to the small font; other layouts keep the current
                            // style.
                            textStyle = LeadNameConfig(
                                textSize = 42f,
                                typeface = context?.let { ResourcesCompat.getFont(it, FontResources.reportFont) },
                                color = Color.parseColor("#222222"),
                                margin = FontSize.SMALL
                            )
                        }
                    }
                }
            }
        }

        // --- Layout Builder ---
        val layout = EcgLayout(
            300f,
            130f,
            scaleFactor / kotlin.math.abs(scale),
            secondaryLayout,
            leads,
            extraLead,
            leadData?.takeIf { it.isNotEmpty() }?.get(0)?.size ?: 1,
            textStyle,
            null,
            true,
            scale,
            getGainScale(),
            true,
            false,
            ColorStyle(null, Color.BLACK),
            false,
            !isDemo,
            HeaderFooterConfig(null, Color.BLACK, HeaderFooterPosition.DEFAULT),
            false,
            DashStyle.STRAIGHT,
            false
        )
        // The sample count is that of leadData's first row, or 1 when it is null or empty; the
        // patient lines (showLabels) are off in demo mode.
        return layout
    }

}
