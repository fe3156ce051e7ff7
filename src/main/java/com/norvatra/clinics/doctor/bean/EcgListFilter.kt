/*
 * Pairs a filter key with its display label and predefines three list filters: all, all abnormal
 * and critical.
 */
package com.norvatra.clinics.doctor.bean

class EcgListFilter(val key : String , val value : String){
    companion object {
        val filterAll = EcgListFilter("ALL" , "All ECGs")
        val filterAllAbnormal = EcgListFilter("ALL_ABNORMAL" , "All Abnormal ECGs")
        val filterCritical = EcgListFilter("CRITICAL" , "Critical ECGs")
    }
}
