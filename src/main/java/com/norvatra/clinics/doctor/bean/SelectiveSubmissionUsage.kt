/*
 * Holds a usage detail and a voucher list, both null until assigned.
 */
package com.norvatra.clinics.doctor.bean

class SelectiveSubmissionUsage {
      var selectiveSubmissionUsageDetails: SelectiveSubmissionUsageDetail?=null
      var latestVouchers: ArrayList<Voucher>?=null
    /**
     * Compares the detail with equals against a freshly built default instance. A null detail
     * gives false.
     */
    fun isSelectiveSubmissionUsageDetailsEmpty():Boolean{
        return selectiveSubmissionUsageDetails == (SelectiveSubmissionUsageDetail())
    }
}
