package com.norvatra.clinics.doctor.bean

/**
 * Holds the settings used for sharing reports
 */
class ShareReportAppInfo(
    /**
     * Report broadcast settings
     */
    val broadcastSettingsList: List<BroadcastReportSettings>? = null
)
