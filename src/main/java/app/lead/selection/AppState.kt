package app.lead.selection

import ecg.layout.DisplayLayout
import ecg.layout.Lead
import ecg.layout.PrintLayout
import ecg.layout.ThermalLayout
import ecg.layout.TypeKey

/** Defaults of the display and print settings, and the leads in their fixed order. */
object AppState {
    /** The twelve leads in the order the selection strip shows them. */
    val leads: List<Lead> = Lead.values().toList()

    val DEFAULT_STANDARD_PRINT_LAYOUT = TypeKey.ShapeTypeKey(PrintLayout.T3X4)
    val DEFAULT_THERMAL_PRINT_LAYOUT = TypeKey.TextTypeKey(ThermalLayout.T3X4)
    val DEFAULT_DISPLAY_LAYOUT = TypeKey.ImageTypeKey(DisplayLayout.L3X4)

    /** The three rhythm leads of the 3x1 layouts. */
    val DEFAULT_LEADS_3X1: List<Lead> = listOf(Lead.II, Lead.V1, Lead.V5)
}
