/*
 * Exposes the SDK's layout ids as static fields, under their R names and under the shorter aliases
 * that the bindings use.
 */
package app.belravex

import belravex.R

/** Layout ids of the SDK's screens and rows; the short names are the ones the bindings use. */
object LayoutIds {
    @JvmField val fragment_acquisition = R.layout.fragment_acquisition
    @JvmField val fragment_preview = R.layout.fragment_preview
    @JvmField val item_3x1_lead_name_selection = R.layout.item_3x1_lead_name_selection
    @JvmField val item_comb_live_filter = R.layout.item_comb_live_filter
    @JvmField val item_layout_type = R.layout.item_layout_type
    @JvmField val item_long_lead_name = R.layout.item_long_lead_name
    @JvmField val item_measurement = R.layout.item_measurement
    @JvmField val item_notch_filter = R.layout.item_notch_filter
    @JvmField val settings_info_popup = R.layout.settings_info_popup
    /**
     * The aliases copy an earlier field rather than R, so they must stay below it. Kotlin
     * initialises object properties in declaration order, and a field read before its initialiser
     * has run would give 0.
     */
    @JvmField val acquisitionFragment = fragment_acquisition
    @JvmField val preview = fragment_preview
    @JvmField val info = item_3x1_lead_name_selection
    @JvmField val data = item_comb_live_filter
    @JvmField val summaryRow = R.layout.summary_row
}
