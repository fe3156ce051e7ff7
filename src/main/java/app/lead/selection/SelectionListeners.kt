package app.lead.selection

import ecg.layout.Lead
import ecg.layout.TypeKey

/** Told when another comb (live) filter is chosen; the choice is already stored. */
interface CombLiveFilterListener {
    fun onSelectionChanged()
}

/** Told which layout type was chosen. */
interface LayoutTypeListener {
    fun onLayoutTypeSelected(layoutType: TypeKey)
}

/** Told of the leads chosen for a 3x1 layout (three at most). */
interface LeadNameListener {
    fun onLeadNamesChanged(leadNames: ArrayList<Lead>, layoutType: TypeKey)
    fun onMaxLeadNamesReached()
}

/** Told which single (long) lead was chosen. */
interface SingleLeadNameListener {
    fun onLeadSelected(lead: Lead)
}

/** Told when another notch filter is chosen; the choice is already stored. */
interface OnNotchChangedListener {
    fun onNotchChanged()
}
