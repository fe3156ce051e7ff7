/*
 * Maps each echo media kind to its type name and its dotted file extension.
 */
package com.norvatra.clinics.doctor.bean

enum class EchoMediaType(val type: String) {
    PNG("png") {
        override fun getExtensionType(): String = ".png"
    },

    MP4("mp4") {
        override fun getExtensionType(): String = ".mp4"
    };

    abstract fun getExtensionType(): String
}
