/*
 * Immutable result of an invoice download: completion flag, file name and file uri.
 */
package com.norvatra.clinics.doctor.bean

import android.net.Uri

data class InvoiceDownloadResults(
        val isDownloadComplete: Boolean? = null,
        val fileName: String? = "",
        val fileUri: Uri? = null
)
