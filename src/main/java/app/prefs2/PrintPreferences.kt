/*
 * Reads and writes print and display settings in the SharedPreferences held in prefs, which must
 * be assigned before use: while it is null, every getter returns its default and every setter does
 * nothing. Layout types are stored as names, 3x1 lead lists as comma-joined strings, and long
 * leads as Lead enum names. All methods lock on this object, and setters use apply, so writes
 * reach disk asynchronously.
 */
package app.prefs2

import android.content.SharedPreferences
import app.lead.selection.AppState
import ecg.layout.Lead

object PrintPreferences {

    @JvmField
    var prefs: SharedPreferences? = null

    @Synchronized
    fun getStandardPrintLayoutType(): String {
        // getString supplies the default when the key is missing, and the elvis covers a null
        // prefs; a stored name is returned unchecked.
        return prefs?.getString("standard_print_layout_type", AppState.DEFAULT_STANDARD_PRINT_LAYOUT.type.name)
            ?: AppState.DEFAULT_STANDARD_PRINT_LAYOUT.type.name
    }

    @Synchronized
    fun setStandardPrintLayoutType(layoutType: String) {
        prefs?.edit()?.putString("standard_print_layout_type", layoutType)?.apply()
    }

    @Synchronized
    fun getThermalPrintLayoutType(): String {
        return prefs?.getString("thermal_print_layout_type", AppState.DEFAULT_THERMAL_PRINT_LAYOUT.type.name)
            ?: AppState.DEFAULT_THERMAL_PRINT_LAYOUT.type.name
    }

    @Synchronized
    fun setThermalPrintLayoutType(layoutType: String) {
        prefs?.edit()?.putString("thermal_print_layout_type", layoutType)?.apply()
    }

    @Synchronized
    fun getDisplayLayoutType(): String {
        val defaultType = AppState.DEFAULT_DISPLAY_LAYOUT.type.name
        // The !! relies on getString never yielding null here: the default is non-null and
        // setDisplayLayoutType only stores non-null strings.
        return prefs?.let { it.getString("display_layout_type", defaultType)!! }
            ?: defaultType
    }

    @Synchronized
    fun setDisplayLayoutType(layoutType: String) {
        prefs?.edit()?.putString("display_layout_type", layoutType)
            ?.apply()
    }

    @Synchronized
    fun getStandardPrintLeads3x1(): String {
        // Callers receive one comma-separated string and must split it into lead names themselves.
        return prefs?.getString("standard_print_leads_3x1", AppState.DEFAULT_LEADS_3X1.joinToString(","))
            ?: AppState.DEFAULT_LEADS_3X1.joinToString(",")
    }

    @Synchronized
    fun setStandardPrintLeads3x1(leadNamesOf3x1Layout: String) {
        prefs?.edit()?.putString("standard_print_leads_3x1", leadNamesOf3x1Layout)
            ?.apply()
    }

    @Synchronized
    fun getThermalPrintLeads3x1(): String {
        return prefs?.getString("thermal_print_leads_3x1", AppState.DEFAULT_LEADS_3X1.joinToString(","))
            ?: AppState.DEFAULT_LEADS_3X1.joinToString(",")
    }

    @Synchronized
    fun setThermalPrintLeads3x1(leadNamesOf3x1Layout: String) {
        prefs?.edit()?.putString("thermal_print_leads_3x1", leadNamesOf3x1Layout)
            ?.apply()
    }

    @Synchronized
    fun setDisplayLeads3x1(leadNamesOf3x1Layout: String) {
        prefs?.edit()?.putString("display_leads_3x1", leadNamesOf3x1Layout)
            ?.apply()
    }

    @Synchronized
    fun getStandardPrintLongLead(): Lead {
        // Lead.valueOf throws IllegalArgumentException unless the stored text exactly matches a
        // Lead constant; the setters store leadName.name, so their values round-trip.
        return Lead.valueOf(prefs?.getString("standard_print_long_lead_3x4_1", "II") ?: "II")
    }

    @Synchronized
    fun setStandardPrintLongLead(leadName: Lead) {
        prefs?.edit()?.putString("standard_print_long_lead_3x4_1", leadName.name)?.apply()
    }

    @Synchronized
    fun getThermalPrintLongLead(): Lead {
        return Lead.valueOf(
            prefs?.getString("thermal_print_long_lead_3x4_1", "II") ?: "II"
        )
    }

    @Synchronized
    fun setThermalPrintLongLead(leadName: Lead) {
        prefs?.edit()?.putString("thermal_print_long_lead_3x4_1", leadName.name)?.apply()
    }

    @Synchronized
    fun setNotchFilter(filter: Int) {
        prefs?.edit()?.putInt("notch_filter", filter)?.apply()
    }

    @Synchronized
    fun getNotchFilter(): Int {
        // The same fallback, 3, applies both when the key is absent and when prefs is null.
        return prefs?.getInt("notch_filter", 3) ?: 3
    }

    @Synchronized
    fun setCombLiveFilter(filter: Int) {
        prefs?.edit()?.putInt("comb_live_filter", filter)?.apply()
    }

    @Synchronized
    fun setSettingsPin(value: String) {
        prefs?.edit()?.putString("settings_pin", value)?.apply()
    }
}
