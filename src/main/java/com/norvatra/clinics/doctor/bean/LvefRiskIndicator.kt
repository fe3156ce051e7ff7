/*
 * Builds a colored HTML Spanned for a risk indicator: only HIGH gets the detected message and its
 * own color, and every other value shares the other.
 */
package com.norvatra.clinics.doctor.bean

import android.text.Spanned
import androidx.core.text.HtmlCompat

fun LvefRiskIndicator.buildText(): Spanned {
    val color = if (this == LvefRiskIndicator.HIGH) "#FFA500" else "#008060"
    val text = if (this == LvefRiskIndicator.HIGH) {
        "LVEF ≤ 40% detected"
    } else {
        "LVEF ≤ 40% not detected</font>"
    }
    return HtmlCompat.fromHtml(
        "<font color=$color>$text",
        0
    )
}
