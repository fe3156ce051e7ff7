/*
 * Gives each report format a lowercase name and a file extension that starts with a dot.
 */
package com.norvatra.clinics.doctor.bean

enum class ReportUrlType(val type: String) {
    PNG("png") {
        override fun getExtensionType(): String {
            return ".png"
        }
    },
    PDF("pdf") {
        override fun getExtensionType(): String {
            return ".pdf"
        }
    };

    /**
     * Each constant overrides this, so any new constant must supply its own extension.
     */
    abstract fun getExtensionType(): String
}
