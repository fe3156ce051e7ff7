package app.belravex

import belravex.R

/** Font ids of the live graph and the printed report. */
object FontResources {
    @JvmField val labelFont = R.font.report_font
    @JvmField val reportFont = R.font.report_font
    @JvmField val footerFont = R.font.report_font
    @JvmField val bottomFont = R.font.report_font_bold
    @JvmField val headerFont = R.font.report_font
    @JvmField val messageFont = R.font.report_font
}
