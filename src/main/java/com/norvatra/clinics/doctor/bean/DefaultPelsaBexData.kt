/*
 * Loads the default history labels from a string resource, sorts them, wraps each one in a
 * PelsaBexData, and finds a label's position.
 */
package com.norvatra.clinics.doctor.bean

import android.content.Context
import com.norvatra.clinics.doctor.R

class DefaultPelsaBexData {
    var historyData = ArrayList<PelsaBexData>()
    var defaultHistoryData = ArrayList<String>()

    /**
     * Returns the label's index in the sorted lists, or -1 if it is absent; historyData must not
     * be longer than defaultHistoryData.
     */
    fun checkPosOfData(string: String?): Int {
       for (i in historyData.indices){
           if(defaultHistoryData[i]==string){
               return i
           }
       }
        return -1
    }

    fun setDefaultHistory(context : Context){
       val historyList = context.resources.getStringArray(R.array.default_cardiac_histroy_array)
        defaultHistoryData = ArrayList(listOf(*historyList))
        defaultHistoryData.sort()
        for (i in 0..defaultHistoryData.size-1){
            // Appends, so a second call adds the entries again.
            historyData.add(PelsaBexData(defaultHistoryData[i] , null))
        }
    }
}
