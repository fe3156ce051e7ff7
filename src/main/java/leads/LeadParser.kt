package leads

import ecg.layout.Lead

/** Reads a comma-joined list of lead names, as the lead preferences store them. */
object LeadParser {
    /** "II,V1,V5" gives [II, V1, V5]; a name that is not a Lead constant throws. */
    fun parse(leads: String): ArrayList<Lead> =
        leads.split(",").filter { it.isNotBlank() }.mapTo(ArrayList()) { Lead.valueOf(it.trim()) }
}
