package com.norvatra.vcardiasdk.ui.settings

import ecg.layout.Lead

class EnumOrdinalComparatorSecond : Comparator<Lead> {

    override fun compare(o1: Lead?, o2: Lead?): Int {
        // Same ordering as EnumOrdinalComparator: type enum declaration order. A null lead throws
        // NullPointerException.
        return o1!!.type.ordinal.compareTo(o2!!.type.ordinal)
    }
}
