/*
 * Mutable holder for one upload item's progress, local uri and path, type, url and key.
 */
package com.norvatra.clinics.doctor.bean

import android.net.Uri

data class EchoUploadData(
        var downloadProgress: Int?,
        var uri: Uri?,
        var imagePath: String?,
        var type: String?,
        var url: String?,
        var uriPath: String?,
        var key: String?
)
