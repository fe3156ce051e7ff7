package com.norvatra.clinics.doctor.adapterinterface

/** The host of an LvefRequestDialog: told whether the AI risk (LVEF) request was confirmed. */
interface LvefRequestListener {
    fun onLvefRequestConfirmed()
    fun onLvefRequestCancelled()
}
