package com.norvatra.vcardiasdk.ui.settings

import ecg.layout.Lead

class EnumOrdinalComparator : Comparator<Lead> {

    override fun compare(o1: Lead?, o2: Lead?): Int {
        // Orders leads by their declaration order in Lead, so reordering that enum
        // reorders the sort. A null lead throws NullPointerException.
        return o1!!.ordinal.compareTo(o2!!.ordinal)
    }
}
