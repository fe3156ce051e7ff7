/*
 * Keeps the ECG (SoldaTec) and echo filter selections and serializes them into one JSON string.
 * The enabled and present flags are read from SessionPrefs and default to true. getFilterData
 * builds the JSON and also records whether each filter had any criteria. isFiltersApplied reads
 * those records, so its answer depends on the last getFilterData call.
 */
package com.norvatra.clinics.doctor.bean

import com.norvatra.clinics.doctor.utils.Utils
import org.json.JSONObject
import app.prefs.SessionPrefs

class SoldaTecData {
    // ECG Filter data
    var isSoldaTecSelected = SessionPrefs.getBooleanDefaultTrue("isSoldaTecEnabled")
    private var isSoldaTecApplied = false
    /**
     * Appended to each date so the start covers the whole first day and the end covers the whole
     * last day, in UTC.
     */
    private val filterStartTime = "T00:00:00.000Z"
    private val filterEndTime = "T23:59:59.999Z"

    /**
     * Each map is sent only when it is non-empty, through Utils.keysToJsonArray.
     */
    var genderEcgMap: HashMap<String, String> = HashMap()
    var diagnosisEcgMap: HashMap<String, String> = HashMap()
    var statusEcgMap: HashMap<String, String> = HashMap()
    var ecgDateRange: String? = null

    var echoDateRange: String? = null
    /**
     * The present flags are used only in isFiltersApplied.
     */
    private var isSoldaTecPresent: Boolean = SessionPrefs.getBooleanDefaultTrue("isSoldaTecPresent")
    private var isEchoFilterPresent: Boolean = SessionPrefs.getBooleanDefaultTrue("isEchoFilterPresent")
       // ECHO Filter Data
    var isEchoFilterSelected = SessionPrefs.getBooleanDefaultTrue("isEchoFilterEnabled")
    private var isEchoFilterApplied = false

    var genderEchoMap: HashMap<String, String> = HashMap()
    var statusEchoMap: HashMap<String, String> = HashMap()

    var isApplyFilterClicked = false





    fun getFilterData(): String {
        val soldaTecAndEchoFilter = JSONObject()
        val ecgFilterobject = JSONObject()
        val echoFilterObject = JSONObject()


        // When this is deselected, the soldaTec key is left out and isSoldaTecApplied keeps its
        // previous value.
        if(isSoldaTecSelected) {
            if (statusEcgMap.isNotEmpty()) {
                ecgFilterobject.put("ecgStatus", Utils.keysToJsonArray(statusEcgMap))
            }
            if (diagnosisEcgMap.isNotEmpty()) {
                ecgFilterobject.put("diagnosisStatus", Utils.keysToJsonArray(diagnosisEcgMap))
            }
            if (genderEcgMap.isNotEmpty()) {
                ecgFilterobject.put("gender", Utils.keysToJsonArray(genderEcgMap))
            }
            if (!ecgDateRange.isNullOrEmpty()) {
                // Splitting "A to B" gives start A and end B. A single value without "to" becomes
                // both the start and the end of that one day. Three or more parts set no dates.
                val splitDate = ecgDateRange?.split("to")
                if (splitDate != null && splitDate.size == 1) {
                    ecgFilterobject.put("startDate",
                        splitDate[0].trim() + filterStartTime
                    )
                    ecgFilterobject.put("endDate",
                        splitDate[0].trim() + filterEndTime
                    )
                } else if (splitDate != null && splitDate.size == 2) {
                    ecgFilterobject.put("startDate",
                        splitDate[0].trim() + filterStartTime
                    )
                    ecgFilterobject.put("endDate",
                        splitDate[1].trim() + filterEndTime
                    )
                }
            }
            // Checked before ecgType is added, so ecgType on its own does not count as an applied
            // filter.
            isSoldaTecApplied = ecgFilterobject.length() != 0
            // Always added, so the soldaTec object is sent even when it has no criteria.
            ecgFilterobject.put("ecgType","RESTING")
            soldaTecAndEchoFilter.put("soldaTec", ecgFilterobject)
        }

        // Follows the ECG branch but has no diagnosis filter and sets ecgType to ECHO.
        if(isEchoFilterSelected) {
            if (statusEchoMap.isNotEmpty()) {
                echoFilterObject.put("ecgStatus", Utils.keysToJsonArray(statusEchoMap))
            }
            if (genderEchoMap.isNotEmpty()) {
                echoFilterObject.put("gender", Utils.keysToJsonArray(genderEchoMap))
            }
            if (!echoDateRange.isNullOrEmpty()) {
                val splitDate = echoDateRange?.split("to")
                if (splitDate != null && splitDate.size == 1) {
                    echoFilterObject.put("startDate",
                        splitDate[0].trim() + filterStartTime
                    )
                    echoFilterObject.put("endDate",
                        splitDate[0].trim() + filterEndTime
                    )
                } else if (splitDate != null && splitDate.size == 2) {
                    echoFilterObject.put("startDate",
                        splitDate[0].trim() + filterStartTime
                    )
                    echoFilterObject.put("endDate",
                        splitDate[1].trim() + filterEndTime
                    )
                }
            }
            isEchoFilterApplied = echoFilterObject.length() != 0
            echoFilterObject.put("ecgType","ECHO")
            soldaTecAndEchoFilter.put("echoFilter", echoFilterObject)
        }


        return soldaTecAndEchoFilter.toString()
    }

    /**
     * True if either filter had criteria when last built, or if a filter present for the session
     * has been deselected.
     */
    fun isFiltersApplied(): Boolean {
        return isSoldaTecApplied || isEchoFilterApplied || (isEchoFilterPresent && !isEchoFilterSelected) || (isSoldaTecPresent && !isSoldaTecSelected)
    }
}
