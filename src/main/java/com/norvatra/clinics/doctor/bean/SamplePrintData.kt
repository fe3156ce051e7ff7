/*
 * Supplies a fixed set of text lines, and only the first of them changes from one call to the
 * next.
 */
package com.norvatra.clinics.doctor.bean

import app.support.DateUtil

class SamplePrintData {
    companion object{
        /**
         * Each call builds a new array. The first element comes from DateUtil.formatNow with
         * pattern dd-MMM-yyyy HH:mm:ss, and the others are literals padded with spaces.
         */
        fun getDefault():Array<String>{
            return arrayOf(DateUtil.formatNow("dd-MMM-yyyy HH:mm:ss"), "Layout Settings",
                    "Display Layout               3X4",
                    "Thermal Print Layout   3X4",
                    "Standard Print Layout  3X4+1",
                    "Auto print              Enabled",
                    "BelraVex VC100")
        }
    }
}
