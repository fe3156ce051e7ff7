/*
 * Immutable data record for one vital: icon, title, unit and VitalType, with value alone optional,
 * defaulting to null.
 */
package com.norvatra.clinics.doctor.bean

data class VitalItem(
    val icon: Int,
    val title: String,
    val value: String? = null,
    val unit: String,
    val type: VitalType
)
