package com.norvatra.vcardiasdk.ui.settings

import ecg.layout.Lead

class EnumOrdinalComparatorSecond : Comparator<Lead> {

    override fun compare(o1: Lead?, o2: Lead?): Int {
        // Same ordering as EnumOrdinalComparator: Lead declaration order. A null lead throws
        // NullPointerException.
        return o1!!.ordinal.compareTo(o2!!.ordinal)
    }
}
